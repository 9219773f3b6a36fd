package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.lang.Error;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON handler whose callbacks all have a default: an object answer goes to
 * {@link #onObjectResponse}, an array answer to {@link #onArrayResponse}, an error to
 * {@link #onErrorResponse} and a failure to {@link #onRequestFailure}, which ends in
 * onErrorResponse too. Callers override what they need.
 */
public class ResponseHandler extends RalnevanJsonHttpResponseHandler {

    public ResponseHandler() {
        super();
    }

    @Override
    public void onSuccess(JSONObject response) {
        onObjectResponse(response);
    }

    @Override
    public void onSuccess(JSONArray response) {
        onArrayResponse(response);
    }

    @Override
    public void onError(Error error, JSONObject response) {
        onErrorResponse(error, response);
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        onRequestFailure(error, responseBody);
    }

    public void onObjectResponse(JSONObject response) {
        super.onSuccess(response);
    }

    public void onArrayResponse(JSONArray response) {
        super.onSuccess(response);
    }

    public void onErrorResponse(Error error, JSONObject response) {
    }

    public void onRequestFailure(Throwable error, String responseBody) {
        super.onFailure(error, responseBody);
    }
}
