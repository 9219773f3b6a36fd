package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A UTF-8 text body, as the credit transaction sends its JSON.
 */
public class StringBody extends StringEntity {

    public StringBody(String text) throws UnsupportedEncodingException {
        super(text, "UTF-8");
    }
}
