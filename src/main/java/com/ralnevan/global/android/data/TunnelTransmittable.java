package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * An object that travels through the web view's bridge ("tunnel") as JSON, both ways.
 */
public interface TunnelTransmittable {

    String toJsonStringForTunnel();

    void updateWithJsonObjectFromTunnel(JSONObject json);
}
