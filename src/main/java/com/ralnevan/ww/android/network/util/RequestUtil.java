/*
 * Static helpers for building and inspecting requests: appending query parameters to a URL,
 * joining keys with commas, reading an entity body into a string for logging, and building app
 * Credentials through CredentialsFactory. None of them keep state.
 */
package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.util.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestUtil
{
    private final static String TAG = "RequestUtil";

    public static String constructUrlWithGetParams(String baseUrl,
            HashMap<String, String> getParams)
    {
        // A null map returns the URL unchanged.
        if (getParams != null)
        {
            String ret = baseUrl;
            String delimiter;

            delimiter = "?";

            if (baseUrl.contains("?"))
                delimiter = "&";
            
            for (String iter : getParams.keySet())
            {
                ret += delimiter + iter + "=" + getParams.get(iter);
                delimiter = "&";
            }

            baseUrl = ret;
        }
        return baseUrl;
    }
    
    /**
     * Joins only the keys, in the map's iteration order; an empty map gives "".
     */
    public static String concatKeysWithCommas(Map<String, String> params)
    {
        String ret = "";
        boolean needsComma = false;

        /* Concatenate the keys */
        for (String iter : params.keySet())
        {
            ret += (needsComma ? "," : "");
            ret += iter;
            needsComma = true;
        }

        return ret;
    }

    /**
     * Same joining for a list, keeping its order: [a, b] gives "a,b".
     */
    public static String concatKeysWithCommas(List<String> params)
    {
        String ret = "";
        boolean needsComma = false;

        for (String iter : params)
        {
            ret += (needsComma ? "," : "");
            ret += iter;
            needsComma = true;
        }

        return ret;
    }

    public static String entityAsStringForDebugging(HttpEntity entity)
    {
        String body = "";
        
        // A non-repeatable entity's content can be read only once, so it is left unread and a
        // placeholder is returned instead.
        if (null != entity && !entity.isRepeatable())
        {
            body = "<Could not be inspected - unrepeatable>";
        }
        else if (null != entity)
        {
            try
            {
                // Decodes with the platform default charset. readLine drops line breaks, so the
                // lines are joined into one string.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        entity.getContent()));
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                {
                    body += inputLine;
                }
                in.close();
            }
            catch (IllegalStateException e)
            {
                // Each failure is logged, and the text read so far is returned.
                MLog.e(TAG, "Error extracting string entity: ", e);
            }
            catch (IOException e)
            {
                MLog.e(TAG, "Error extracting string entity: ", e);
            }
            catch (Throwable t)
            {
                MLog.e(TAG, "Error extracting string entity: ", t);
            }
        }

        // A null entity gives "".
        return body;
    }

    /** The credentials for the app; {@link CredentialsFactory#create(Credentials, String)}. */
    public static Credentials buildCredentials(Credentials configuration, String appKey)
    {
        return CredentialsFactory.create(configuration, appKey);
    }
}
