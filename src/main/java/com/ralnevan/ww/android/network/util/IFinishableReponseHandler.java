package com.ralnevan.ww.android.network.util;

/**
 * A response handler that wants to know when its request has finished, whatever the outcome.
 */
public interface IFinishableReponseHandler {
    void onFinish();
}
