/*
 * Posts JSON event strings to an analytics HTTP endpoint. The HTTP client is given a one-thread
 * pool, so requests run one after another. A successful response is checked for a boolean
 * "success" flag. A failure callback that includes the request stores it in RequestStorage.
 * retryFailedRequests replays stored requests one at a time, deleting each one once it succeeds.
 * Closing shuts the pool down; after that, send drops messages, isOpen returns false, and
 * waitUntilClosed waits for queued work to finish.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.AsyncHttpResponseHandler;
import com.ralnevan.ww.android.network.HttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.util.RequestRecord;
import com.ralnevan.ww.android.network.util.RequestStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
    private HttpClient client = new HttpClient();
    private HttpHost server;
    private ExecutorService threadPool = Executors.newFixedThreadPool(1); // sequential only
    private Context context;

    private RequestStorage requestStorage;

    /**
     * When set, onFinish is called after each stored request is replayed successfully; null is
     * tolerated.
     */
    AsyncHttpResponseHandler responseHandler;

    NGPipesSender(HttpHost serverIn, Context context, RequestStorage requestStorage) {
        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
        client.setThreadPool((ThreadPoolExecutor) this.threadPool);
        this.server = serverIn;
        client.setBaseURL(this.server.toURI());
        this.context = context;
        this.requestStorage = requestStorage;
    }

    @Override
    public void send(final String message)
    throws Exception {
        send(message, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                MLog.i("NGPipesSender",""+content);
                if (content != null) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // A missing flag counts as false. For example, {"success":true} returns
                        // quietly, while {"success":false}, a null body or unparsable text falls
                        // through to the error log, which includes the original message.
                        boolean success = json.optBoolean("success", false);
                        if (success) {
                            return;
                        }
                    } catch (JSONException e) {
                        MLog.e("NGPipesSender", "JSON result cannot be parsed", e);
                    }
                }
                MLog.e("NGPipesSender", "Analytics server did not signal successful reporting. Request:" + message + " Response: " + content);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                MLog.e("NGPipesSender", "Could not send event. Error response content: " + content, e);
            }

            // Stores the failed request under "analytics" for a later retry, then logs through the
            // two-argument variant.
            @Override
            public void onFailure(Throwable e, String content, HttpRequest req) {
                String requestPath = "analytics";
                requestStorage.addRequest(requestPath, req);
                onFailure(e, content);
            }
        });
    }

    private void send(String message, AsyncHttpResponseHandler handler) throws Exception {
        synchronized (this) {
            // Checked under the same lock that startClosing uses to shut the pool down. A message
            // arriving after closing is logged and dropped without an exception.
            if (this.threadPool.isShutdown()) {
                MLog.i("NGPipesSender", "Closed. Dropping message:" + message);
                return;
            }
        }

        HttpEntity entity = new StringEntity(message, "utf-8");
        HttpRequest pipesRequest = new HttpRequest();
        pipesRequest.setMethod("POST");
        pipesRequest.setBody(entity);
        pipesRequest.setPath("/pipes/r.2/bulk_record_stats");
        pipesRequest.setHeader("X-Ngpipes-Api", "1.0");
        pipesRequest.setHeader("If-None-Match", "0");
        // StringEntity content can be read more than once, so reading it for the log leaves the
        // request body intact.
        final String logJson = convertStreamToString(entity.getContent());
        MLog.i("NGPipesSender", "Sending : " + logJson);
        this.client.sendRequest(pipesRequest, handler);
    }

    @Override
    public void retryFailedRequests() {
        MLog.i("NGPipesSender", "Retry sending failed requests.");
        // Takes one stored record, or null when none are left.
        RequestRecord record = requestStorage.getRequest();

        if (record == null) {
            MLog.i("NGPipesSender", "No failed requests left, stop sending");
        } else if (record.getPayload() == null) {
            MLog.i("NGPipesSender", "No payload found in record");
        } else {
            String payload;
            try {
                // The payload is read back from the stored request's body. If reading fails, this
                // retry pass ends after printing the stack trace.
                payload = convertStreamToString(record.getPayload().getBody().getContent());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Captured as final so the success callback can delete exactly this record.
            final int requestId = record.getId();

            try {
                send(payload, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        MLog.i("NGPipesSender", "Successfully sent previously failed request [" + content + "]");
                        // Delete the stored record once the request has succeeded, then continue with the next one
                        requestStorage.deleteRequest(requestId);
                        // The next retry starts from this callback, so stored requests go out one
                        // per response. A pass stops at the first failed retry, and that record
                        // stays stored.
                        retryFailedRequests();
                        if (responseHandler != null) {
                            responseHandler.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        MLog.e("NGPipesSender", "Failed to send previously failed request [" + e.getMessage() + "] - Content: ["+content+"]");
                    }
                });
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.analytics.internal.IAsyncClosable#startClosing()
     */
    @Override
    public void startClosing() throws Exception {
        synchronized (this) {
            // Already submitted tasks still finish, but the pool takes no new work, and send's
            // shutdown check starts dropping messages.
            this.threadPool.shutdown();
        }
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.analytics.internal.IAsyncClosable#waitUntilClosed(long)
     */
    @Override
    public boolean waitUntilClosed(long timeOutMillis)
    throws Exception {
        // startClosing must be called first. The method returns false if the timeout passes before
        // queued tasks finish.
        if (!this.threadPool.isShutdown()) {
            throw new Exception("NGPipesSender has not been closed.");
        }
        return this.threadPool.awaitTermination(timeOutMillis, TimeUnit.MILLISECONDS);
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.analytics.internal.IStringChannel#isOpen()
     */
    @Override
    public boolean isOpen() {
        return !this.threadPool.isShutdown();
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 1024 characters and closes the stream even if
     * reading fails. A null stream gives an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder writer = new StringBuilder();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.append(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}
