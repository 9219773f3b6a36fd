/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. getAuthorizationHeader empties
 * both parameter lists, lets addAuthenticationHeader fill them, and joins the header list into one
 * string. addAuthenticationHeader percent-encodes the request parameters, appends the oauth_
 * fields, signs the sorted combination through getBaseString and getSignature, and adds the
 * signature to both lists. The finished header is cached in headerString until resetSettings
 * clears it.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.Crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * OAuth class to generate OAuth Header data.
 * 
 *
 */

public class OAuth {

    public static final String URLENCODE = "UTF-8";

    public static final String m_oauth_consumer_key = "oauth_consumer_key";
    public static final String m_oauth_nonce = "oauth_nonce";
    public static final String m_oauth_signature = "oauth_signature";
    public static final String m_oauth_signature_method = "oauth_signature_method";
    public static final String m_oauth_timestamp = "oauth_timestamp";
    public static final String m_oauth_token = "oauth_token";
    public static final String m_oauth_version = "oauth_version";

    private Credentials credentials;

    /**
     * Holds the last built header; while it is non-null, getAuthorizationHeader returns it
     * unchanged whatever method, URL or parameters are passed.
     */
    private String headerString;
    

    // separate lists so the header params can be output on their own
    private ArrayList<Pair<String, String>> mParams;

    /**
     * Holds only the oauth_ fields and the signature, in insertion order, which is the order they
     * appear in the header.
     */
    private ArrayList<Pair<String, String>> hParams;

    public OAuth(Credentials cred) {
        setmParams(new ArrayList<Pair<String, String>>());
        hParams = new ArrayList<Pair<String, String>>();
        setCredentials(cred);
        headerString = null;
    }

    private void setCredentials(Credentials cred) {
        credentials = cred;
    }

    public void resetSettings() {
        headerString = null;
        setmParams(new ArrayList<Pair<String, String>>());
        hParams = new ArrayList<Pair<String, String>>();
    }

    public String getAuthorizationHeader(String method, String url, ArrayList<Pair<String, String>> params) {
        if (headerString == null) {
            // Starts both lists empty so no pair from an earlier build is signed or output twice.
            resetSettings();
            addAuthenticationHeader(method, url, params);
            headerString = "OAuth ";

            int index = 0;
            try {
                for (Pair<String, String> pair : hParams) {
                    String key = pair.getKey();

                    if (index != 0)
                        headerString += ",";

                    // The other values were URL-encoded when added, so only the signature, stored
                    // raw for signing, is encoded here: a signature "ab+c=" is written as
                    // "ab%2Bc%3D".
                    headerString += key + "=\"" + (m_oauth_signature.equals(key) ? URLEncoder.encode(pair.getValue(), URLENCODE) : pair.getValue()) + "\"";
                    index++;
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, the header would be left partly built.
                e.printStackTrace();
            }
        }
        return headerString;
    }

    private void addAuthenticationHeader(String method, String url, ArrayList<Pair<String, String>> params) {
        try {
            for (Pair<String, String> pair : params) {
                String key = pair.getKey();
                String value = pair.getValue();
                // Request parameters go into the signing list only, never into the header list.
                getmParams().add(new Pair<String, String>(percentEncode(key), percentEncode(value)));
            }
            
            hParams.add(new Pair<String, String>(m_oauth_consumer_key, URLEncoder.encode(getCredentials().getConsumerKey(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_nonce, URLEncoder.encode(getNonce(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_signature_method, URLEncoder.encode("HMAC-SHA1", URLENCODE)));
            
            // Whole seconds since the epoch, truncated: 5,999 ms gives "5".
            String timestamp = Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS));
            hParams.add(new Pair<String, String>(m_oauth_timestamp, URLEncoder.encode(timestamp, URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_token, URLEncoder.encode(getCredentials().getOAuthToken(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_version, URLEncoder.encode("1.0", URLENCODE)));
            
            // Both lists share the same Pair objects; the oauth_ fields must be in mParams before
            // the base string is built because they are signed too.
            for (Pair<String, String> h: hParams) {
                getmParams().add(h);
            }
            
            
            String baseString = getBaseString(method, url, getmParams());
            // The signature covers everything added so far, so it is added last and is not part of
            // the text it signs.
            Pair<String, String> signature = new Pair<String, String>(m_oauth_signature, getSignature(baseString));

            getmParams().add(signature);
            hParams.add(signature);
        }
        catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        }
    }

    private static String percentEncode(String s) throws UnsupportedEncodingException {
        // Turns URLEncoder's form encoding into percent-encoding: "a b*~" becomes "a+b*%7E" and
        // then "a%20b%2A~".
        return URLEncoder.encode(s, URLENCODE).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private String getBaseString(String method, String url, ArrayList<Pair<String, String>> params) {
        String queryStrings = "";

        Comparator<Pair<String, String>> comparator = new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                // Orders by key, then value, joined with a space: ("a","b") sorts before
                // ("a","c").
                return (lhs.getKey()+" "+lhs.getValue()).compareTo(rhs.getKey()+" "+rhs.getValue());
            }
        };
        // Sorts the passed list in place, so mParams itself is left in sorted order.
        Collections.sort(params, comparator);
        
        int index = 0;
        for (Pair<String, String> pair : params) {

            if (index != 0) {
                queryStrings += "&";
            }

            String key = pair.getKey();
            queryStrings += key + "=" + pair.getValue();
            index++;
        }

        String baseString = "";
        try {
            baseString = URLEncoder.encode(method, URLENCODE) + "&";
            baseString += URLEncoder.encode(url, URLENCODE) + "&";
            baseString += URLEncoder.encode(queryStrings, URLENCODE);
        }
        catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        }

        return baseString;
    }

    public String getSignature(String baseString) {
        // The two secrets are joined with "&" as they are, without encoding.
        String key = getCredentials().getConsumerSecret() + "&" + getCredentials().getOAuthTokenSecret();

        return Crypt.hmacSHA1(key, baseString);
    }

    private String getNonce() {
        // Six characters, each drawn independently from the characters string with SecureRandom.
        int RandomNum = 6;
        String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz";
        StringBuffer s = new StringBuffer(RandomNum);
        SecureRandom rnd = new SecureRandom();

        for (int i = 0; i < RandomNum; i++)
            s.append(characters.charAt(rnd.nextInt(characters.length())));
        String result = new String(s);
        return result;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public ArrayList<Pair<String, String>> getmParams() {
        return mParams;
    }

    public void setmParams(ArrayList<Pair<String, String>> mParams) {
        this.mParams = mParams;
    }
}
