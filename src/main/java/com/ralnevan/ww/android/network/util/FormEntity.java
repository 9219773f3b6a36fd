/*
 * Collects form fields as name/value strings and converts them into a UTF-8 URL-encoded request
 * body for Apache HttpClient.
 */
package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FormEntity
{    
    /**
     * Keyed by field name, so setting the same name twice keeps only the last value.
     * ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    private ConcurrentHashMap<String, String> items;
    
    public FormEntity()
    {
        items = new ConcurrentHashMap<String, String>();
    }
    
    public void setField(String key, String value)
    {
        items.put(key, value);
    }
    
    public UrlEncodedFormEntity toUrlEncodedFormEntity()
            throws UnsupportedEncodingException
    {
        UrlEncodedFormEntity entity;
        ArrayList<BasicNameValuePair> nameValuePairs;
        
        nameValuePairs = new ArrayList<BasicNameValuePair>();
        // Map iteration order is unspecified, so fields appear in the body in no guaranteed order,
        // not in the order they were set.
        for (Map.Entry<String, String> entry : items.entrySet())
        {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
                    entry.getValue()));
        }
        entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        return (entity);
    }
}
