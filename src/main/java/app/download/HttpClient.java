/*
 * Sends blocking HTTP requests through OkHttp for the downloader's network hook. The response body
 * text goes to the NetworkCallback, and onError(null) is called when the response has no body.
 */
package app.download;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ss.android.downloadlib.config.NetworkCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    /**
     * Client with 60 s connect and read timeouts that follows redirects. get() builds a default
     * client instead, so these settings apply only to post.
     */
    public static OkHttpClient createClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);

        return builder.build();
    }

    /**
     * Blocks until the whole body has been read. The status code is not checked, so an error page
     * still reaches onResponse as text.
     */
    public static void get(String url, NetworkCallback callback) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response != null && response.body() != null) {
            callback.onResponse(response.body().string());
        } else {
            callback.onError(null);
        }
    }

    /**
     * A null map becomes an empty form, and a null value is sent as an empty string. For example,
     * {a:"1", b:null} posts a=1&b=.
     */
    public static void post(String url, Map<String, Object> params, final NetworkCallback callback) throws IOException {
        if (params == null) {
            params = new HashMap<>();
        }
        OkHttpClient client = createClient();
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            formBody.add(entry.getKey(), entry.getValue() == null ? "" : (String) entry.getValue());
        }
        FormBody formEntity = formBody.build();
        Request request = new Request.Builder().url(url).post(formEntity).build();
        Response response = client.newCall(request).execute();
        if (response != null && response.body() != null) {
            callback.onResponse(response.body().string());
        } else {
            callback.onError(null);
        }


    }
}
