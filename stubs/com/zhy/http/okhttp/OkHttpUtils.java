/*
 * Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils), written from this app's calls:
 * OkHttpUtils.get() and OkHttpUtils.post() start a request; RequestCall hands it on to okhttp3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
