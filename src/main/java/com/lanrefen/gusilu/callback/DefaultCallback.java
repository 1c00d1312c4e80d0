/*
 * Base for callbacks that handle token expiry and form errors themselves.
 */
package com.lanrefen.gusilu.callback;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 2xx gives the body, 401 (expired token) "", 422 the error body, 5xx "1". Other replies reach
 * onError.
 */
public abstract class DefaultCallback extends Callback<String> {

    @Override
    public boolean validateReponse(Response response, int id) {
        int code = response.code();
        // Example: 404 passes none of these tests and goes to onError, while 503 passes and is
        // turned into "1" below.
        return response.isSuccessful() || code == 401 || code == 422 || code >= 500;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        int code = response.code();
        // 401 and 5xx bodies are never read; the markers stand in their place, and a 422 falls
        // through to its body.
        if (code == 401) {
            return "";
        }
        if (code >= 500) {
            return "1";
        }
        return response.body().string();
    }
}
