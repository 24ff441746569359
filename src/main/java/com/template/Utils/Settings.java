/*
 * Handles the options-menu actions shared across activities, dispatching on the selected item's
 * id. Share builds a plain-text chooser with the store link. Rate opens a market address formatted
 * from a string resource. More apps opens FreeAppsActivity with a slide animation. The
 * notification item flips the OneSignal subscription depending on whether any tags exist. Privacy
 * shows an HTML dialog. Ids that match none of these branches fall through and nothing happens.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.template.Activities.FreeAppsActivity;
import com.template.R;

import org.json.JSONObject;

public class Settings {

    /**
     * Callers pass the selected MenuItem; only the item id is read, and the activity is used to
     * start intents, read strings and show UI.
     */
    public static void action (final Activity activity, MenuItem item) {

        int id = item.getItemId ();

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The subject embeds the app name resource and the text holds the web store address,
            // so the shared link opens in a browser as well as in the store.
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + activity.getString(R.string.app_name) + " in Google Play!");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }

        else if (id == R.id.action_rate) {

            // The market_url resource is used as a format pattern whose placeholder receives the
            // package name; unlike RateManager, there is no fallback if no store app handles the
            // intent.
            activity.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (String.format (activity.getString (R.string.market_url), activity.getPackageName ()))));
        }
        else if (id == R.id.action_more) {

            Intent freeApps = new Intent (activity, FreeAppsActivity.class);
            activity.startActivity (freeApps);
            // slide_up animates the new screen in while stay holds the current one, applied right
            // after startActivity as overridePendingTransition needs.
            activity.overridePendingTransition (R.anim.slide_up, R.anim.stay);
        }
        else if (id == R.id.action_nots) {

            // first if is if notifications are enable via tag
            OneSignal.getTags (new OneSignal.GetTagsHandler () {
                @Override
                public void tagsAvailable (JSONObject tags) {

                    // Any non-empty tag set counts as subscribed, not only the broadcast tag: a
                    // null or empty result turns notifications on, anything else turns them off.
                    if (tags != null && tags.length () > 0) {

                        // Unsubscribes and removes the broadcast tag, so the next tap sees an
                        // empty tag set and takes the other branch, unless other tags remain on
                        // the device.
                        OneSignal.setSubscription            (false);
                        OneSignal.deleteTag                  ("broadcast");
                        // The tags callback is not assumed to run on the UI thread, so the toast
                        // is posted through runOnUiThread.
                        activity.runOnUiThread (new Runnable () {
                            @Override
                            public void run () {

                                Toast.makeText (activity, activity.getString (R.string.nots_alert_off), Toast.LENGTH_LONG).show ();
                            }
                        });

                    } else {

                        OneSignal.setSubscription            (true);
                        // Subscribing and adding the broadcast tag makes the next getTags result
                        // non-empty, so the following tap turns notifications off again.
                        OneSignal.sendTag                    ("broadcast", "yes");
                        activity.runOnUiThread (new Runnable () {
                            @Override
                            public void run () {

                                Toast.makeText (activity, activity.getString (R.string.nots_alert_on), Toast.LENGTH_LONG).show ();
                            }
                        });
                    }
                }
            });

        } else if (id == R.id.action_privacy) {

            // The body is fixed HTML rendered by Html.fromHtml; only the policy link address comes
            // from a string resource, so the wording itself cannot be changed through resources.
            new MaterialDialog.Builder (activity)
                    .title (R.string.menu_privacy)
                    .content (Html.fromHtml ("<p><b>Ads, Analytics & Social Media</b></p>" +

                            "<p>We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. " +
                            "We also share such identifiers and other information from your device with our social media, advertising and analytics partners.</p>" +

                            "<a href=\"" + activity.getString (R.string.privacy_policy_url) + "\">See Details</a>" +

                            "<p><b>Notifications</b></p>" +

                            "<p>Notwithstanding anything else in this policy, we may work with partners who use mobile SDKs, including the OneSignal Messaging SDK, " +
                            "to passively collect information (collectively, “SDK Information”), which generally helps us deliver personalized notifications. " +
                            "This data may also be used to identify you in a unique manner across other devices or browsers for the purposes of customizing ads or content. " +
                            "Depending on the permissions granted to this application, this information may include personally identifiable information (PII) including your e-mail address. " +
                            "This information may also include precise location (i.e. GPS-level data) or WiFi information, apps you have installed and enabled, and your mobile identifier (e.g., Android Advertising ID).<br/><br/>" +

                            "Consumer Control & Opt-Out Options<br/><br/>" +

                            "a. Opting-out of OneSignal Push Notifications<br/><br/>" +

                            "You may in most cases opt out of receiving push notifications by going to your device “Settings” and clicking on “Notifications,” " +
                            "and then changing those settings for some or all of the apps on your device. (Different device configurations, or updates to devices, may affect or change how these settings work.)<br/><br/>" +

                            "b. Opting Out of “Cross-App” Advertising on Mobile Devices<br/><br/>" +

                            "You can opt out of having your mobile advertising identifiers used for certain types of interest-based (also called “cross-app”) mobile behavioral advertising, " +
                            "by accessing the “settings” on your Apple or Android mobile device, as follows: By opening the Google Settings app on your device, " +
                            "selecting Ads, and then selecting the option to opt-out of interest-based ads. (Different device configurations, or updates to devices, may affect or change how these settings work.)</p>"))

                    .positiveText (R.string.privacy_policy_agree)
                    .onPositive (new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick (@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                            // The agree button only closes the dialog; no choice is stored, so the
                            // dialog shows again each time the item is chosen.
                            materialDialog.dismiss ();
                        }
                    }).show ();
        }
    }
}
