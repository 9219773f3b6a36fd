/*
 * Sends a JSON string as a UTF-8 encoded HTTP body labelled application/json.
 */
package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class JsonEntity extends StringEntity
{
    public JsonEntity(String pjson) throws UnsupportedEncodingException
    {
        super(pjson, "UTF-8");
        // Replaces the content-type header that the superclass constructor created; the new value
        // names no charset even though the bytes are UTF-8.
        contentType = new BasicHeader("content-type", "application/json");
    }
}
