/*
 * Stamps every outgoing event JSON with app metadata captured at construction: API version 5, the
 * ndk version, app id, app version and region id.
 */
package com.v1.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAppMetaDataHandler implements IJSONObjectHandler {
    
    private String regionId;
    private String appId;
    private String appVersion;
    private String ndkVersion;

    public EventAppMetaDataHandler(String regionId, String appId, String appVersion, String ndkVersion) {
        this.regionId = regionId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.ndkVersion = ndkVersion;
    }
    
    public void process(JSONObject targetObj) throws JSONException {
        // put replaces any existing value under these keys, so earlier values are overwritten.
        targetObj.put("apiver", 5);
        targetObj.put("pver", ndkVersion);
        targetObj.put("asku", appId);
        targetObj.put("arel", appVersion);
        targetObj.put("srvc", regionId);
    }

}
