package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.util.IFinishableReponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Used to intercept and handle the responses from JSON requests made using
 * {@link RalnevanHttpClient}. Receives response body as a JSON object.
 */
public abstract class RalnevanJsonHttpResponseHandler extends AsyncHttpResponseHandler {

  public static final String TAG = "RalnevanJsonHttpResponseHandler";

  /**
   * This is separate from the Handler in the superclass. It is used only to forward onFinish.
   */
  private Object handler;

  public RalnevanJsonHttpResponseHandler(Object handler) {
    this.handler = handler;
  }

  /**
   * With no handler object, onFinish forwards nothing.
   */
  public RalnevanJsonHttpResponseHandler() {
    super();
  }

  /**
   * If the server returns a success response, then this method converts the body response into
   * JSON. If the response body is a JSON object, then it calls the onSuccess(JSONObject) method
   * with the JSON object. If there is an error in the response, then this method calls the
   * abstract onError(Error, JSONObject) method with an appropriate Error. If the response is a
   * JSON array, then it calls the onSuccess(JSONArray) method with a JSON array. If it cannot parse
   * the response body to JSON, then it passes the raw response body to this class's
   * onFailure(Throwable, String) method.
   * 
   * @param responseBody The raw server response body as a String.
   */
  @Override
  public void onSuccess(String responseBody) {
    MLog.d(TAG, "onSuccess");
    try {
      // Only a JSON object or array reaches a callback. Other top-level values get none.
      Object jsonResponse = parseResponse(responseBody);
      if (jsonResponse instanceof JSONObject) {
        JSONObject response = (JSONObject)jsonResponse;
        // An error flag in the body wins over onSuccess even when the HTTP status was below 300.
        if (isError(response)) {
          int code;
          String message;
          // Two error shapes are read: {"error": code, "error_msg": text}, or {"Error": {"Code":
          // "42", "Message": text}}. In the second, Code is a string parsed to an int.
          if (response.has("error")) {
            code = response.optInt("error");
            message = response.getString("error_msg");
            onError(new Error(code, message), response);
          } else if (response.has("Error")) {
            JSONObject errorObj = response.getJSONObject("Error");
            code = Integer.parseInt(errorObj.getString("Code"));
            message = errorObj.getString("Message");
            onError(new Error(code, message), response);
          } else {
            // This covers "success": false with no error fields. The code is 0 and the message is
            // the whole response text.
            onError(new Error(code = 0, message = response.toString()), response);
          }
        } else {
          onSuccess(((JSONObject)jsonResponse));
        }
      } else if (jsonResponse instanceof JSONArray) {
        onSuccess(((JSONArray)jsonResponse));
      }
    } catch (JSONException e) {
      MLog.e(TAG,
          "fail to parse the response to JSON Object from the server response: "
              + responseBody);
      // Parse failures go to the two-argument onFailure, which in this class ends in onError.
      onFailure(e, responseBody);
    }
  }

  /**
   * Called when a JSON object has been received. This method should be overridden by the
   * implementation.
   * 
   * @param response A JSON object
   */
  public void onSuccess(JSONObject response) {
    // By default an object is treated as invalid data. Subclasses that expect objects override
    // this.
    MLog.e(TAG, "onSuccess - got unexpected object.");
    onError(new Error(ErrorMap.INVALID_DATA,
        new RuntimeException("Unexpectedly received an object response")), response);
  }

  /**
   * Called when a JSON array has been received. This method should be overridden by the
   * implementation.
   * 
   * @param response A JSON array
   */
  public void onSuccess(JSONArray response) {
    MLog.e(TAG, "onSuccess - got unexpected array.");
    try {
      // The array is wrapped under the key "array", because onError takes only an object.
      onError(new Error(ErrorMap.INVALID_DATA,
          new RuntimeException("Unexpectedly received an object response")), new JSONObject().put(
          "array", response));
    } catch (JSONException e) {
      onError(new Error(ErrorMap.INVALID_DATA,
          new RuntimeException("Unexpectedly received an object response")), new JSONObject());
    }
  }

  /**
   * Called when a failure response is received. This method converts the string body into a JSON
   * object, and calls the onError(Error, JSONObject) method. If it cannot parse the response body
   * to JSON, then it passes the parse error to this class's onError(Error, JSONObject) method.
   * 
   * @param error Throwable describing the possible cause of the failure
   * @param responseBody A string representation of the server response body
   */
  @Override
  public void onFailure(Throwable error, String responseBody) {
    MLog.e(TAG, "onFailure called with responseBody: " + responseBody, error);

    // A null body means nothing was read from the server. This is reported as NETWORK_UNAVAILABLE.
    if (responseBody == null) {
      onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error), new JSONObject());
    } else {
      try {
        Object jsonResponse = parseResponse(responseBody);
        if (jsonResponse instanceof JSONObject) {
          JSONObject response = (JSONObject)jsonResponse;
          // The code is 0 and the message is the raw body. The parsed object is passed along when
          // there is one.
          onError(new Error(0, responseBody, error), response);
        } else {
          onError(new Error(0, responseBody, error), new JSONObject());
        }
      } catch (JSONException e1) {
        MLog.e(TAG,
            "fail to parse the response to JSON Object from the server response: " + responseBody);
        onError(new Error(0, e1.getMessage(), e1), new JSONObject());
      }
    }
  }

  /**
   * Called when a request finished, regardless of the result of the request.
   */
  @Override
  public void onFinish() {
    // The handler object is notified only if it implements IFinishableReponseHandler.
    if (handler instanceof IFinishableReponseHandler) {
      ((IFinishableReponseHandler)handler).onFinish();
    }
  }

  /**
   * Called when the request fails or the response indicates an error. This method should be
   * overridden by the implementation.
   * 
   * @param error Error object describing the type of error that occurred
   * @param response A JSON object
   */
  public abstract void onError(Error error, JSONObject response);

  /**
   * Checks whether the JSON response contains an error.
   * 
   * @param response A JSON object
   * @return <code>true</code> if the response contains an error, <code>false</code> otherwise.
   */
  private boolean isError(JSONObject response) {
    // Precedence is "success", then "error", then "Error". A value that cannot be read as a
    // boolean counts as no error.
    boolean isError = false; // Assume that the response doesn't have any error
    try {
      if (response.has("success")) {
        isError = (response.getBoolean("success") == false);
      } else if (response.has("error")) {
        isError = response.opt("error") instanceof Number || response.getBoolean("error");
      } else if (response.has("Error")) {
        isError = true; // An Error object indicates an error
      }
    } catch (JSONException e) {
    }
    return isError;
  }

  /**
   * Subclasses may override parsing. A blank body makes nextValue throw JSONException.
   */
  protected Object parseResponse(String responseBody) throws JSONException {
    return new JSONTokener(responseBody).nextValue();
  }
}
