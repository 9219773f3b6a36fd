/*
 * Writes device identity fields onto outgoing event JSON. The constructor resolves the values
 * once. The device ID comes from the telephony device ID, then the Wi-Fi MAC address, then a fixed
 * default. The carrier is the network operator name, or "UNKNOWN" when that is null or empty.
 * process writes these cached values plus a constant platform tag, so every event handled by one
 * instance carries the same values.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies device-meta data to the json object.
 */
public class EventDeviceMetaHandler implements IJSONObjectHandler {
    /**
     * Kept only when both the telephony and the Wi-Fi lookups return null.
     */
    private String deviceId = "DEAD-BEEF";
    private String carrier;

    /**
     * Initializes the handler with the supplied context.
     * @param context needed to access the telephony and wifi services
     */
    public EventDeviceMetaHandler(Context context) {
        TelephonyManager tm =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyId = tm.getDeviceId();
        if (telephonyId != null) {
            deviceId = telephonyId;
        } else {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            String wifiId = wm.getConnectionInfo().getMacAddress();
            if (wifiId != null) {
                deviceId = wifiId;
            }
        }

        carrier = "UNKNOWN";
        String carrierName = tm.getNetworkOperatorName();
        if (carrierName != null && carrierName.length() > 0) {
            carrier = carrierName;
        }
    }

    @Override
    public void process(JSONObject json) throws JSONException {
        // The same resolved ID is written under both keys.
        json.put("udid", deviceId);
        json.put("udid2", deviceId);
        json.put("carr", carrier);
        json.put("pltfmsku", "ANDROID");
    }
}
