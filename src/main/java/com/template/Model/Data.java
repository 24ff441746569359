/*
 * Process-wide singleton that holds the app's lists and refreshes them through the network DAOs.
 * fetch replaces the posts, rebuilds the liked and viewed lists, reloads the user's likes from
 * Realm, and then calls the listener with null; a failure reaches the listener as a non-null
 * reason. fetchPromotions works the same way for promotions. The getters hand out the live lists,
 * so additions through addPost show up when the grids are next rebuilt.
 */
package com.template.Model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.template.Data.net.dao.PostNetDAO;
import com.template.Data.net.dao.UserNetDAO;
import com.template.Listeners.OnDataPostsListener;
import com.template.Listeners.OnPostRequestListener;
import com.template.Listeners.OnPromotionsRequestListener;
import com.template.R;
import com.template.Utils.LikesComparator;
import com.template.Utils.ViewsComparator;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the posts, the liked and viewed posts, the user's likes and the promotions of the app.
 */
public class Data {

    /**
     * Chooses which list addPost appends to.
     */
    public enum Array {
        LIKES,
        VIEWS
    }

    private static Data mInstance;
    private Context mContext;
    /**
     * Every list starts empty, so the getters return empty lists rather than null before the first
     * fetch.
     */
    private ArrayList<Post> mPosts = new ArrayList<>();
    private ArrayList<Post> mLikes = new ArrayList<>();
    private ArrayList<Post> mViews = new ArrayList<>();
    private ArrayList<Post> mUserLikes = new ArrayList<>();
    private ArrayList<Promotion> mPromotions = new ArrayList<>();

    private Data(Context context) {
        mContext = context;
    }

    public static synchronized Data getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Data(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Fetches the posts. The likes and views lists hold the posts with likes or views, most first.
     */
    public void fetch(final OnDataPostsListener listener) {
        new PostNetDAO(mContext).fetchPosts(new Response.Listener<List<Post>>() {
            @Override
            public void onResponse(List<Post> posts) {
                // The new lists are built before any listener runs, so pages rebuilt from the
                // callback see the fresh data.
                mPosts = new ArrayList<>(posts);
                mLikes = new ArrayList<>();
                mViews = new ArrayList<>();
                for (Post post : posts) {
                    // A post joins a list only with a count above zero. For example, 0 likes and 4
                    // views puts it in the views list only.
                    if (post.getLikes() > 0) {
                        mLikes.add(post);
                    }
                    if (post.getViews() > 0) {
                        mViews.add(post);
                    }
                }
                Collections.sort(mLikes, new LikesComparator());
                Collections.sort(mViews, new ViewsComparator());
                // A Realm instance is opened just for this read and closed once the user's likes
                // have been taken.
                Realm realm = Realm.getDefaultInstance();
                mUserLikes = fetchUserLikes(realm);
                realm.close();
                // A null error tells an OnDataPostsListener that the fetch succeeded.
                listener.onResponse(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error's message is passed through reason, so a failure is never reported as
                // null.
                listener.onResponse(reason(error.getMessage()));
            }
        });
    }

    public void fetchPromotions(final OnDataPostsListener listener) {
        new UserNetDAO(mContext).fetchPromotions(new OnPromotionsRequestListener() {
            @Override
            public void onResponseOk(List<Promotion> promotions) {
                // A null list is treated as a failure and sent through onResponseKo, which ends in
                // the connection-failure text.
                if (promotions == null) {
                    onResponseKo(null);
                } else {
                    mPromotions = new ArrayList<>(promotions);
                    listener.onResponse(null);
                }
            }

            @Override
            public void onResponseKo(String response) {
                listener.onResponse(reason(response));
            }
        });
    }

    public void setAppToUser(OnPostRequestListener listener) {
        new UserNetDAO(mContext).addInstallApp(listener);
    }

    /**
     * Volley errors such as timeouts have no message, and a null error would read as success.
     */
    private String reason(String message) {
        // For example, a timeout with a null message reaches the listener as the
        // msg_error_fail_connection text.
        return message != null ? message : mContext.getString(R.string.msg_error_fail_connection);
    }

    public ArrayList<Post> getPosts() {
        return mPosts;
    }

    public ArrayList<Post> getLikes() {
        return mLikes;
    }

    public ArrayList<Post> getViews() {
        return mViews;
    }

    public ArrayList<Post> getUserLikes() {
        return mUserLikes;
    }

    public void setUserLikes(List<Post> userLikes) {
        // Takes a copy, so later changes to the caller's list do not reach Data.
        mUserLikes = new ArrayList<>(userLikes);
    }

    public ArrayList<Post> fetchUserLikes(Realm realm) {
        // Every Post stored in Realm counts as a like, because Post.like stores the liked post
        // itself.
        return new ArrayList<>(realm.where(Post.class).findAll());
    }

    public ArrayList<Promotion> getPromotion() {
        return mPromotions;
    }

    /**
     * Appends without sorting or checking for duplicates, so the post stays at the end of the list
     * until the next fetch.
     */
    public void addPost(Array array, Post post) {
        (array == Array.LIKES ? mLikes : mViews).add(post);
    }
}
