/*
 * Checks for a connected network, sends POST requests through one lazily built OkHttp client, and
 * adds device and app fields to a parameter list. post can gzip the body itself and mark it with a
 * Content-Encoding header. It then runs the call synchronously on the caller's thread and returns
 * the body text only for successful replies. addCommonParams gets the application context from
 * AppUtils and skips any app field it cannot fetch instead of failing.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.network.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络状态、事件上传POST和公共请求参数
 */
public class HttpUtils {
    /**
     * GZIP makes post compress the body before sending; NONE sends the bytes as given.
     */
    public enum CompressionType {
        NONE, GZIP
    }

    /**
     * Bodies of this type are gzipped by GzipRequestInterceptor.
     */
    public static final MediaType gzipMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built on first use and then shared by every post call, so connections are reused.
     */
    private static OkHttpClient postClient;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts body (gzipped when asked, with Content-Encoding: gzip) and returns the response text,
     * or null when the server answers with an error status.
     */
    public static String post(String url, byte[] body, CompressionType compression, String contentType) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (compression == CompressionType.GZIP) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(body);
            // close must run before toByteArray, because it writes the rest of the compressed data
            // and the gzip trailer.
            gzip.close();
            body = bos.toByteArray();
            // Tells the server the body is gzip-compressed; the content type stays the one the
            // caller passed.
            builder.header("Content-Encoding", "gzip");
        }
        // MediaType.parse returns null for an invalid type string, and the body is then sent with
        // no Content-Type.
        builder.post(RequestBody.create(MediaType.parse(contentType), body));
        // execute blocks the calling thread until a reply arrives or a 15-second timeout passes,
        // and throws IOException on network failure; Android rejects network calls on the main
        // thread.
        Response response = getPostClient().newCall(builder.build()).execute();
        try {
            // Only 2xx replies that have a body return text; any other status gives null, and so
            // does a reply with no body.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } finally {
            // Closing in finally releases the connection even when reading the body throws.
            response.close();
        }
    }

    /**
     * synchronized stops two threads on their first call from building two clients.
     */
    private static synchronized OkHttpClient getPostClient() {
        if (postClient == null) {
            postClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return postClient;
    }

    /**
     * Adds the fields every SDK request carries: device fields (device id, os) and app fields
     * (app id, package, version).
     */
    public static void addCommonParams(List<NameValuePair> params, boolean withDevice, boolean withApp) {
        // Example: withDevice true and withApp false adds four pairs, bd_did, os=android,
        // os_version and device_model.
        if (withDevice) {
            params.add(new NameValuePair("bd_did", AppLog.getDid()));
            params.add(new NameValuePair("os", "android"));
            params.add(new NameValuePair("os_version", Build.VERSION.RELEASE));
            params.add(new NameValuePair("device_model", Build.MODEL));
        }
        Context context = AppUtils.getAppContext();
        // With no application context, every app field is skipped and nothing is logged.
        if (withApp && context != null) {
            try {
                // If getting the app id fails, the error is logged and only that field is skipped;
                // package and version are still added.
                params.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
            } catch (Exception e) {
                LogUtils.e("HttpUtils", "addCommonParams: sdk not initialized " + e);
            }
            params.add(new NameValuePair("package", context.getPackageName()));
            try {
                // getPackageInfo throws a checked NameNotFoundException, which is caught here, so
                // a missing version leaves the list one field short.
                params.add(new NameValuePair("version_name",
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            } catch (Exception e) {
                LogUtils.e("HttpUtils", "addCommonParams: " + e);
            }
        }
    }
}
