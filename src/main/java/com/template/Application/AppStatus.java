package com.template.Application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Run from each screen's onPause: once the app is no longer in the foreground, it sets "restart"
 * in the "APPSTATUS" preferences, so the next screen resumed goes back to the splash.
 */
public class AppStatus extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    public AppStatus(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @Override
    protected void onPostExecute(Boolean foreground) {
        if (!foreground) {
            mContext.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).edit().putBoolean("restart", true).commit();
        }
    }
}
