/*
 * Exercises the menus of the list and detail screens and the FreeAppsActivity promotions screen:
 * sharing and rating the app, the notifications toggle, the privacy dialog and the promotions
 * grid. Menu clicks go through Robolectric's shadow, and outcomes are read from the next started
 * intent, the latest toast or dialog, or the OneSignal tags. The last test also runs with the
 * backend stopped to reach the error path.
 */
package com.template;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.template.Activities.DetailActivity;
import com.template.Activities.FreeAppsActivity;
import com.template.Activities.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    @Test
    public void shareAppOffersItsStoreLinkAndName() throws Exception {
        ListActivity list = openList();
        // The share item starts a chooser, and the share intent itself is its EXTRA_INTENT.
        shadowOf(list).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the Play Store web link built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.template", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(list.getString(R.string.app_name)));
    }

    @Test
    public void rateAppFromTheDetailMenuOpensTheStore() throws Exception {
        ListActivity list = openList();
        // Cell 1 of tab 0 is p6, and following the detail gives it a menu to click.
        cells(list, 0).get(1).performClick();
        DetailActivity detail = follow(list, DetailActivity.class).get();
        shadowOf(detail).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.template", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsToggleTheBroadcastTag() throws Exception {
        ListActivity list = openList();
        // The first click turns notifications on, with its toast and a broadcast tag of "yes".
        shadowOf(list).clickMenuItem(R.id.action_nots);
        assertEquals(list.getString(R.string.nots_alert_on), ShadowToast.getTextOfLatestToast());
        // getTags hands the tags to the callback, so the assertion runs inside it.
        OneSignal.getTags(tags -> assertEquals("yes", tags.optString("broadcast")));

        shadowOf(list).clickMenuItem(R.id.action_nots);
        assertEquals(list.getString(R.string.nots_alert_off), ShadowToast.getTextOfLatestToast());
        // The second click turns them off, and the test expects null once the tag is gone.
        OneSignal.getTags(tags -> assertNull(tags));
    }

    @Test
    public void privacyShowsItsTextUntilAgreed() throws Exception {
        ListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_privacy);
        // Lets the dialog be built and shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.menu_privacy), dialog.getTitleView().getText().toString());
        // The content is the privacy text, matched on the part "See Details".
        assertTrue(dialog.getContentView().getText().toString().contains("See Details"));
        // The positive button is the agree action and must close the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsShowsPromotionsOpensTheirStorePageAndDismisses() throws Exception {
        ListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_more);
        FreeAppsActivity apps = follow(list, FreeAppsActivity.class).get();
        GridView grid = apps.findViewById(R.id.gridview);
        // The backend serves three promotions, and index 1 is Sky Wallpapers.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Sky Wallpapers", ((android.widget.TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.textApp)).getText());

        // Position 1 with id 1 opens that promotion's store page.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.sky", shadowOf(apps).getNextStartedActivity().getDataString());
        shadowOf(apps).clickMenuItem(R.id.action_dismiss);
        assertTrue(apps.isFinishing());
    }

    @Test
    public void moreAppsFetchesPromotionsOrTellsTheBackendIsDown() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Clears the restart flag before starting this screen on its own, with no splash ahead of
        // it.
        app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).edit().putBoolean("restart", false).commit();
        FreeAppsActivity apps = Robolectric.buildActivity(FreeAppsActivity.class).setup().get();
        // The promotions arrive asynchronously, and the adapter is set only once they have.
        waitFor(() -> ((GridView) apps.findViewById(R.id.gridview)).getAdapter() != null);
        assertEquals(3, ((GridView) apps.findViewById(R.id.gridview)).getAdapter().getCount());

        backend.stop();
        // freshApp resets the singletons, the Realm store and the tags and starts a new backend,
        // which the next line stops, so the next fetch finds no server.
        freshApp();
        backend.stop();
        Robolectric.buildActivity(FreeAppsActivity.class).setup();
        // With nothing to fetch, the screen reports the failure with errortoast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.errortoast), ShadowToast.getTextOfLatestToast());
    }
}
