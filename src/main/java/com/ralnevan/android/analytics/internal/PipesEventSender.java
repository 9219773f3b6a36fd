/*
 * Posts JSON payloads to one fixed path on one host through an AsyncHttpClient that runs on a
 * single-thread executor. Shutting that executor down is what closes the sender: isOpen turns
 * false and later sends are logged and dropped.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.global.android.log.Logger;
import com.ralnevan.ww.android.network.AsyncHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpHost;
import org.apache.http.entity.StringEntity;

public final class PipesEventSender implements EventSender {

  private AsyncHttpClient httpClient = new AsyncHttpClient();
  private ExecutorService executor = Executors.newFixedThreadPool(1);
  private HttpHost host;
  private Context context;

  PipesEventSender(HttpHost hostToUse, Context context) {
    // The client runs on this executor, so shutdown stops the same pool that carries requests; the
    // cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
    httpClient.setThreadPool((ThreadPoolExecutor) executor);
    host = hostToUse;
    httpClient.setBaseUrl(host.toURI());
    this.context = context;
  }

  @Override public final void send(String payloadJson, ResponseHandler handler)
      throws Exception {
    synchronized (this) {
      // A closed sender drops the message and returns normally, so a report after shutdown does
      // not throw.
      if (executor.isShutdown()) {
        Logger.info("NGPipesSender", "Closed. Dropping message:" + payloadJson);
        return;
      }
    }

    StringEntity requestEntity = new StringEntity(payloadJson, "utf-8");

    HttpRequest request = new HttpRequest();
    request.setMethod("POST");
    request.setBody(requestEntity);
    request.setPath("/pipes/r.2/bulk_record_stats");
    request.setHeader("X-Ngpipes-Api", "1.0");
    request.setHeader("If-None-Match", "0");

    httpClient.send(request, handler);
  }

  @Override public final void shutdown() throws Exception {
    synchronized (this) {
      executor.shutdown();
    }
  }

  @Override public final synchronized boolean isOpen() {
    return !executor.isShutdown();
  }
}
