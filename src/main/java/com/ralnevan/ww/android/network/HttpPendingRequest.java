package com.ralnevan.ww.android.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where a call that sends several requests collects their answers until all have arrived, under
 * the call's id.
 */
public final class HttpPendingRequest {

    private static final Map<UUID, Object> pending = new ConcurrentHashMap<UUID, Object>();

    private HttpPendingRequest() {
    }

    public static Map<UUID, Object> getCallbackPendingRequest() {
        return pending;
    }
}
