/*
 * Holds one shared OkHttp client, built once when the class loads, and runs form posts, GETs,
 * HEADs and a video upload through it. Every request reaches the client through getClient(), so a
 * failed build shows up as an exception on each call rather than at startup. Synchronous helpers
 * pass through execute() and parseResponse(), which return the body text and add a "logid" field
 * when the JSON "message" is not "success". The asynchronous methods read the same "message" field
 * and route the result to a ResultCallback as success or as an ApiError. The SDK context must be
 * available before first use, because the cookie store reads it while the client is built.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.log.GameLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkClient {

    /**
     * Supplies the socket factory and trust manager, which are passed to the builder as a pair.
     */
    private static SslHelper.SslConfig sslConfig;
    private static ExtraParamsInterceptor headerInterceptor;
    private static GzipRequestInterceptor retryInterceptor;
    /**
     * Null when the build in initClient failed. It is shared by every caller and read only through
     * getClient().
     */
    private static OkHttpClient client;
    /**
     * Why client could not be built, reported by getClient().
     */
    private static Exception clientError;
    /**
     * Set right after initClient(), so it is non-null once the class has loaded, even when the
     * client itself could not be built.
     */
    private static NetworkClient instance;


    public static NetworkClient getInstance() {
        return instance;
    }

    static {
        // Runs once, on first use of the class. initClient() must come first so the client exists,
        // or its error is recorded, before any instance can issue calls.
        initClient();
        instance = new NetworkClient();
    }

    private static void initClient() {
        // These three lines sit outside the try, so an exception thrown here escapes the static
        // initializer instead of being stored in clientError.
        sslConfig = SslHelper.createDefaultConfig();
        headerInterceptor = new ExtraParamsInterceptor();
        retryInterceptor = new GzipRequestInterceptor();
        // If anything in the builder throws, including reading the SDK context for the cookie
        // store, client stays null and every request throws, through getClient(), an
        // IllegalStateException caused by that exception.
        try {
            // With ACCEPT_ALL, cookies from any host are kept, and they are stored through the SDK
            // context so they outlive this client.
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(GameSdkManager.getInstance().getContext()), CookiePolicy.ACCEPT_ALL);
            // Read, write and connect each time out after 10 s, and only HTTP/1.1 is offered. The
            // application interceptors run in the order added, header then retry, before the
            // network-level logger, which logs full bodies only when LogUtils reports debug.
            client = new OkHttpClient.Builder()
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .protocols(Collections.unmodifiableList(Collections.singletonList(((Protocol.HTTP_1_1)))))
                    .cookieJar(new JavaNetCookieJar(cookieManager))
                    .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(retryInterceptor)
                    .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            LogUtils.log("Retrofit", message);
                        }
                    }).setLevel(LogUtils.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            clientError = e;
        }
    }

    public OkHttpClient getClient() {
        // Callers use this method instead of the field, so each request either gets the client or
        // fails with the stored cause attached.
        return checkNotNull(client);
    }

    /**
     * Returns the argument unchanged, or, if it is null, throws an IllegalStateException caused by
     * the error that kept the client from being built.
     */
    private static <T> T checkNotNull(T psdkOkHttpsdkClient) {
        if (psdkOkHttpsdkClient == null) {
            throw new IllegalStateException(
                    "please call OkHttpUtils.getInstance() for OkHttpClient!", clientError);
        }
        return psdkOkHttpsdkClient;
    }

    /**
     * Posts the parameters as a form body synchronously and returns the response text.
     */
    public String syncPost2(String url, List<NameValuePair> nameValuePairs) throws IOException, JSONException {
        GameLog.info("LightGameLog", "syncPost() url:" + url);
        // Pairs with an empty name or empty value are dropped from the form.
        RequestBody body = buildFormBody(nameValuePairs);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // Returns the raw body on "success"; otherwise returns the re-serialized JSON with
            // "logid" added. A body that is not JSON throws JSONException.
            String res = execute(request);
            GameLog.info("LightGameLog", "syncPost() res:" + res);
            return res;
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    static RequestBody buildFormBody(List<NameValuePair> nameValuePairs) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty list yields an empty form body. For example, [("a","1"),("b","")]
        // encodes as just a=1.
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            for (NameValuePair param : nameValuePairs) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.add(param.getName(), param.getValue());
                }
            }
        }
        return builder.build();
    }

    public String getWithHeader(String url, NameValuePair headerParam) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        // The header is sent only when both its name and its value are non-empty; otherwise this
        // is a plain GET.
        if (headerParam != null && !TextUtils.isEmpty(headerParam.getName()) && !TextUtils.isEmpty(headerParam.getValue())) {
            builder.header(headerParam.getName(), headerParam.getValue());
        }
        Request request = builder.url(url).build();

        try {
            String res = execute(request);
            return res;
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Sends a HEAD request with the given headers and optional user agent.
     */
    public Response head(String url, List<NameValuePair> nameValuePairs, String userAgent) throws Exception {
        Request.Builder builder = new Request.Builder();
        // header() replaces any earlier value under the same name, so with duplicate names the
        // last pair wins.
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            for (NameValuePair param : nameValuePairs) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.header(param.getName(), param.getValue());
                }
            }
        }
        // Applied after the list, so a non-empty userAgent overrides any User-Agent pair passed
        // in.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }

        Request request = builder.url(url).head().build();
        // The Response is returned open, so the caller must close it.
        Response response = getClient().newCall(request).execute();
        return response;
    }

    /**
     * Sends a GET request with the given headers.
     */
    public Response get(String url, List<NameValuePair> nameValuePairs) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            for (NameValuePair param : nameValuePairs) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.header(param.getName(), param.getValue());
                }
            }
        }
        // Uses the same header filtering as head(), but sends a GET and returns the open Response
        // to the caller.
        Request request = builder.url(url).build();
        Response response = getClient().newCall(request).execute();
        return response;
    }

    public void postAsync(String url, List<NameValuePair> nameValuePairs, final ResultCallback callback) throws Exception {
        RequestBody body = buildFormBody(nameValuePairs);
        // Appends the current time in milliseconds as a timestamp query parameter, so each call
        // uses a distinct URL.
        String temp_url = url + "?timestamp=" + System.currentTimeMillis();
        Request request = new Request.Builder().url(temp_url).post(body).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures carry only the exception message, with no error code.
                if (callback != null) callback.onFailure(new ApiError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, so the callback is invoked there, not on the
                // caller's thread.
                String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String message = jsonObject.optString("message");
                    // Success requires the top-level "message" to equal "success" exactly.
                    // Otherwise the "data" object supplies error_code (0 when absent) and
                    // error_msg; when there is no "data", the message itself becomes the error.
                    if ("success".equals(message)) {
                        if (callback != null)
                            callback.onSuccess(res);
                    } else {
                        String logId = response.header("x-tt-logid");
                        if (TextUtils.isEmpty(logId)) {
                            logId = response.header("X-TT-LOGID");
                        }
                        jsonObject.put("logid", logId);

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String error_msg = data.optString("error_msg");
                            int error_code = data.optInt("error_code");
                            if (callback != null) {
                                ApiError error = new ApiError(error_code, error_msg);
                                // The log id is attached to the error only when one of the two
                                // headers gave a non-empty value.
                                if (!TextUtils.isEmpty(logId)) {
                                    error.setLogId(logId);
                                }
                                callback.onFailure(error);
                            }
                        } else {
                            if (callback != null) {
                                ApiError error = new ApiError(message);
                                callback.onFailure(error);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported with the parser's message.
                    if (callback != null) callback.onFailure(new ApiError(e.getMessage()));
                }
            }
        });
    }

    private String execute(Request request) throws JSONException, IOException {
        try {
            Response response = getClient().newCall(request).execute();
            String s = parseResponse(response);
            return s;
        } catch (IOException e) {
            e.printStackTrace();
            // The stack trace is printed before rethrowing, so callers still see the original
            // IOException.
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    private String parseResponse(Response response) throws IOException, JSONException {
        // string() reads the whole body and closes it, so the body can be read only once.
        String res = response.body().string();

        JSONObject jsonObject = new JSONObject(res);
        String message = jsonObject.optString("message");
        // Success bodies are returned exactly as received. For example, {"message":"error"} with
        // header x-tt-logid: abc becomes {"message":"error","logid":"abc"}.
        if (!"success".equals(message)) {
            putLogId(response, jsonObject);
            res = jsonObject.toString();
        }
        return res;
    }

    private void putLogId(Response response, JSONObject jsonObject) throws JSONException {
        String logId = response.header("x-tt-logid");
        if (TextUtils.isEmpty(logId)) {
            logId = response.header("X-TT-LOGID");
        }
        // If neither header is present the value is null, and JSONObject.put with null removes the
        // key, so no "logid" appears.
        jsonObject.put("logid", logId);
    }

    /**
     * Uploads the video file as a multipart form, or, when is_webcast is 2,
     * posts the video id together with the stored login credentials.
     */
    public void uploadVideo(Context context, @NonNull String url, @NonNull String file_path, int is_webcast, String videoID, final ResultCallback callback) {
        // Nothing stored under "third_party_scope" (no authorization) is answered as the server
        // answers a missing authorization. Stored text that is not valid JSON returns without
        // calling the callback.
        String video_info = GameSdkManager.getInstance().getSharedPreferences().getString("third_party_scope", "");
        if (TextUtils.isEmpty(video_info)) {
            if (callback != null) callback.onFailure(new ApiError(10002, "抖音授权已失效,请重新授权"));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(video_info);
                // A missing token becomes "", and a missing open_id also becomes "" through
                // optString's default.
                String login_token = jsonObject.optString("auto_login_token", "");
                String open_id = jsonObject.optString("open_id");
                // Any value other than 2 takes the multipart upload path.
                if (is_webcast != 2) { // 视频上传
                    File file = new File(file_path);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    // The app id comes from the "local_appID" preference and is "" when nothing is
                    // stored.
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("open_id", open_id)
                            .addFormDataPart("login_token", login_token)
                            .addFormDataPart("app_id", GameSdkManager.getInstance().getSharedPreferences().getString("local_appID", ""))
                            .addFormDataPart("video_mime_type", "video/mp4")
                            .addFormDataPart("video", file.getName(), fileBody)
                            .build();
                    Request request = new Request.Builder().url(url).post(body).build();
                    getClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // -2000 marks a transport failure; -2001 below marks a response that
                            // could not be parsed.
                            if (callback != null) callback.onFailure(new ApiError(-2000, e.getMessage()));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String res = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                String message = jsonObject.optString("message");
                                if ("success".equals(message)) {
                                    if (callback != null)
                                        callback.onSuccess(res);
                                } else {
                                    if (callback != null) {
                                        // getJSONObject throws when "data" is missing, which sends
                                        // that case to the -2001 failure.
                                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                        int error_code = jsonObject_data.optInt("error_code");
                                        String error_msg = jsonObject_data.optString("error_msg");
                                        callback.onFailure(new ApiError(error_code, error_msg));
                                    }
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    callback.onFailure(new ApiError(-2001, e.getMessage()));
                                }
                            }
                        }
                    });
                } else { // 视频解析
                    // The URL is rebuilt through UrlBuilder and turned back into a string;
                    // postAsync then appends its timestamp parameter.
                    UrlBuilder httpUrl = new UrlBuilder(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new NameValuePair("open_id", open_id));
                    nameValuePairs.add(new NameValuePair("login_token", login_token));
                    nameValuePairs.add(new NameValuePair("app_id", GameSdkManager.getInstance().getSharedPreferences().getString("local_appID", "")));
                    nameValuePairs.add(new NameValuePair("video_id", videoID));
                    nameValuePairs.add(new NameValuePair("package", context.getPackageName()));
                    try {
                        // Exceptions thrown before the request is queued, such as a client that
                        // was never built, are only printed and never reach the callback.
                        postAsync(httpUrl.toString(), nameValuePairs, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
