package com.ralnevan.ww.android.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevan.global.android.util.MLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link RalnevanHttpClient}. Receives response body as a String.
 */
public class AsyncHttpResponseHandler {

  private static final String TAG = "AsyncHttpResponseHandler";
  private static final int SUCCESS_MESSAGE = 0;
  private static final int FAILURE_MESSAGE = 1;
  private static final int START_MESSAGE = 2;
  private static final int FINISH_MESSAGE = 3;

  private final boolean logNetworkData = false;

  private Handler handler;

  /**
   * Creates new AsyncHttpResponseHandler. A Handler is created only if the
   * current thread has a Looper.
   */
  public AsyncHttpResponseHandler() {
    // The Handler binds to this thread's Looper, so callbacks run on the thread that built this
    // object. Without a Looper, messages are handled inline on the sending thread.
    if (Looper.myLooper() != null) {
      handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          AsyncHttpResponseHandler.this.handleMessage(msg);
        }

      };
    }
  }

  /**
   * @return The Handler this object uses to handle the responses.
   */
  public Handler getHandler() {
    return handler;
  }

  /**
   * Fired when the request is started, override to handle in your own code
   */
  public void onStart() {
    // To be overridden by the implementation.
  }

  /**
   * Fired when the request is finished (successfully or not).
   */

  public void onFinish() {
    // To be overridden by the implementation.
  }

  /**
   * Fired when a success response has been received successfully from the
   * server.
   * 
   * @param content Content of the response
   */
  public void onSuccess(String content) {
    MLog.e(TAG, "Empty onSuccess!");
    // To be overridden by the implementation.
  }

  /**
   * Fired when a failure response is received, based on an HTTP error from the
   * server.
   * 
   * @param error The underlying cause of the failure
   */
  public void onFailure(Throwable error) {
    MLog.e(TAG, "Empty onFailure!");
    // To be overridden by the implementation.
  }

  /**
   * Fired when a failure response has been received based on an HTTP error from
   * the server.
   * 
   * @param error Throwable returned by the request
   * @param content the response body, if any
   */
  public void onFailure(Throwable error, String content) {
    // To be overridden by the implementation.
    onFailure(error);
  }

  /**
   * Fired when a failure response has been received based on an HTTP error from
   * the server.
   * 
   * @param error The underlying cause of the failure
   * @param content The response body, if any
   * @param request The HttpRequest that failed to be sent
   */
  public void onFailure(Throwable error, String content, HttpRequest request) {
    // To be overridden by the implementation.
    onFailure(error, content);
  }

  /**
   * Constructs a SuccessMessage and sends it to the MessageQueue.
   */
  protected void sendSuccessMessage(String responseBody) {
    // The body may be null here, because the response can have no entity.
    sendMessage(obtainMessage(SUCCESS_MESSAGE, responseBody));
  }

  /**
   * Constructs a FailureMessage and sends it to the MessageQueue
   */
  protected void sendFailureMessage(Throwable e, String responseBody, HttpRequest request) {
    // The array order (Throwable, body, request) must match the indices that handleMessage
    // unpacks.
    sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {e, responseBody, request}));
  }

  /**
   * Constructs a StartMessage and sends it to the MessageQueue
   */
  protected void sendStartMessage() {
    sendMessage(obtainMessage(START_MESSAGE, null));
  }

  /**
   * Constructs a FinishMessage and sends it to the MessageQueue
   */
  protected void sendFinishMessage() {
    sendMessage(obtainMessage(FINISH_MESSAGE, null));
  }

  /**
   * Passes a successful response on to onSuccess(String).
   * 
   * @param content Content of the request
   */
  private void handleSuccessMessage(String content) {
    onSuccess(content);
  }

  /**
   * Passes a failure response on to onFailure(Throwable, String, HttpRequest).
   * 
   * @param e The underlying cause of the failure
   * @param responseBody The response body, if any
   * @param request The HttpRequest that failed to be sent
   */
  private void handleFailureMessage(Throwable e, String responseBody,
      HttpRequest request) {
    onFailure(e, responseBody, request);
  }

  /**
   * Processes the Messages sent via sendXXXMessage()
   * 
   * @param msg The message object to be handled.
   */
  protected void handleMessage(Message msg) {
    try {
      // Unknown message codes fall through without a callback.
      switch (msg.what) {
      case SUCCESS_MESSAGE:
        handleSuccessMessage((String)msg.obj);
        break;
      case FAILURE_MESSAGE:
        // The layout is fixed by sendFailureMessage: [0] Throwable, [1] body or null, [2] request
        // or null.
        Object[] repsonse = (Object[])msg.obj;
        handleFailureMessage((Throwable)repsonse[0], (String)repsonse[1],
            (HttpRequest)repsonse[2]);
        break;
      case START_MESSAGE:
        onStart();
        break;
      case FINISH_MESSAGE:
        onFinish();
        break;
      }
    } catch (RuntimeException e) {
      // The exception is logged and then rethrown, so callback errors still propagate to the
      // caller or Looper.
      MLog.e(TAG, "Exception thrown while handling HTTP response: ", e);
      throw e;
    }
  }

  /**
   * Sends the message through the handler, or handles it directly if there is
   * no handler.
   * 
   * @param msg The message to send
   */
  protected void sendMessage(Message msg) {
    // With a handler, the message is queued and the callback runs later on the Looper thread.
    // Otherwise it runs now, on the caller's thread.
    if (handler != null) {
      try {
        MLog.d(TAG, "Send message using handler: " + msg.what);
        handler.sendMessage(msg);
      } catch (RuntimeException e) {
        MLog.e(TAG, "Exception thrown while handling HTTP response: ", e);
        throw e;
      }
    } else {
      MLog.d(TAG, "Handle message: " + msg.what);
      handleMessage(msg);
    }
  }

  /**
   * Helper method to create Message instance from handler
   * 
   * @param responseMessage constant to identify the message
   * @param response the object to pass in the message
   * @return The newly created Message instance
   */
  protected Message obtainMessage(int responseMessage, Object response) {
    Message msg = null;
    if (handler != null) {
      // Pooled messages from the Handler carry it as their target. A bare Message has no target,
      // so it is only ever passed straight to handleMessage.
      msg = handler.obtainMessage(responseMessage, response);
    } else {
      msg = new Message();
      msg.what = responseMessage;
      msg.obj = response;
    }
    return msg;
  }

  /**
   * Reads the HTTP response and sends a success or failure message for it.
   * 
   * @param response the current HTTP response
   */
  void sendResponseMessage(HttpResponse response) {
    StatusLine status = response.getStatusLine();
    String responseBody = null;
    try {
      HttpEntity entity = null;
      HttpEntity temp = response.getEntity();
      if (temp != null) {
        // The entity is buffered in memory so its content can be read in full by toString.
        entity = new BufferedHttpEntity(temp);
      }
      responseBody = entity != null ? EntityUtils.toString(entity) : null;
      // Any status of 300 or more counts as a failure, redirects included. For example, a 404
      // gives HttpResponseException(404, reason), and the body is still delivered.
      if (status.getStatusCode() >= 300) {
        MLog.e(TAG, "HTTP status indicated error: " + status.getStatusCode());
        sendFailureMessage(
            new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
            responseBody, null);
      } else {
        MLog.d(TAG, "Sending success message: ");
        sendSuccessMessage(responseBody);
      }
    } catch (IOException e) {
      // A read failure carries no body and no request, so onFailure receives null for both.
      MLog.e(TAG, "Exception thrown while sending response message: ", e);
      sendFailureMessage(e, null, null);
    }
  }

}
