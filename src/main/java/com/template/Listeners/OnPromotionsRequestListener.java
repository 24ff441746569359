/*
 * Callbacks for a promotions fetch: the parsed Promotion list on success, the response text on
 * failure.
 */
package com.template.Listeners;

import com.template.Model.Promotion;

import java.util.List;

public interface OnPromotionsRequestListener {
    void onResponseOk(List<Promotion> promotions);

    void onResponseKo(String response);
}
