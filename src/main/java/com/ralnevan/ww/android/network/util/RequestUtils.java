package com.ralnevan.ww.android.network.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Headers that the SDK's requests share.
 */
public final class RequestUtils {

    private RequestUtils() {
    }

    /** The language that answers should be in, as the clients send it (Accept-Language). */
    public static Map<String, String> createCommonHeaders(Context context, String appKey) {
        Map<String, String> headers = new HashMap<String, String>();
        String language = Locale.getDefault().getLanguage();
        headers.put("Accept-Language", language.length() == 0 ? "en" : language);
        return headers;
    }
}
