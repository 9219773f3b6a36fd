package com.ralnevan.ww.android.network;

/**
 * {@link RalnevanJsonHttpResponseHandler} under the name that the bank code uses.
 */
public abstract class JsonResponseHandler extends RalnevanJsonHttpResponseHandler {

    public JsonResponseHandler() {
        super();
    }
}
