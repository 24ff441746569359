/*
 * Decides when to ask the user to rate the app, counting calls in a private SharedPreferences file
 * and showing the prompt once. Each call to showDialogIfNeeded reads an enabled flag and a
 * counter. While the flag is true it either increments the counter or, once the counter reaches
 * MAX_SCREENS, shows the dialog, zeroes the counter and clears the flag, so later calls do
 * nothing. The dialog logs analytics events through the App tracker. Its positive button opens the
 * store listing, trying the market scheme before the web address.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.R;

public class RateManager {

    /**
     * Counter value that triggers the prompt: calls one to twelve raise the counter from 0 to 12,
     * so the thirteenth call shows the dialog.
     */
    static final int MAX_SCREENS = 12;

    static final String TAG = "RATEUS";
    /**
     * Preference keys inside the file named by TAG; every accessor below opens that same file, so
     * they share one counter and one flag.
     */
    static final String INDEX = "rateus_counter";
    static final String STATUS = "rateus_status";

    public static void showDialogIfNeeded (Activity activity) {

        if (getStatus (activity)) {

            int counter = getCounter (activity);
            // Equality rather than a range check: the counter moves only by single steps from 0,
            // so it reaches exactly MAX_SCREENS.
            if (counter == MAX_SCREENS) {

                promptUser (activity);
                resetCounter (activity);
                // Clearing the flag makes getStatus return false from now on, so the prompt never
                // returns even though the counter was reset.
                disablePrompt (activity);

            } else {

                incrementCounter (activity, counter);
            }
        }
    }

    /**
     * Logs the prompt event at once, then builds the dialog later; the Activity must still be able
     * to show a dialog when the delayed Runnable runs.
     */
    static void promptUser (final Activity activity) {

        App application = (App) activity.getApplication ();

        Tracker tracker = application.getDefaultTracker ();
        tracker.send (new HitBuilders.EventBuilder ().setCategory ("RateUs").setAction ("promptUser").setLabel ("dialog").build ());

        // A Handler created here posts to the looper of the calling thread, so the dialog appears
        // 500 ms after this call on that thread.
        new Handler ().postDelayed (new Runnable () {
            @Override
            public void run () {

                new MaterialDialog.Builder (activity).title (activity.getString (R.string.rateus_dialog_title))
                        .content (Html.fromHtml (activity.getString (R.string.rateus_dialog_body)))
                        .positiveText (R.string.positive_dialog_button)
                        .onPositive (new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick (@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                                // The positive callback does not dismiss the dialog itself; it
                                // opens the store and then logs a separate event label.
                                gotoGooglePlay (activity);
                                tracker.send (new HitBuilders.EventBuilder().setCategory ("RateUs").setAction ("promptUser").setLabel ("gotoGooglePlay").build());
                            }
                        }).negativeText (R.string.negative_dialog_button)
                        .onNegative (new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick (@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                                materialDialog.dismiss ();
                                // Each outcome sends its own label under the same category and
                                // action, so the counts of the prompt, store and dismiss events
                                // can be compared.
                                tracker.send (new HitBuilders.EventBuilder().setCategory ("RateUs").setAction ("promptUser").setLabel ("dismissDialog").build());
                            }
                        }).show ();
            }
        }, 500);
    }

    static void gotoGooglePlay (Activity activity) {

        final String appPackageName = activity.getPackageName ();

        try {
            // The market scheme opens the store app directly; if nothing handles it, startActivity
            // throws ActivityNotFoundException and the web listing is used.
            activity.startActivity (new Intent (Intent.ACTION_VIEW,  Uri.parse ("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            activity.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse ("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    static int getCounter (Context context)
    {
        SharedPreferences settings = context.getSharedPreferences (TAG, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so a fresh install starts counting from zero.
        return settings.getInt (INDEX, 0);
    }

    static void incrementCounter (Context context, int counter) {

        setCounterValue (context, counter + 1);
    }

    static void resetCounter (Context context) {

        setCounterValue (context, 0);
    }

    static void disablePrompt (Context context) {

        SharedPreferences settings = context.getSharedPreferences (TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit ();
        editor.putBoolean (STATUS, false);
        // commit writes synchronously, so the new flag is stored before this method returns.
        editor.commit ();
    }

    static boolean getStatus (Context context)
    {
        SharedPreferences settings = context.getSharedPreferences (TAG, Context.MODE_PRIVATE);
        // Defaults to true, so prompting is enabled until disablePrompt has stored false.
        return settings.getBoolean (STATUS, true);
    }

    /**
     * Shared by incrementCounter and resetCounter; overwrites the stored value rather than adding
     * to it.
     */
    static void setCounterValue (Context context, int counter) {

        SharedPreferences settings = context.getSharedPreferences (TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit ();
        editor.putInt (INDEX, counter);
        editor.commit ();
    }

}
