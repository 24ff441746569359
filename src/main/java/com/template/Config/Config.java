/*
 * Singleton that holds two ad intervals, starting at 5 and 3. fetch asks the backend's
 * /config/<CATEGORY> for new values and, when the request succeeds, replaces each interval that
 * the answer contains. An interval stays as it is when its key is missing or the request fails.
 * Any read made before the answer arrives sees the current values.
 */
package com.template.Config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.R;

import org.json.JSONObject;

/**
 * Ad intervals from the backend's /config/<CATEGORY>, with defaults until it answers.
 */
public class Config {
    private static final String TAG = "CONFIG";

    private static Config mInstance;
    /**
     * Holds the application context, because getInstance passes that in.
     */
    private Context mContext;
    private int mAdGridView = 5;
    private int mAdDetailView = 3;

    private Config(Context context) {
        mContext = context;
    }

    public static synchronized Config getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Config(context.getApplicationContext());
        }
        return mInstance;
    }

    public void fetch() {
        // The URL is the URL_BASE resource, then "/config/", then the CATEGORY resource.
        String url = mContext.getString(R.string.URL_BASE) + "/config/" + mContext.getString(R.string.CATEGORY);
        Net.getInstance(mContext).addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt falls back to the current value when the key is absent or cannot
                        // be read as a number, so a partial answer changes only the keys it has.
                        mAdGridView = response.optInt("adGridView", mAdGridView);
                        mAdDetailView = response.optInt("adDetailView", mAdDetailView);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a log line is written, and both intervals keep their
                        // values.
                        Log.e(TAG, "Config kept at its defaults: " + error);
                    }
                }));
    }

    /**
     * Grid opens between two interstitials.
     */
    public int getAdGridView() {
        return mAdGridView;
    }

    /**
     * Detail exits between two interstitials.
     */
    public int getAdDetailView() {
        return mAdDetailView;
    }
}
