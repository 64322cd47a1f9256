/*
 * An OkHttp interceptor that appends the common parameters from HttpUtils.addCommonParams to form
 * and multipart request bodies. Requests with any other body type, or no body, pass through
 * unchanged. If no common parameters are produced, the original request also passes through. Both
 * rewriting branches rebuild the request with post(), so the outgoing method is POST.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.gamecommon.util.HttpUtils;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtraParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody originalBody = originalRequest.body();
        if (originalBody instanceof FormBody) {
            List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
            // Collects the common parameters first. When none are added, the request is forwarded
            // untouched instead of being rebuilt.
            HttpUtils.addCommonParams(extraParams, true, true);
            if (extraParams.isEmpty()) {
                return chain.proceed(originalRequest);
            }
            FormBody fb = (FormBody) originalBody;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The original pairs are copied in order and the extras are appended after them. A
            // name present in both is sent twice rather than replaced.
            for (int i = 0; i < fb.size(); i++) {
                NameValuePair nv = new NameValuePair(fb.name(i), fb.value(i));
                params.add(nv);
            }
            params.addAll(extraParams);
            return chain.proceed(originalRequest.newBuilder().post(NetworkClient.buildFormBody(params)).build());
        } else if (originalBody instanceof MultipartBody) {
            List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
            HttpUtils.addCommonParams(extraParams, true, true);
            if (extraParams.isEmpty()) {
                return chain.proceed(originalRequest);
            }
            // A new multipart body is built with a fresh boundary, and its type is forced to
            // form-data whatever the original subtype was.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            MultipartBody mb = (MultipartBody) originalBody;
            builder.setType(MultipartBody.FORM);
            for (int i = 0; i < mb.size(); i++) {
                // Original parts are copied as they are, then each extra pair is added as a plain
                // text form field.
                builder.addPart(mb.part(i));
            }
            for (NameValuePair nv : extraParams) {
                builder.addFormDataPart(nv.getName(), nv.getValue());
            }
            return chain.proceed(originalRequest.newBuilder().post(builder.build()).build());
        }

        return chain.proceed(originalRequest);
    }
}
