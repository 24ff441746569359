/*
 * Creates one analytics Tracker from the analytics_tracking_id string on the first request and
 * returns that same tracker on every later call.
 */
package com.template.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.template.R;

/**
 * The application, holding the analytics tracker that every screen shares.
 */
public class App extends android.app.Application {
    private Tracker mTracker;

    /**
     * The method is synchronized, so two threads asking at the same moment cannot create two
     * trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }
}
