/*
 * Rejects a JSON object that holds an array anywhere, a string value longer than 1024 chars, or
 * more than 2048 UTF-8 bytes in total, checking nested objects by recursion before the total.
 */
package com.ralnevan.android.analytics.internal;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayloadSizeValidator implements EventProcessor {
  final int maxTotalBytes = 2048;
  final int maxValueLength = 1024;

  @SuppressWarnings("unchecked") @Override public final void validate(JSONObject object)
      throws Exception {
    Iterator<String> it = object.keys();
    while (it.hasNext()) {
      String key = it.next();
      Object val = object.get(key);
      if (val instanceof String) {
        // This counts chars, not bytes: a 1000-char string of three-byte characters passes here
        // but is 3000 bytes, so the total check below rejects it.
        if (((String) val).length() > maxValueLength) {
          throw new Exception("Value of:" + key + " larger than " + maxValueLength);
        }
      } else if (val instanceof JSONObject) {
        validate((JSONObject) val);
      } else if (val instanceof JSONArray) {
        throw new Exception("Arrays are not allowed ");
      }
    }
    String jsonString = object.toString();

    if (jsonString.getBytes("UTF8").length > maxTotalBytes) {
      throw new Exception("Object is ('" + jsonString.substring(0, 20) +
          " ... ') is bigger than " + maxTotalBytes + " bytes");
    }
  }
}
