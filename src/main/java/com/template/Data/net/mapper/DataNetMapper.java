/*
 * Converts backend post JSON into Post objects, splitting posts by their isPremium flag: getItem
 * and getList keep only non-premium posts, while getPremiumItem and getPremiumList keep only
 * premium ones. The list methods pass each array element to the matching single-item method as a
 * string and drop the nulls it returns, so malformed entries and posts of the other kind are left
 * out without error.
 */
package com.template.Data.net.mapper;

import android.support.annotation.Nullable;

import com.template.Model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNetMapper {

    /**
     * Returns null for premium posts and on any JSON error; isPremium is required, because
     * getBoolean throws when it is missing.
     */
    public Post getItem(String itemJsonResponse) {
        Post post = null;
        try {
            JSONObject jsonPost = new JSONObject(itemJsonResponse);

            if (jsonPost.getBoolean("isPremium"))
                return null;

            // Top-level keys are optional, but when info is present its title, url and description
            // must all exist or the whole post becomes null; likes and views default to 0 without
            // social.
            post = new Post(
                    (jsonPost.has("id")) ? jsonPost.getString("id") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("title") : null,
                    (jsonPost.has("type")) ? jsonPost.getString("type") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("url") : null,
                    (jsonPost.has("pubdate")) ? jsonPost.getString("pubdate") : null,
                    (jsonPost.has("timestamp")) ? jsonPost.getString("timestamp") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("description") : null,
                    (jsonPost.has("social")) ? jsonPost.getJSONObject("social").getDouble("likes") : 0,
                    (jsonPost.has("social")) ? jsonPost.getJSONObject("social").getDouble("views") : 0
            );
        } catch (JSONException jsone) {

        }
        return post;
    }

    /**
     * Mirror of getItem that keeps only posts whose isPremium is true, with the same field rules.
     */
    public Post getPremiumItem(String itemJsonResponse) {
        Post post = null;
        try {
            JSONObject jsonPost = new JSONObject(itemJsonResponse);

            if (!jsonPost.getBoolean("isPremium"))
                return null;

            post = new Post(
                    (jsonPost.has("id")) ? jsonPost.getString("id") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("title") : null,
                    (jsonPost.has("type")) ? jsonPost.getString("type") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("url") : null,
                    (jsonPost.has("pubdate")) ? jsonPost.getString("pubdate") : null,
                    (jsonPost.has("timestamp")) ? jsonPost.getString("timestamp") : null,
                    (jsonPost.has("info")) ? jsonPost.getJSONObject("info").getString("description") : null,
                    (jsonPost.has("social")) ? jsonPost.getJSONObject("social").getDouble("likes") : 0,
                    (jsonPost.has("social")) ? jsonPost.getJSONObject("social").getDouble("views") : 0
            );
        } catch (JSONException jsone) {

        }
        return post;
    }

    @Nullable
    public ArrayList<Post> getList(JSONArray jsonItems) {
        ArrayList<Post> postEntityCollection = new ArrayList<>();
        JSONObject jsonItem;
        Post item;
        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                jsonItem = jsonItems.getJSONObject(i);
                // Each element is serialized and parsed again by getItem, so a bad field drops
                // only that entry.
                item = getItem(jsonItem.toString());

                if (item != null)
                    postEntityCollection.add(item);
            }
        } catch (JSONException jsone) {
            postEntityCollection = null;
        }
        return postEntityCollection;
    }

    /**
     * Same loop as getList but through getPremiumItem; it also returns null when any element is
     * not a JSON object.
     */
    public ArrayList<Post> getPremiumList(JSONArray jsonItems) {
        ArrayList<Post> premiumCollection = new ArrayList<>();
        JSONObject jsonItem;
        Post item;

        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                jsonItem = jsonItems.getJSONObject(i);
                item = getPremiumItem(jsonItem.toString());

                if (item != null)
                    premiumCollection.add(item);
            }
        } catch (JSONException jsone) {
            premiumCollection = null;
        }
        return premiumCollection;
    }
}
