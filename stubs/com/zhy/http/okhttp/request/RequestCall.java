/*
 * Stand-in for okhttputils' RequestCall, written from this app's calls: execute(callback).
 * One shared OkHttpClient runs the request asynchronously; the callback's validateReponse decides
 * whether the reply goes to parseNetworkResponse or to onError; onResponse and onError run on the
 * main thread. A multipart body (a file upload) reports inProgress(fraction sent, total, id) on the
 * main thread as it is written.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        // Always 0, because these builders have no id(int). okhttputils passes the id set on its
        // builder instead.
        final int id = 0;
        final Handler main = new Handler(Looper.getMainLooper());
        Request sent = request;
        // Only a multipart body gets upload progress here. okhttputils wraps every PostFormBuilder
        // body, plain forms too, and reports inProgress for it.
        if (request.body() instanceof MultipartBody) {
            final RequestBody body = request.body();
            sent = request.newBuilder().post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = contentLength();
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long sum;

                        @Override
                        public void write(Buffer source, long count) throws IOException {
                            super.write(source, count);
                            sum += count;
                            final float fraction = sum * 1.0f / total;
                            main.post(() -> callback.inProgress(fraction, total, id));
                        }
                    });
                    body.writeTo(counting);
                    counting.flush();
                }
            }).build();
        }
        CLIENT.newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!callback.validateReponse(response, id)) {
                        throw new IOException("request failed, response's code is: " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    main.post(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
