// Stand-in for the OneSignal push service (no push service here): the tags and the subscription
// are kept on this device, in memory.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject TAGS = new JSONObject();

    public static void getTags(GetTagsHandler handler) {
        handler.tagsAvailable(TAGS.length() > 0 ? TAGS : null);
    }

    public static void sendTag(String key, String value) {
        try {
            TAGS.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void deleteTag(String key) {
        TAGS.remove(key);
    }

    /** Nothing is pushed here, so there is nothing to subscribe to: the tags tell the state. */
    public static void setSubscription(boolean enable) {
    }
}
