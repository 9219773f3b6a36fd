/*
 * Adds a device identifier and the carrier name to each event JSON. Both are resolved once, in the
 * constructor, from the telephony service, with Wi-Fi as a fallback for the identifier.
 */
package com.v1.ralnevan.android.analytics.internal;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

// Add device related meta data
public class EventDeviceMetaHandler implements IJSONObjectHandler {

    /**
     * Kept when neither a telephony device id nor a Wi-Fi MAC address is available.
     */
    private String deviceId = "DEAD-BEEF";
    private String carrier;

    public EventDeviceMetaHandler(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String devId = tm.getDeviceId();
        if (devId != null) {
            deviceId = devId;
        } else {
            // Without a telephony device id, the MAC address of the current Wi-Fi connection is
            // used if present.
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            if (mac != null) {
                deviceId = mac;
            }
        }

        // An empty operator name counts as unknown, the same as null.
        carrier = "UNKNOWN";        
        String carr = tm.getNetworkOperatorName();
        if (carr != null && carr.length() > 0) {
            carrier = carr;
        }
    }

    @Override
    public void process(JSONObject targetObj) throws JSONException {
        // The same identifier fills both udid keys.
        targetObj.put("udid", deviceId);
        targetObj.put("udid2", deviceId);
        targetObj.put("carr", carrier);
        targetObj.put("pltfmsku", "ANDROID");
    }

}
