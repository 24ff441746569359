/*
 * Covers two behaviours driven by the list's resume and pause: the rate-us prompt, counted over
 * screens, and the restart flag that sends a backgrounded app back to the splash. listController
 * reaches the list through the splash without waiting for it to load, and promptAfterScreens
 * counts screens by pausing and resuming it. ActivityManager's shadow is given a cached process so
 * that a pause counts as leaving the app.
 */
package com.template;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndRestartTest extends AppTest {

    /**
     * Unlike openList, returns the controller so tests can pause and resume the list.
     */
    private static ActivityController<ListActivity> listController() throws Exception {
        SplashActivity splash = startSplash();
        splash.findViewById(R.id.splash_button).performClick();
        return follow(splash, ListActivity.class);
    }

    /**
     * Each pause and resume counts one screen; then 600 ms of real time, with the looper running,
     * lets a delayed prompt appear. Returns the latest dialog only if it is a MaterialDialog that
     * is showing, otherwise null.
     */
    private static MaterialDialog promptAfterScreens(ActivityController<ListActivity> list, int screens) throws Exception {
        for (int i = 0; i < screens; i++) {
            list.pause().resume();
        }
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void rateUsPromptsOnThe13thScreenOnceAndPositiveOpensTheStore() throws Exception {
        ActivityController<ListActivity> list = listController();
        // The list's first resume was screen 1.
        assertNull(promptAfterScreens(list, 11));
        // 1 + 11 + 1 makes this the 13th screen, which brings the prompt.
        MaterialDialog dialog = promptAfterScreens(list, 1);
        assertEquals(list.get().getString(R.string.rateus_dialog_title), dialog.getTitleView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.template", store.getDataString());

        // After a dismiss, twenty more screens leave the same dialog as the latest, so the prompt
        // shows only once.
        dialog.dismiss();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        promptAfterScreens(list, 20);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateUsNegativeDismisses() throws Exception {
        ActivityController<ListActivity> list = listController();
        // 1 + 12 gives 13 screens, so the prompt is showing.
        MaterialDialog dialog = promptAfterScreens(list, 12);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // The negative button starts nothing.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void screenLeftForTheBackgroundResumesToTheSplash() throws Exception {
        ActivityController<ListActivity> list = listController();
        // Moving between the app's own screens keeps the list.
        list.pause().resume();
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // Marks this pid as cached, so the next pause sees the app as gone to the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) list.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        list.pause();
        // The flag is written asynchronously, so the test waits for it to become true.
        waitFor(() -> list.get().getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", false));

        list.resume();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // With the flag set, resume starts the splash with CLEAR_TASK, which drops the list's
        // task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A list that the pending restart sends away before it has loaded closes cleanly.
        ActivityController<ListActivity> next = Robolectric.buildActivity(ListActivity.class).setup();
        // The flag is still set, so a new list redirects at once, and tearing it down before it
        // loads must not fail.
        assertEquals(SplashActivity.class.getName(), shadowOf(next.get()).getNextStartedActivity().getComponent().getClassName());
        next.pause().stop().destroy();
    }
}
