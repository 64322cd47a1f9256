/*
 * An OkHttp interceptor that gzip-compresses request bodies whose content type equals
 * HttpUtils.gzipMediaType. It marks such requests with a Content-Encoding header and keeps their
 * method. All other requests proceed unchanged.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.gamecommon.util.HttpUtils;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

final class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Only bodies with exactly this media type are compressed; requests without a body skip
        // compression.
        if (originalRequest.body() == null || !originalRequest.body().contentType().equals(HttpUtils.gzipMediaType)) {
            return chain.proceed(originalRequest);
        }
        // header() replaces any existing Content-Encoding value instead of adding a second one.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    /**
     * Wraps the body without buffering it: compression happens while OkHttp writes the request.
     */
    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // A length of -1 makes OkHttp send the body with chunked transfer encoding.
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer. Without it the server would
                // receive a truncated stream.
                gzipSink.close();
            }
        };
    }
}
