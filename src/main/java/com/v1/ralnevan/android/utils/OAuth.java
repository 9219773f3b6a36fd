/*
 * Signs requests with OAuth 1.0 HMAC-SHA1, keeping every parameter already encoded in one sorted
 * map. completeRequest encodes the request params with DonkeyOAuth.percentEncode and the oauth_
 * values with URLEncoder. It then builds the base string in the map's key order, signs it and adds
 * the encoded signature. getAuthorizationHeader and getQueryStrings print the stored values with
 * no further encoding. setCredentials must be called before completeRequest.
 */
package com.v1.ralnevan.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class OAuth
{	
	private Credentials credentials;
	/**
	 * Keys and values are stored encoded and sorted by encoded key. A repeated key keeps only its
	 * last value.
	 */
	private TreeMap<String, String> mParams;
	
	public OAuth () {
		mParams = new TreeMap<String, String>();
	}
	
	/**
	 * Joins every entry, request and oauth_ alike, as key=value separated by '&'. Values are
	 * already encoded.
	 */
	public String getQueryStrings ()
	{
		String queryStrings = "";
		
		Iterator<String> it = mParams.keySet().iterator();
		int index = 0;
		while ( it.hasNext() )
		{
			if ( index != 0 )
			{
				queryStrings += "&";
			}
			final String key = it.next();
			queryStrings += key + "=" + mParams.get(key);
			index ++;
		}
		
		return queryStrings;
	}
	
	public void setCredentials( Credentials cred )
	{
		this.credentials = cred;
	}
	
	public void completeRequest( String method, String url, TreeMap<String, String> params )
	{
		try
		{
			// treat the params as the guts of a basestring
			Iterator<String> it = params.keySet().iterator();
			while ( it.hasNext() )
			{
				final String key = it.next();
				final String value = params.get(key);
				mParams.put(
						DonkeyOAuth.percentEncode(key),
						DonkeyOAuth.percentEncode(value)
				);
			}
			
			// oauth_ values go through URLEncoder rather than percentEncode, so a space in them
			// would become '+'.
			mParams.put(
					"oauth_consumer_key",
					URLEncoder.encode(this.credentials.getConsumerKey(), "UTF-8"));
			mParams.put(
					"oauth_nonce",
					URLEncoder.encode(getNonce(), "UTF-8"));
			mParams.put(
					"oauth_signature_method",
					URLEncoder.encode("HMAC-SHA1", "UTF-8"));
			final String timestamp = Long.toString(
					TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS));
			mParams.put(
					"oauth_timestamp",
					URLEncoder.encode(timestamp, "UTF-8"));
			mParams.put(
					"oauth_token",
					URLEncoder.encode(this.credentials.getToken(), "UTF-8"));
			mParams.put(
					"oauth_version",
					URLEncoder.encode("1.0", "UTF-8"));
			
			// The base string is built before oauth_signature is added, so the signature does not
			// cover itself.
			final String baseString = getBaseString(method, url, mParams);
			final String signature = getSignature(baseString);
			
			mParams.put(
					"oauth_signature",
					URLEncoder.encode(signature, "UTF-8"));
		} 
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
	}
	
	public String getAuthorizationHeader ()
	{
		String header = "OAuth ";
		
		Iterator<String> it = mParams.keySet().iterator();
		int index = 0;
		while ( it.hasNext() )
		{
			final String key = it.next();
			if ( key.indexOf("oauth") > -1 )
			{
				if ( index != 0 )
				{
					header += ",";
				}
				// Values go into the header exactly as stored, since completeRequest has already
				// encoded them.
				header += key + "=\"" + mParams.get(key) +"\"";	
				index ++;
			}
		}
		
		return header;
	}
	
	private String getBaseString (String method, String url, TreeMap<String, String> params)
	{
		String baseString = "";
		String queryStrings = "";
		
		// The query part follows the map's sorted key order, and an empty map gives an empty third
		// part.
		Iterator<String> it = params.keySet().iterator();
		int index = 0;
		while ( it.hasNext() )
		{
			if ( index != 0 )
			{
				queryStrings += "&";
			}
			final String key = it.next();
			queryStrings += key + "=" + params.get(key);
			index ++;
		}
	
		try
		{
			// Method, URL and the joined params are each URL-encoded and joined by '&'. The
			// params, already encoded, are encoded a second time, so %20 becomes %2520.
			baseString = URLEncoder.encode(method, "UTF-8")+ "&";
			baseString += URLEncoder.encode(url, "UTF-8") + "&";
			baseString += URLEncoder.encode(queryStrings, "UTF-8");
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return baseString;
		
	}
	
	private String getSignature(String baseString)
	{
		String key = this.credentials.getConsumerSecret() + "&" + this.credentials.getTokenSecret();
		return Crypt.hmacSHA1(key, baseString);
	}
	
	private String getNonce()
	{
		// Six characters drawn uniformly from the 62 letters and digits with SecureRandom.
		final int RandomNum = 6;
		final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		final StringBuffer buffer = new StringBuffer(RandomNum);
		final SecureRandom rnd = new SecureRandom();
		
		for (int i=0; i<RandomNum; i++) 
		{
			buffer.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
		}
		final String result = new String(buffer);
		return result;
	}
}
