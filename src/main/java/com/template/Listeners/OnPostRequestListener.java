/*
 * Two callbacks, one for a good and one for a failed response, each given the response text.
 */
package com.template.Listeners;

public interface OnPostRequestListener {
    void onResponseOk(String response);

    void onResponseKo(String response);
}
