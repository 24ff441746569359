package com.template.Listeners;

/**
 * Told when a Data fetch ends: error is null on success, otherwise the reason it failed.
 */
public interface OnDataPostsListener {
    void onResponse(String error);
}
