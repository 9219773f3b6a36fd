package com.ralnevan.global.android.data.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of objects on the web view's bridge: the values of an object under their names,
 * with the object's type name under "type". A map travels as two lists, its keys and its values
 * in the same order.
 */
public final class PayloadCodec {

    private PayloadCodec() {
    }

    public static void putMapAsLists(Map<String, String> map, Map<String, Object> values, String keysName,
            String valuesName) {
        List<String> keys = new ArrayList<String>();
        List<String> mapValues = new ArrayList<String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            keys.add(entry.getKey());
            mapValues.add(entry.getValue());
        }
        values.put(keysName, keys);
        values.put(valuesName, mapValues);
    }

    public static String toJsonString(String typeName, Map<String, Object> values) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", typeName);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                json.put(entry.getKey(), value == null ? JSONObject.NULL
                        : value instanceof List ? new JSONArray((List<?>) value) : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot encode " + typeName, e);
        }
        return json.toString();
    }

    /** The map that {@link #putMapAsLists} wrote; missing lists give an empty map. */
    public static Map<String, String> readMapFromLists(JSONObject json, String keysName, String valuesName) {
        Map<String, String> map = new HashMap<String, String>();
        JSONArray keys = json.optJSONArray(keysName);
        JSONArray values = json.optJSONArray(valuesName);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length(); i++) {
                map.put(keys.optString(i), values.optString(i));
            }
        }
        return map;
    }
}
