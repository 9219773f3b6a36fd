/*
 * Posts each event JSON string to the analytics bulk endpoint through an asynchronous HTTP client
 * that runs on a single-thread pool owned by this sender. send returns before any response
 * arrives, and success or failure is only logged. Closing shuts the pool down, after which sends
 * are dropped. waitUntilClosed may be called only after startClosing.
 */
package com.v1.ralnevan.android.analytics.internal;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.v1.ralnevan.android.utils.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NGPipesSender implements IStringChannel {

    private AsyncHttpClient client;
    private HttpHost server;
    private ExecutorService threadPool;

    NGPipesSender(HttpHost server) {
        // One worker thread, so queued posts run one at a time. The cast below holds because
        // newFixedThreadPool returns a ThreadPoolExecutor.
        threadPool = Executors.newFixedThreadPool(1);
        client = new AsyncHttpClient();
        client.setThreadPool((ThreadPoolExecutor) threadPool);
        client.addHeader("X-Ngpipes-Api", "1.0");
        client.addHeader("If-None-Match", "0");
        this.server = server;
    }

    @Override
    public void send(final String json) throws Exception {
        synchronized (this) {
            // Once closed, the message is logged and dropped without throwing.
            if (threadPool.isShutdown()) {
                Log.i("NGPipesSender", "Closed. Dropping message:" + json);
                return;
            }
        }

        HttpEntity entity = new StringEntity(json, "utf-8");
        MLog.d("NGPipesSender", "Sending");

        // The post is queued, and this method returns before the response arrives.
        client.post(null, getUrl(), entity, "application/json+batch", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                MLog.d("NGPipesSender", response);
                // A reply counts as success only if it parses as JSON with success true. An
                // unparsable reply or a missing flag both log an error.
                boolean success = false;
                try {
                    final JSONObject result = new JSONObject(response);
                    success = result.optBoolean("success", success);
                } catch (JSONException e) {
                    Log.e("NGPipesSender", "JSON result cannot be parsed", e);
                }
                if (!success) {
                    Log.e("NGPipesSender", "Analytics server did not signal successful reporting. Request:" + json
                            + " Response: " + response);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.e("NGPipesSender", "Could not send event. Error response content: " + response, e);
            }
        });

    }

    private String getUrl() {
        return server.toURI() + "/pipes/r.2/bulk_record_stats";
    }

    @Override
    public void startClosing() throws Exception {
        synchronized (this) {
            threadPool.shutdown();
        }
    }

    @Override
    public boolean waitUntilClosed(long timeoutMillis) throws Exception {
        // Throws if startClosing has not run. Otherwise it returns false if queued posts have not
        // finished within the timeout.
        if (!threadPool.isShutdown()) {
            throw new Exception("NGPipesSender has not been closed.");
        }
        return threadPool.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isOpen() {
        return !(threadPool.isShutdown());
    }
    
}
