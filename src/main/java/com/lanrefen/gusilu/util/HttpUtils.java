/*
 * Sends every form post through OkHttpUtils with the same device header and an optional token and
 * file part.
 */
package com.lanrefen.gusilu.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;

public class HttpUtils {

    /**
     * A form post with the "device: android" header; withToken adds the bearer token, withFile the
     * file under fileKey.
     */
    public static void post(String url, String token, Map<String, String> params, boolean withToken,
                            boolean withFile, File file, String fileKey, Callback callback) {
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addHeader("device", "android");
        if (withToken) {
            // The token is read only when withToken is set, so it may be null otherwise.
            builder.addHeader("Authorization", "Bearer " + token);
        }
        if (params != null) {
            builder.params(params);
        }
        if (withFile) {
            // fileKey and file matter only when withFile is true; with it set, a null file throws
            // here.
            builder.addFile(fileKey, file.getName(), file);
        }
        // Runs asynchronously; the callback's own validation decides which statuses count as
        // errors.
        builder.build().execute(callback);
    }
}
