/*
 * Rewrites the listed top-level properties of an event JSON in place, leaving only upper-case
 * letters and digits.
 */
package com.v1.ralnevan.android.analytics.internal;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPropertyNormalizerHandler implements IJSONObjectHandler {

    final Set<String> keysToNormalize = new HashSet<String>();

    public EventPropertyNormalizerHandler() {
        keysToNormalize.add("afam");
        keysToNormalize.add("asku");
        keysToNormalize.add("srcty");
        keysToNormalize.add("evcl");
        keysToNormalize.add("evid");
        keysToNormalize.add("pltfmsku");
        keysToNormalize.add("carr");
        keysToNormalize.add("srv");
    }

    public void process(JSONObject targetObj) throws JSONException {
        for (String key : keysToNormalize) {
            // Keys absent from the event are skipped, not added.
            if (targetObj.has(key)) {
                targetObj.put(key, normalizeString(targetObj.getString(key)));
            }
        }
    }

    /**
     * Upper-cases in the US locale, then strips runs of non-word characters and underscores; for
     * example "t-mobile_us" becomes "T-MOBILE_US", then "TMOBILEUS".
     */
    static String normalizeString(String input) {
        return input.toUpperCase(Locale.US).replaceAll("[\\W_]+", "");
    }

}
