/*
 * Sends the app's two requests to the backend at URL_BASE through the shared Volley queue from
 * Net, identifying the device by its Settings.Secure ANDROID_ID and the app by an App-Number
 * header. addInstallApp posts an install record and reports a fixed success message.
 * fetchPromotions reads the promotion list for the configured category and language and maps its
 * results array with PromotionNetMapper. Both report back asynchronously through the listener
 * passed in, with either an OK result or an error message.
 */
package com.template.Data.net.dao;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Data.net.mapper.PromotionNetMapper;
import com.template.Listeners.OnPostRequestListener;
import com.template.Listeners.OnPromotionsRequestListener;
import com.template.Model.Promotion;
import com.template.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNetDAO {
    String TAG = "USER_NET_DAO";

    Context mContext;

    /**
     * Created once per DAO and reused for every promotions response.
     */
    PromotionNetMapper mPromotionNetMapper;

    public UserNetDAO(Context context) {
        mContext = context;
        mPromotionNetMapper = new PromotionNetMapper();
    }

    /**
     * POSTs to URL_BASE/users/{ANDROID_ID} with no body; the response content is ignored, and
     * every successful reply yields the same message.
     */
    public void addInstallApp(final OnPostRequestListener listener) {
        String url = mContext.getResources().getString(R.string.URL_BASE);

        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.POST, url + "/users/" + Settings.Secure.getString(mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                listener.onResponseOk("App installed by user!");
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures such as timeouts or HTTP errors are passed on as the
                        // error's message text only.
                        listener.onResponseKo(error.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                        return headers;
                    }
                };
        // The timeout starts at 2500 ms with up to 3 retries; Volley adds timeout times multiplier
        // on each retry, so with multiplier 1 the four attempts wait 2500, 5000, 10000 and 20000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1));
        // The tag groups requests from this class so they can be cancelled together through
        // RequestQueue.cancelAll(Object).
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * GETs URL_BASE/promotions/{CATEGORY}/{LANG}/users/{ANDROID_ID}, with each part taken from
     * string resources or the device ID.
     */
    public void fetchPromotions(final OnPromotionsRequestListener listener) {
        String url = mContext.getResources().getString(R.string.URL_BASE);

        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url + "/promotions/" + mContext.getResources().getString(R.string.CATEGORY) + "/" + mContext.getResources().getString(R.string.LANG) + "/users/" +
                        Settings.Secure.getString(mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A reply without a results array throws JSONException and is
                                    // reported as the localized connection-failure message rather
                                    // than as parsed data.
                                    JSONArray jsonPromotions = response.getJSONArray("results");
                                    // The mapper returns null if any results entry is not a JSON
                                    // object, and that null is handed to the listener as an OK
                                    // response.
                                    List<Promotion> promotions = mPromotionNetMapper.getList(jsonPromotions);
                                    listener.onResponseOk(promotions);
                                } catch (JSONException e) {
                                    listener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onResponseKo(error.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                        return headers;
                    }
                };
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
