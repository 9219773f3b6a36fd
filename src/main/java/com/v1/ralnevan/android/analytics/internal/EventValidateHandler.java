/*
 * Rejects event JSON that breaks the size rules by throwing, which stops the report before it is
 * sent. It walks every key, recursing into nested objects and checking strings and arrays. Then it
 * checks the encoded size of the whole object.
 */
package com.v1.ralnevan.android.analytics.internal;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventValidateHandler implements IJSONObjectHandler {

    final int totalObjectSizeLimit = 2048;
    final int valueSizeLimit = 1024;

    @Override
    public void process(JSONObject target) throws Exception {
        for (Iterator<String> iter = target.keys(); iter.hasNext();) {
            String key = iter.next();
            Object value = target.get(key);
            processKeysValue(key, value);
        }
        // Total size is counted in UTF-8 bytes of the compact JSON, so non-ASCII text weighs more
        // than its character count. Nested objects are held to the same 2048-byte limit.
        final String objectAsString = target.toString();
        int utf8length = (objectAsString.getBytes("UTF8")).length;
        if (utf8length > totalObjectSizeLimit) {
            throw new Exception("Object is ('" + objectAsString.substring(0, 20) + " ... ') is bigger than "
                    + totalObjectSizeLimit + " bytes");
        }
    }

    Object processKeysValue(String key, Object value) throws Exception {
        if (value instanceof String) {
            // String length here counts chars, not bytes, against the 1024 limit.
            int length = ((String) value).length();
            if (length > valueSizeLimit)
                throw new Exception("Value of:" + key + " larger than " + valueSizeLimit);
        } else if (value instanceof JSONObject) {
            process((JSONObject) value);
        } else if (value instanceof JSONArray) {
            // An array at any depth fails validation.
            throw new Exception("Arrays are not allowed ");
        }
        return value;
    }

}
