package com.ralnevan.ww.android.loopj.http;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;

/**
 * loopj's client under the SDK's package, with what its subclasses reach for: the Apache client,
 * the thread pool, the requests sent per Context, and a task that sends one request to a host.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private final Map<Context, List<WeakReference<java.util.concurrent.Future<?>>>> requestMap =
            new WeakHashMap<Context, List<WeakReference<java.util.concurrent.Future<?>>>>();

    @Override
    public DefaultHttpClient getHttpClient() {
        return (DefaultHttpClient) super.getHttpClient();
    }

    @Override
    public void setThreadPool(ThreadPoolExecutor threadPool) {
        super.setThreadPool(threadPool);
        this.threadPool = threadPool;
    }

    protected ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    protected Map<Context, List<WeakReference<java.util.concurrent.Future<?>>>> getRequestMap() {
        return requestMap;
    }

    /** Sends one request to a host and hands the answer to the handler. */
    protected class HttpRequest implements Runnable {
        private final DefaultHttpClient client;
        private final HttpHost host;
        private final org.apache.http.HttpRequest request;
        private final AsyncHttpResponseHandler responseHandler;

        public HttpRequest(DefaultHttpClient client, HttpHost host, org.apache.http.HttpRequest request,
                AsyncHttpResponseHandler responseHandler) {
            this.client = client;
            this.host = host;
            this.request = request;
            this.responseHandler = responseHandler;
        }

        @Override
        public void run() {
            responseHandler.sendStartMessage();
            try {
                responseHandler.sendResponseMessage(client.execute(host, request));
            } catch (IOException e) {
                responseHandler.sendFailureMessage(0, null, null, e);
            } finally {
                responseHandler.sendFinishMessage();
            }
        }
    }
}
