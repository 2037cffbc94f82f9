/*
 * An OkHttp interceptor that gzips outgoing request bodies and adds a "Content-Encoding: gzip"
 * header. Three kinds of request pass through unchanged: requests with no body, requests that
 * already carry a Content-Encoding, and multipart/form-data uploads. Any other body is wrapped in
 * GzipRequestBody, which compresses it while it is written.
 */
package com.renrinex.android.asdk.core.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class GzipInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        if (request.body() == null) {
            return chain.proceed(request);
        }

        String contentEncodingField = request.header("Content-Encoding");
        if (contentEncodingField != null) { //already encoded
            return chain.proceed(request);
        }

        // The type and subtype are read only after the content type is known to be non-null, so a
        // body with no content type still gets compressed.
        if (request.body().contentType() != null
                && TextUtils.equals(request.body().contentType().type(), "multipart")
                && TextUtils.equals(request.body().contentType().subtype(), "form-data")) {
            return chain.proceed(request);
        }

        // header() replaces any existing value, and method() keeps the original verb while
        // swapping in the compressing body.
        Request encodedRequest = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), new GzipRequestBody(request.body()))
                .build();

        return chain.proceed(encodedRequest);
    }
}
