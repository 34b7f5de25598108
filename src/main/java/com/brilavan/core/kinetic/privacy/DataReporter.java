/*
 * Queues report bodies and posts them to a reporting endpoint from one background thread.
 * getReporter returns the singleton and, on its first call, builds the HTTP client with 10-second
 * timeouts and no proxy and starts the worker. addReport appends a body from any thread. The
 * worker takes the oldest body and posts it as octet-stream, retrying until a 200 response or
 * three attempts.
 */
package com.brilavan.core.kinetic.privacy;

import android.text.TextUtils;

import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.http.HttpHelper;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.net.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataReporter extends SingletonBase {
    /**
     * A copy-on-write list lets callers append while the worker removes from the head, keeping
     * reports in arrival order.
     */
    CopyOnWriteArrayList<String> pendingReports = new CopyOnWriteArrayList<>();
    private OkHttpClient httpClient = null;
    private String reportUrl;
    /**
     * Ensures one client and one worker thread per instance.
     */
    private boolean initialized = false;

    public DataReporter() {
        new HttpHelper();
        reportUrl = "";
    }


    /**
     * The first non-empty "bigData" value from the mm config is kept; until one exists, every call
     * checks again and the default endpoint is used.
     */
    private String getReportUrl() {
        if (TextUtils.isEmpty(reportUrl) && CoreManager.instance().getMmConfig() != null && !TextUtils.isEmpty(CoreManager.instance().getMmConfig().getValue("bigData", ""))) {
            reportUrl = CoreManager.instance().getMmConfig().getValue("bigData", "");
        }

        if (TextUtils.isEmpty(reportUrl)) {
            return "https://data-host.example/v1/postSdkData";
        } else {
            return reportUrl;
        }
    }

    private void sendReport(String body) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body.getBytes());
            // Attempts count down 3, 2, 1; an exception ends the loop at once and that report is
            // not sent again.
            int retry = 3;
            while (retry > 0) {
                retry--;
                Request request = new Request.Builder()
                        .url(getReportUrl())
                        .post(requestBody)
                        .build();
                Response response = httpClient.newCall(request).execute();
                int code = response.code();
                String message = response.message();
                Logger.log("tjnative", "reportKafka   body  ： " + response.body().string());
                if (code == 200) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initClient() {
        if (initialized) {
            return;
        }
        initialized = true;
        httpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();
        // Started only after httpClient is assigned, so the worker never posts with a null client.
        startWorker();
    }


    public static DataReporter getReporter() {
        // Reports added before this first call stay queued until it starts the worker.
        DataReporter reporter = getInstance(DataReporter.class);
        reporter.initClient();
        return reporter;
    }

    public void addReport(String body) {
        pendingReports.add(body);
    }

    public void startWorker() {
        // polls the queue and sends reports one at a time
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop never exits, so the thread lives as long as the process.
                while (true) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each pass sends at most one report, and sendReport blocks until it finishes
                    // all its attempts.
                    if (pendingReports.size() > 0) {
                        String report = pendingReports.remove(0);
                        sendReport(report);
                    }
                }
            }
        }.start();
    }
}
