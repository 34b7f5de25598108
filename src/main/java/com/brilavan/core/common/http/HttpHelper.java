/*
 * Thin convenience layer over the shared HttpClientManager. GET calls forward to getString, text
 * posts are logged with Android's Log before going through post, and HttpCallback defines how
 * getAsync delivers its results.
 */
package com.brilavan.core.common.http;

import android.util.Log;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpHelper {

    private HttpResponse postLogged(String url, RequestBody requestBody) {
        Log.i("HttpClient", "url: " + url + "RequestBody : " + requestBody.toString());
        return HttpClientManager.getInstance().post(url, requestBody);
    }

    /**
     * Creating a helper makes sure the shared manager exists; the HttpConfig built here is
     * discarded.
     */
    public HttpHelper() {
        new HttpConfig();
        initClient();
    }

    private void initClient() {
        HttpClientManager.getInstance();
    }


    public HttpResponse get(String url, Map<String, String> params) {
        try {
            return HttpClientManager.getInstance().getString(url, params);
        } catch (Exception e) {
            // Any exception yields a fresh HttpResponse instead of propagating.
            return new HttpResponse();
        }
    }

    public HttpResponse get(String url) {
        return get(url, null);
    }

    public HttpResponse postText(String url, String content) {
        return postLogged(url, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content));
    }

    public interface HttpCallback {
        void onResult(HttpResponse result);
    }

}
