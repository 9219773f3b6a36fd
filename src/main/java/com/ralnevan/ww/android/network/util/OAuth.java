/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1, using the Credentials' consumer
 * key and secret and token and token secret. getAuthorizationHeader first clears both lists.
 * addAuthenticationHeader then percent-encodes the request parameters into mParams, puts the
 * oauth_* fields in hParams and copies them into mParams too. It sorts mParams into the signature
 * base string, signs it and appends the signature to both lists. The header is formatted from
 * hParams alone and cached in headerString, so it is built once until resetSettings clears it;
 * nonce and timestamp are made per call unless pinned through the package-private setters, which
 * resetSettings leaves untouched.
 */
package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class OAuth
{
    public static final String m_oauth_consumer_key = "oauth_consumer_key";

    private Credentials credentials;

    /**
     * Every signed parameter: the encoded request parameters, then the oauth_* fields and finally
     * the signature. getBaseString sorts this list in place.
     */
    private ArrayList<Pair<String, String>> mParams;

    /**
     * Only the oauth_* fields sent in the header, in the order added, with the signature last.
     */
    private ArrayList<Pair<String, String>> hParams;

    /**
     * Pinned nonce from setNonce; while it is null, getNonce makes a fresh random one on each
     * call.
     */
    private String nonce;

    /**
     * Pinned timestamp from setTimestamp; while it is null, getTimestamp reads the clock on each
     * call.
     */
    private String timestamp;

    /**
     * Cached header text; null means the next getAuthorizationHeader call builds it.
     */
    private String headerString;

    public static final String URLENCODE = "UTF-8";

    // oauth header fields
    // oauth_timestamp
    // oauth_consumer_key
    // oauth_nonce
    // oauth_signature_method
    // oauth_version
    // oauth_token
    // oauth_signature

    public static final String m_oauth_token = "oauth_token";

    public static final String m_oauth_timestamp = "oauth_timestamp";

    public static final String m_oauth_nonce = "oauth_nonce";

    public static final String m_oauth_version = "oauth_version";

    public static final String m_oauth_signature_method = "oauth_signature_method";

    public static final String m_oauth_signature = "oauth_signature";

    public OAuth(Credentials cred)
    {
        setmParams(new ArrayList<Pair<String, String>>());
        hParams = new ArrayList<Pair<String, String>>();

        setCredentials(cred);
        headerString = null;
        nonce = null;
    }

    private void setCredentials(Credentials cred)
    {
        credentials = cred;
    }

    public void resetSettings()
    {
        headerString = null;
        setmParams(new ArrayList<Pair<String, String>>());
        hParams = new ArrayList<Pair<String, String>>();
    }

    public String getAuthorizationHeader(String httpMethod, String url,
            ArrayList<Pair<String, String>> params)
    {
        // Once built, the cached header is returned for any later method, URL or parameters until
        // resetSettings sets it back to null.
        if (this.headerString == null)
        {
            // Clears the lists first so parameters from an earlier build are not signed or sent
            // again.
            resetSettings();
            addAuthenticationHeader(httpMethod, url, params);

            this.headerString = "OAuth ";
            int i = 0;
            try
            {
                for (Pair<String, String> keyPair : hParams)
                {
                    String key = keyPair.getKey();
                    if (i != 0)
                    {
                        this.headerString += ",";
                    }
                    // Only the signature is URL-encoded here because the other values were encoded
                    // when added. Fields are joined by commas with no spaces, e.g. OAuth
                    // oauth_consumer_key="k",oauth_nonce="n",...,oauth_signature="s".
                    this.headerString += key + "=\""
                            + (m_oauth_signature.equals(key) ? URLEncoder
                                    .encode(keyPair.getValue(), "UTF-8")
                                    : keyPair.getValue())
                            + "\"";
                    i++;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // On failure the header built so far stays cached and is returned.
                e.printStackTrace();
            }
        }
        return headerString;
    }

    /**
     * URLEncoder does form encoding, so the replacements give RFC 3986 style output: "a b*~"
     * encodes to "a+b*%7E" and becomes "a%20b%2A~".
     */
    private static String percentEncode(String s) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(s, URLENCODE).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * Assumes mParams and hParams start empty, as getAuthorizationHeader ensures; it appends to
     * both rather than replacing them.
     */
    private void addAuthenticationHeader(String method, String url,
            ArrayList<Pair<String, String>> params)
    {
        try
        {
            // add oauth parameters to the params

            Pair<String, String> keyPair = null;

            // get post fields
            Iterator<Pair<String, String>> iterator = params.iterator();
            ArrayList<Pair<String, String>> allParams = getmParams();

            String val = null;
            String key = null;
            while (iterator.hasNext())
            {
                keyPair = iterator.next();
                key = keyPair.getKey();
                val = keyPair.getValue();

                // A null value is kept as null rather than encoded, and string concatenation later
                // writes it as the text null in the base string.
                if (val != null)
                {
                    val = percentEncode(val);
                }

                allParams.add(new Pair<String, String>(percentEncode(key), val));
            }

            // Header values go through plain URLEncoder, not percentEncode. They are added to
            // hParams in this fixed order, which is also their order in the header.
            hParams.add(new Pair<String, String>(m_oauth_consumer_key,
                    URLEncoder.encode(getCredentials().getConsumerKey(),
                            URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_nonce, URLEncoder
                    .encode(getNonce(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_signature_method,
                    URLEncoder.encode("HMAC-SHA1", URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_timestamp, URLEncoder
                    .encode(getTimestamp(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_token, URLEncoder
                    .encode(getCredentials().getOAuthToken(), URLENCODE)));
            hParams.add(new Pair<String, String>(m_oauth_version, URLEncoder
                    .encode("1.0", URLENCODE)));

            // The oauth_* fields are signed together with the request parameters, so they are
            // copied into the same list before the base string is made.
            Iterator<Pair<String, String>> hIt = hParams.iterator();

            while (hIt.hasNext())
            {
                allParams.add(hIt.next());
            }

            // The base string is computed before the signature pair exists, so the signature never
            // covers itself.
            String baseStr = getBaseString(method, url, allParams);

            Pair<String, String> sigPair = new Pair<String, String>(
                    m_oauth_signature, getSignature(baseStr));

            allParams.add(sigPair);
            hParams.add(sigPair);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

    }

    // STEP 1: construct the base URL string
    private String getBaseString(String method_type, String request_url,
            ArrayList<Pair<String, String>> postArgs)
    {
        String baseParams = "";

        // Sorts by key, then by value, by comparing "key value" strings. The space sorts below
        // letters and digits, so key a comes before key ab; values compare as text, so "a 10"
        // comes before "a 2".
        Comparator<Pair<String, String>> comp = new Comparator<Pair<String, String>>()
        {
            public int compare(Pair<String, String> arg0,
                    Pair<String, String> arg1)
            {
                String key1_key2 = arg0.getKey() + " " + arg0.getValue();
                String key2_key2 = arg1.getKey() + " " + arg1.getValue();
                return key1_key2.compareTo(key2_key2);
            }
        };

        // sort the _POST values
        Collections.sort(postArgs, comp);

        Iterator<Pair<String, String>> iterator = postArgs.iterator();

        int i = 0;
        while (iterator.hasNext())
        {
            if (i != 0)
            {
                baseParams += "&";
            }

            {
                @SuppressWarnings("unused")
                String val = null;

                Pair<String, String> keyPair = iterator.next();
                String key = keyPair.getKey();
                val = keyPair.getValue();

                // Keys and values are already percent-encoded, so they are joined raw as key=value
                // pairs separated by &.
                baseParams += key + "=" + val;
            }

            i++;
        }

        String base_string = "";
        try
        {
            // The base string is METHOD&URL&PARAMS with each part encoded. The params part is
            // encoded a second time, e.g. "a=1&b=x%20y" becomes "a%3D1%26b%3Dx%2520y".
            base_string = URLEncoder.encode(method_type, URLENCODE) + "&";
            base_string += URLEncoder.encode(request_url, URLENCODE) + "&";
            base_string += percentEncode(baseParams, URLENCODE);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return base_string;
    }

    // HMAC-SHA1 OAuth signing
    public String getSignature(String baseString)
    {

        // The signing key joins the consumer secret and the token secret with & and encodes
        // neither.
        String secretKey = getCredentials().getConsumerSecret() + "&"
                + getCredentials().getOAuthTokenSecret();
        String signature = Crypt.hmacSHA1(secretKey, baseString);

        return signature;
    }

    /**
     * Unlike the one-argument version, this replaces characters before URL-encoding, so their % is
     * encoded again: "a+b" becomes "a%20b" and then "a%2520b".
     */
    private static String percentEncode(String str, String enc)
            throws UnsupportedEncodingException
    {
        return URLEncoder.encode(str.replaceAll("\\+", "\\%20")
                .replaceAll("\\!", "\\%21").replaceAll("\\*", "\\%2A")
                .replaceAll("\\'", "\\%27").replaceAll("\\(", "\\%28")
                .replaceAll("\\)", "\\%29"), enc);
    }

    /**
     * Builds a six-character string, each character picked with SecureRandom from chars. The
     * result is not stored, so two calls differ unless a nonce was pinned.
     */
    private String getNonce()
    {
        if (this.nonce != null)
        {
            return this.nonce;
        }

        String randStr = "";
        int RandomNum = 6;
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz";
        int maxPos = chars.length();

        StringBuffer buf = new StringBuffer(RandomNum);
        Random rnd = new SecureRandom();
        for (int i = 0; i < RandomNum; i++)
        {
            buf.append(chars.charAt(rnd.nextInt(maxPos)));
        }
        randStr = new String(buf);
        return randStr;
    }

    /**
     * Package-private. A non-null value is returned by every later getNonce until changed, and
     * null restores random nonces.
     */
    void setNonce(String mNonce)
    {
        this.nonce = mNonce;
    }

    /**
     * Seconds since the epoch as a decimal string; the TimeUnit conversion truncates, so 1234567
     * ms gives "1234".
     */
    public String getTimestamp()
    {
        if (this.timestamp != null)
        {
            return this.timestamp;
        }

        long currTime = TimeUnit.SECONDS.convert(new Date().getTime(),
                TimeUnit.MILLISECONDS);
        return Long.toString(currTime);
    }

    void setTimestamp(String mTimestamp)
    {
        this.timestamp = mTimestamp;
    }

    public Credentials getCredentials()
    {
        return credentials;
    }

    public ArrayList<Pair<String, String>> getmParams()
    {
        return mParams;
    }

    /**
     * The constructor and resetSettings install fresh lists through this. A list set from outside
     * receives the entries that addAuthenticationHeader appends.
     */
    public void setmParams(ArrayList<Pair<String, String>> mParams)
    {
        this.mParams = mParams;
    }

}
