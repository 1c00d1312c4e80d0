/*
 * Base for callbacks whose reply body is a CheckInfo JSON object.
 */
package com.lanrefen.gusilu.callback;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.CheckInfo;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * A 2xx body parsed as CheckInfo. Other replies reach onError.
 */
public abstract class ApiObjectCallback extends Callback<CheckInfo> {

    /**
     * The inherited validation is kept, so only accepted replies get here. An empty body makes
     * Gson return null, and malformed JSON throws from here.
     */
    @Override
    public CheckInfo parseNetworkResponse(Response response, int id) throws Exception {
        return new Gson().fromJson(response.body().string(), CheckInfo.class);
    }
}
