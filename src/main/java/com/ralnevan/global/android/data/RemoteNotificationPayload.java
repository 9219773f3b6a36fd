package com.ralnevan.global.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.codec.PayloadCodec;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Notification PayLoad
 */
@PublicAPI
public class RemoteNotificationPayload implements TunnelTransmittable {

    /**
     * Holds arbitrary string extras, and also "sound" and "badge", which have no fields of their
     * own.
     */
    private Map<String, String> extras;

    /**
     * Notification Message.
     */
    private String message;
    
    /**
     * Notification Collapse Key.
     */
    private String collapseKey;
    
    /**
     * Notification Style
     */
    private String style;
    
    /**
     * Notification Icon Url
     */
    private String iconUrl;

    /**
     * Message, collapse key, style and icon URL stay null until set; extras start empty.
     */
    public RemoteNotificationPayload() {
        extras = new HashMap<String, String>();        
    }
    
    /**
     * getMessage
     * @return String
     */
    public String getMessage() {
        // The message is kept URL-encoded. For example, "a b&c" is stored as "a+b%26c" and decoded
        // here.
        return message == null ? null : URLDecoder.decode(message);
    }
    
    /**
     * setMessage
     * @param message
     */
    public void setMessage(String message) {
        // A null message throws NullPointerException.
        this.message = URLEncoder.encode(message);
    }
    
    /**
     * Gets the sound to be played for the notification.
     * @return The sound to be played for the notification.
     */
    public String getSound() {
        return this.extras.get("sound");
    }
    
    /**
     * Sets the sound to be played for the notification.
     * @param sound The sound to be played for the notification.
     */
    public void setSound(String sound) {
        this.extras.put("sound", sound);
    }
    
    /**
     * Gets the badge number to be displayed for the notification.
     * @return The badge number to be displayed for the notification.
     */
    public int getBadge() {
        // Throws NumberFormatException when no badge has been set.
        return Integer.parseInt(this.extras.get("badge"));
    }
    
    /**
     * Sets the badge number to be displayed for the notification.
     * @param badge The badge number to be displayed for the notification.
     */
    public void setBadge(int badge) {
        this.extras.put("badge", "" + badge);
    }
    
    /**
     * Gets the collapse key associated with the notification.
     * @return The collapse key associated with the notification.
     */
    public String getCollapseKey() {
        return collapseKey;
    }
    
    /**
     * Sets the collapse key associated with the notification.
     * @param collapseKey The collapse key to associate with the notification.
     */
    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }
    
    /**
     * getStyle
     * @return String
     */
    public String getStyle() {
        return style;
    }
    
    /**
     * setStyle
     * @param style
     */
    public void setStyle(String style) {
        this.style = style;
    }
    
    /**
     * getIconUrl
     * @return String
     */
    public String getIconUrl() {
        return iconUrl;
    }
    
    /**
     * setIconUrl
     * @param iconUrl
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    
    /**
     * Gets the list of extras keys associated with the notification.
     * @return the list of extras keys associated with the notification.
     */
    public List<String> getExtrasKeys() {
        // Keys and values come from the same HashMap, so they line up by index only if the map is
        // not changed between the two calls.
        return Collections.list(Collections.enumeration(extras.keySet()));
    }

    /**
     * Gets the list of extras values associated with the notification.
     * @return the list of extras values associated with the notification.
     */
    public List<String> getExtrasValues() {
        return Collections.list(Collections.enumeration(extras.values()));
    }

    /**
     * Adds the extra to the notification.
     * @param key The key of the extra to add.
     * @param value The value of the extra to add.
     */
    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    /**
     * Removes the extra with the given key.
     * @param key The key of the extra to be removed.
     */
    public void removeExtra(String key) {
        extras.remove(key);
    }
    
    /**
     * Gets the map of extras associated with the notification.
     * @return The map of extras associated with the notification.
     */
    public Map<String, String> getExtras() {
        // Returns the live map, so changes to it change this payload.
        return extras;
    }
    
    /**
     * @return JSONObject payload
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // Extras and null fields are left out, so an empty payload serializes as {}.
        if (this.extras != null && this.extras.size() > 0) {
            JSONObject jsonExtras = new JSONObject();
            for (Map.Entry<String, String> e : this.extras.entrySet()) {
                jsonExtras.put(e.getKey(), e.getValue());
            }
            json.put("extras", jsonExtras);
        }
        if (this.message != null) {
            // Written in its stored, URL-encoded form.
            json.put("message", this.message);
        }
        if (this.collapseKey != null) {
            json.put("collapseKey", this.collapseKey);
        }
        if (this.style != null) {
            json.put("style", this.style);
        }
        if (this.iconUrl != null) {
            json.put("iconUrl", this.iconUrl);
        }     
        return json;
    }
    
    /**
     * @param json 
     * @return RemoteNotificationPayload instance
     */
    public static RemoteNotificationPayload fromJSON(JSONObject json)
    {
        // A null argument gives a null payload.
        RemoteNotificationPayload payload = null;
        if (json != null) {
            payload = new RemoteNotificationPayload();
            payload.message = json.optString("message", "");
            // optString yields "" for absent keys, so these fields become "" rather than null.
            payload.setCollapseKey(json.optString("collapseKey"));
            payload.setStyle(json.optString("style"));
            payload.setIconUrl(json.optString("iconUrl"));
            JSONObject extras = json.optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    payload.putExtra(key, extras.optString(key));
                }
            }
        }
        return payload;
    }

    @Override
    public String toJsonStringForTunnel() {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("message", message);
        values.put("collapseKey", collapseKey);
        values.put("style", style);
        values.put("iconUrl", iconUrl);
        // Fixed placeholders are sent here; the real sound and badge travel inside the extras
        // lists.
        values.put("badge", -1);
        values.put("sound", null);
        PayloadCodec.putMapAsLists(extras, values, "extraKeys", "extraValues");
        return PayloadCodec.toJsonString("RemoteNotificationPayload", values);
    }
    
    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject json) {
        // Absent keys become "". The message is taken as already encoded, matching what
        // toJsonStringForTunnel sends.
        message = json.optString("message");
        collapseKey = json.optString("collapseKey");
        style = json.optString("style");
        iconUrl = json.optString("iconUrl");
        // Replaces the whole extras map, dropping any sound, badge or other extras set before.
        extras = PayloadCodec.readMapFromLists(json, "extraKeys", "extraValues");
    }    

}
