/*
 * Maps the backend's promotion JSON to Promotion instances, either one object from a string or
 * every object in an array.
 */
package com.template.Data.net.mapper;

import android.support.annotation.Nullable;

import com.template.Model.Promotion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionNetMapper {

    /**
     * Every field is optional and left null when absent, so null comes back only when parsing
     * fails, for example when the string is not a JSON object.
     */
    public Promotion getItem(String itemJsonResponse) {
        Promotion promotion = null;
        try {
            JSONObject jsonPromotion = new JSONObject(itemJsonResponse);

            promotion = new Promotion(
                    (jsonPromotion.has("id")) ? jsonPromotion.getString("id") : null,
                    (jsonPromotion.has("title")) ? jsonPromotion.getString("title") : null,
                    (jsonPromotion.has("link")) ? jsonPromotion.getString("link") : null,
                    (jsonPromotion.has("icon")) ? jsonPromotion.getString("icon") : null
            );
        } catch (JSONException jsone) {

        }
        return promotion;
    }

    @Nullable
    public ArrayList<Promotion> getList(JSONArray jsonItems) {
        ArrayList<Promotion> promotionCollection = new ArrayList<>();
        JSONObject jsonItem;
        Promotion promotion;
        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                jsonItem = jsonItems.getJSONObject(i);
                promotion = getItem(jsonItem.toString());

                if (promotion != null)
                    promotionCollection.add(promotion);
            }
        } catch (JSONException jsone) {
            promotionCollection = null;
        }
        return promotionCollection;
    }
}
