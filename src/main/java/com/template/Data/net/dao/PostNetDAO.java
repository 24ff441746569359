/*
 * Builds the backend calls for posts. Each public method forms a path, and send adds URL_BASE in
 * front, attaches the App-Number header, tags the request and queues it on Net's shared queue.
 * fetchPosts maps the "results" array through DataNetMapper and hands the caller either the list
 * or an error. sendView and sendLike go out without listeners, so their answers are only logged.
 * The user id in every path is read from Settings.Secure ANDROID_ID on each call.
 */
package com.template.Data.net.dao;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Data.net.mapper.DataNetMapper;
import com.template.Model.Post;
import com.template.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends post requests to URL_BASE with the device ANDROID_ID as the user key. Every request
 * carries the App-Number header.
 */
public class PostNetDAO {
    /**
     * Used as the log tag and also as the tag on every request, so all of them can be matched
     * together, for example by Volley's cancelAll.
     */
    String TAG = "POST_NET_DAO";

    Context mContext;

    DataNetMapper mDataNetMapper;

    public PostNetDAO(Context context) {
        mContext = context;
        mDataNetMapper = new DataNetMapper();
    }

    /**
     * Sends a GET to /posts/<CATEGORY>/<LANG>/users/<ANDROID_ID>. A missing "results" key is
     * reported as a connection failure.
     */
    public void fetchPosts(final Response.Listener<List<Post>> listener, final Response.ErrorListener errorListener) {
        // For example, CATEGORY "cats", LANG "en" and ANDROID_ID "abc" give
        // "/posts/cats/en/users/abc".
        send(Request.Method.GET, "/posts/" + mContext.getResources().getString(R.string.CATEGORY) + "/"
                + mContext.getResources().getString(R.string.LANG) + "/users/" + userId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<Post> posts = null;
                try {
                    // getJSONArray throws when the key is missing or is not an array, and posts
                    // then stays null.
                    posts = mDataNetMapper.getList(response.getJSONArray("results"));
                } catch (JSONException e) {
                }
                // A null here covers both a thrown JSONException and a null result from the
                // mapper.
                if (posts != null) {
                    listener.onResponse(posts);
                } else {
                    // The failure goes to the same error listener that Volley's own errors use, so
                    // the caller handles both the same way.
                    errorListener.onErrorResponse(new VolleyError(mContext.getResources().getString(R.string.msg_error_fail_connection)));
                }
            }
        }, errorListener);
    }

    /**
     * Sends a POST to /posts/<postId>/views/users/<ANDROID_ID>.
     */
    public void sendView(String postId) {
        send(Request.Method.POST, "/posts/" + postId + "/views/users/" + userId(), null, null);
    }

    /**
     * Sends a POST to /posts/<postId>/likes/users/<ANDROID_ID> for a like, a DELETE for an unlike.
     */
    public void sendLike(String postId, boolean like) {
        // A like sends POST and an unlike sends DELETE, both to the same path.
        send(like ? Request.Method.POST : Request.Method.DELETE, "/posts/" + postId + "/likes/users/" + userId(), null, null);
    }

    private String userId() {
        // The same device value identifies the user in the posts fetch, in views and in likes.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Without listeners the answer is only logged.
     */
    private void send(int method, String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = mContext.getResources().getString(R.string.URL_BASE) + path;
        // The request body is null, so each call sends only its method, URL and headers.
        JsonObjectRequest request = new JsonObjectRequest(method, url, null,
                listener != null ? listener : new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, url + " " + response);
                    }
                },
                errorListener != null ? errorListener : new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, url + " " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley's default headers are replaced, so each request carries only App-Number.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;
            }
        };
        request.setTag(TAG);
        // Requests run asynchronously on the shared queue, and their listeners fire when the
        // answer arrives.
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
