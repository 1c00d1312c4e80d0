/*
 * Like ApiCallback, but a failed status is marked with the text null instead of an empty string.
 */
package com.lanrefen.gusilu.callback;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * A 2xx reply gives its body, any other reply the text "null".
 */
public abstract class StringResultCallback extends Callback<String> {

    @Override
    public boolean validateReponse(Response response, int id) {
        // Every status reaches parseNetworkResponse; onError gets only calls that failed outright.
        return true;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        if (response.isSuccessful()) {
            return response.body().string();
        }
        // The four-letter text, not a null reference, so callers compare it with equals.
        return "null";
    }
}
