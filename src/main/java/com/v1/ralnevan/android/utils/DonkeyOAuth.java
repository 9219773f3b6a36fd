/*
 * Signs a request with OAuth 1.0 HMAC-SHA1 and builds the Authorization header. setCredentials
 * must be called first. completeRequest collects the request parameters and the oauth_ parameters
 * into one list, sorts and percent-encodes it into the signature base string, and signs it with
 * the consumer and token secrets. The signature is then stored among the oauth_ parameters for
 * getAuthorizationHeader. mBaseStringParams is only appended to, so a second completeRequest on
 * the same instance also includes the first call's entries.
 */
package com.v1.ralnevan.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class DonkeyOAuth
{
    private final static String TAG = "OAuth" ;
    private com.v1.ralnevan.android.utils.Credentials credentials;
    /**
     * Holds the oauth_ protocol parameters, kept in key order by the TreeMap. After
     * completeRequest it also holds oauth_signature.
     */
    private TreeMap<String, String> mOAuthParams;
    /**
     * Holds every pair that feeds the base string: request parameters first, then oauth_
     * parameters. getBaseString sorts them later.
     */
    private List<com.v1.ralnevan.android.utils.DonkeyOAuth.NameValuePair> mBaseStringParams;
 
    public DonkeyOAuth() {
        mOAuthParams = new TreeMap<String, String>();
        mBaseStringParams = new ArrayList<com.v1.ralnevan.android.utils.DonkeyOAuth.NameValuePair>();
    }
    
    public class NameValuePair {
        /**
         * Name and value may be null, and getBaseString treats null as an empty string.
         */
        private String name; 
        private String value;
        
        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
        
        public String getName() {
            return this.name;
        }
        
        public String getValue() {
            return this.value;
        }
    }
    
    public void setCredentials(com.v1.ralnevan.android.utils.Credentials cred) {
        this.credentials = cred;
    }
    
    /**
     * Request parameters are copied here without encoding, and encoding happens in getBaseString.
     * credentials must be set before this is called.
     */
    public void completeRequest(String method, String url, TreeMap<String, String> params) {
        // treat the params as the guts of a basestring
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = params.get(key);
            mBaseStringParams.add(new com.v1.ralnevan.android.utils.DonkeyOAuth.NameValuePair(key, value));
        }
        
        mOAuthParams.put("oauth_consumer_key", credentials.getConsumerKey());
        mOAuthParams.put("oauth_nonce", getNonce());
        mOAuthParams.put("oauth_signature_method", "HMAC-SHA1");
        // Current time in whole seconds since the epoch, with the milliseconds truncated.
        String timestamp = Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS));
        mOAuthParams.put("oauth_timestamp", timestamp);
        mOAuthParams.put("oauth_token", credentials.getToken());
        mOAuthParams.put("oauth_version", "1.0");
        
        Iterator<String> itm = mOAuthParams.keySet().iterator();
        while (itm.hasNext()) {
            String key = itm.next();
            String value = mOAuthParams.get(key);
            mBaseStringParams.add(new com.v1.ralnevan.android.utils.DonkeyOAuth.NameValuePair(key, value));
        }
        String baseString = getBaseString(method, url, mBaseStringParams);
        MLog.v(TAG, "BaseString:" + baseString);
        // The signature is stored unencoded, and getAuthorizationHeader URL-encodes it.
        String signature = getSignature(baseString);
        mOAuthParams.put("oauth_signature", signature);
    }
    
    public String getAuthorizationHeader() {
        String header = "OAuth ";
        
        Iterator<String> it = mOAuthParams.keySet().iterator();
        int index = 0;
        try {
            while ( it.hasNext() ) {
                String key = it.next();
                // Only keys containing "oauth" go into the header. They come out in the TreeMap's
                // alphabetical order, separated by commas, each value quoted and passed through
                // URLEncoder, which turns a space into '+'.
                if (key.indexOf("oauth") > -1) {
                    if ( index != 0 ) {
                        header += ",";
                    }
                    header += key + "=\"" + URLEncoder.encode(mOAuthParams.get(key), "UTF-8") +"\"";  
                    index++;
                }
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return header;
    }
    
    private String getBaseString(String method, String url, List<NameValuePair> params) {
        String baseString = "";
        String queryStrings = "";
  
        // Sorts by encoded name, then encoded value, joined by a space. Because a space sorts
        // below every encoded character, name "a" comes before "ab", and equal names fall back to
        // value order. The list passed in is sorted in place.
        Collections.sort(params, new Comparator<NameValuePair>(){
            public int compare(NameValuePair lhs, NameValuePair rhs) {
     
                String lSortKey = "";
     
                    String rSortKey = "";
     
                   try {
                     lSortKey =  percentEncode(((lhs.getName() != null)? lhs.getName(): "")) + " "
                            + percentEncode(((lhs.getValue() != null)? lhs.getValue(): ""));
    
                     rSortKey = percentEncode(((rhs.getName() != null)? rhs.getName(): "")) + " "
                            + percentEncode(((rhs.getValue() != null)? rhs.getValue(): ""));

                    } catch (UnsupportedEncodingException uee) {
                       uee.printStackTrace();
                    }
                    return lSortKey.compareTo(rSortKey);
           }
        });
    
        // Pairs are joined as name=value with '&'. The whole string is then encoded again as the
        // third part of METHOD&URL&PARAMS.
        int index = 0;
        try {
            Iterator<NameValuePair> it = params.iterator();
            while (it.hasNext()) {
                if (index != 0) {
                    queryStrings += "&";
                }
                NameValuePair pair = it.next();
                String paramName = (pair.getName() != null)?pair.getName():"";
                String paramValue = (pair.getValue() != null)?pair.getValue():"";
                queryStrings += percentEncode(paramName) + "=" + percentEncode(paramValue);
                index++;
            }
        
            baseString = percentEncode(method)+ "&";
            baseString += percentEncode(url) + "&";
            baseString += percentEncode(queryStrings);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return baseString;
    }
    
    static String percentEncode(String s) throws UnsupportedEncodingException {
        // Turns URLEncoder's form encoding into RFC 3986 style: '+' becomes %20, '*' becomes %2A
        // and '~' stays literal. For example, "a b*~" becomes "a%20b%2A~".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
    
    private String getSignature(String baseString) {
        // The HMAC key is the consumer secret and the token secret joined by '&', used as given
        // without encoding.
        final String key = this.credentials.getConsumerSecret() + "&" + this.credentials.getTokenSecret();
        return Crypt.hmacSHA1(key, baseString);
    }

      /**
       * Six characters drawn uniformly from the 62 letters and digits with SecureRandom.
       */
      private String getNonce() {
        final int RandomNum = 6;
            final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            final StringBuffer buffer = new StringBuffer(RandomNum);
            final SecureRandom rnd = new SecureRandom();
            
            for (int i=0; i<RandomNum; i++) {
                buffer.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
            }
            final String result = new String(buffer);
            return result;
      }
}/* end of class */
