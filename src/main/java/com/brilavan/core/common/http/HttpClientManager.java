/*
 * Wraps one shared OkHttp client for blocking GET and POST calls and one queued GET, and turns
 * each outcome into an HttpResponse. getInstance builds the single manager on first use. Its
 * constructor reads timeouts from a new HttpConfig and sets the client to bypass any proxy. GET
 * methods first pass the URL and optional query map through buildUrl. postString and postBytes
 * wrap their content in a RequestBody with a fixed media type and hand it to post. Blocking calls
 * catch failures and still return a result, while getAsync reports every outcome through the
 * callback, including a failure to build the request.
 */
package com.brilavan.core.common.http;

import com.brilavan.core.common.utils.Logger;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @Desc HttpClient 一个单例
 */
public class HttpClientManager {

    private static HttpClientManager instance;
    private static ReentrantLock lock = new ReentrantLock();
    private static String tag = "HttpClientManager";
    private OkHttpClient client;
    private HttpConfig config;
    /**
     * Code placed in the result when getAsync fails; because it is a public non-final static, any
     * caller can change it for later failures.
     */
    public static int failureCode = -1;


    /**
     * Timeout values from HttpConfig are applied in seconds, and Proxy.NO_PROXY makes connections
     * go direct even when a system proxy is set.
     */
    private HttpClientManager() {
        try {
            config = new HttpConfig();
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } catch (Exception e) {

        }

    }

    private String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        } else {
            StringBuilder stringBuilder = new StringBuilder(url);
            boolean firstFlag = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstFlag && !url.contains("?")) {
                    firstFlag = false;
                    stringBuilder.append("?");
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                    continue;
                }
                stringBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Double-checked creation: the lock lets only one thread construct the manager, and the inner
     * check stops a thread that waited on the lock from building a second one.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            lock.lock();
            if (instance == null) {
                instance = new HttpClientManager();
            }
            lock.unlock();
        }
        return instance;
    }


    public HttpResponse getBytes(String url) {
        return getBytes(url, null);
    }

    public HttpResponse getBytes(String url, Map<String, String> params) {
        Request request = new Request.Builder()
                .url(buildUrl(url, params))
                .get()
                .build();
        HttpResponse result = new HttpResponse();
        try {
            // execute makes the calling thread wait until the response arrives or a timeout fires.
            Response response = client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            // Reading the whole body as bytes also closes it. On any exception, the partly filled
            // result is returned instead of the exception propagating.
            result.setBytes(response.body().bytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param url    url 地址
     * @param params 如果要带 url query 的话，通过这个传入进来
     */
    public void getAsync(String url, final Map<String, String> params, final HttpHelper.HttpCallback callback, final String requestTag) {
        try {
            Request request = new Request.Builder()
                    .url(buildUrl(url, params))
                    .tag(requestTag)
                    .get()
                    .build();
            // Created before enqueue and filled later on an OkHttp dispatcher thread, so
            // callback.onResult runs off the caller's thread.
            final HttpResponse result = new HttpResponse();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.debug(tag, "getDataAsync fail :" + e.toString());
                    if (callback != null) {
                        // Network failures and timeouts arrive here as an IOException and are
                        // reported with failureCode and the exception text.
                        result.setCode(failureCode);
                        result.setMessage(e.getMessage());
                        callback.onResult(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.debug(tag, "getDataAsync success :" + response.toString());
                    if (callback != null) {
                        result.setCode(response.code());
                        result.setMessage(response.message());
                        // string() reads the whole body into memory and closes it. Any HTTP
                        // status, including error statuses, takes this path with its real code.
                        result.setBody(response.body().string());
                        callback.onResult(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building or enqueueing the request throws, for example on a malformed
            // URL. The callback then runs on the caller's thread before getAsync returns.
            if (callback != null) {
                HttpResponse result = new HttpResponse();
                result.setCode(failureCode);
                result.setMessage(e.getMessage());
                callback.onResult(result);
            }
        }
    }

    public HttpResponse getString(String url) {
        return getString(url, null);
    }

    public HttpResponse getString(String url, Map<String, String> params) {
        Request request = new Request.Builder()
                .url(buildUrl(url, params))
                .get()
                .build();
        HttpResponse result = new HttpResponse();
        try {
            Response response = client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            result.setBody(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public HttpResponse postString(String url, String content) {
        return post(url, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content));
    }

    public HttpResponse post(String url, RequestBody requestBody) {
        Logger.debug(tag, "url: " + url + "RequestBody : " + requestBody.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        HttpResponse result = new HttpResponse();
        try {
            Response response = client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            result.setBody(response.body().string());
        } catch (Exception e) {
            // Failures are only logged, and the caller gets the result with whatever code and
            // message were set before the exception.
            Logger.log(tag, e.getMessage());
        }
        return result;
    }

    public HttpResponse postBytes(String url, byte[] bytes) {
        // Bytes are sent as application/octet-stream through the same blocking post path as text.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        return post(url, body);
    }

}
