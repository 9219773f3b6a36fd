package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;

/**
 * {@link StringBody} under the name that the debit code uses.
 */
public class StringRequestBody extends StringBody {

    public StringRequestBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
