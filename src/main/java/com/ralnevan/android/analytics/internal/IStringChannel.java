package com.ralnevan.android.analytics.internal;

/**
 * A simply string output channel to the server.
 */
public interface IStringChannel extends IAsyncClosable {
    /**
     * Sends one string message. The string will contain a valid json object.
     * @param message JSON string to send.
     * @throws Exception if the string message cannot be sent.
     */
    public abstract void send(String message) throws Exception;

    /**
     * Retry sending failed analytics requests
     */
    void retryFailedRequests();
}
