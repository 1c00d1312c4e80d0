/*
 * Stand-in for okhttputils' Callback<T>, written from this app's calls and its callback classes:
 * validateReponse (by default only a 2xx reply is parsed, any other goes to onError),
 * parseNetworkResponse (off the main thread), onError, onResponse and inProgress (main thread).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Has no onBefore or onAfter hooks, which okhttputils' Callback calls around each request.
 */
public abstract class Callback<T> {

    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, long total, int id) {
    }
}
