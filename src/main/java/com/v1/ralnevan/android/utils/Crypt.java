/*
 * Static hashing helpers that produce a hex SHA-1 digest of a string and a Base64 HMAC-SHA1 of a
 * string under a key. Both turn strings into bytes with the platform default charset. On failure
 * they print the error and return null (sha1Hex) or an empty string (hmacSHA1) instead of
 * throwing.
 */
package com.v1.ralnevan.android.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypt
{
    private static final String TAG = "Crypt" ;
    
   public static String sha1Hex (String src) {
      String result = null;
        //get sha-1 hash string
      try {
         MessageDigest digestSHA1 = MessageDigest.getInstance ("SHA-1");
         digestSHA1.reset();
         digestSHA1.update (src.getBytes());
         byte[] hashByte = digestSHA1.digest();
         // BigInteger with signum 1 reads the digest as a positive number. %040x pads the result
         // to 40 hex digits, so leading zero bytes of the 20-byte hash are kept.
         result = String.format ("%040x", new BigInteger (1, hashByte));
         MLog.v(TAG, "sha-1 format  :" + result);
         MLog.v(TAG, "sha-1 conv hex:" + getHashHexString (hashByte));
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
      return result;
   }

   public static String hmacSHA1 (String key,
                                          String src)
   {
      String hash = "";
      try {
         final SecretKeySpec sk = new SecretKeySpec (key.getBytes (), "HmacSHA1");
         final Mac mac = Mac.getInstance ("HmacSHA1");
         mac.init(sk);
         // Flag 2 is Base64.NO_WRAP, so no line breaks are inserted, and trim removes any
         // surrounding whitespace.
         byte[] encoded = Base64.encode (mac.doFinal (src.getBytes ()), 2);
         hash = new String (encoded).trim ();
      } catch (Exception e) {
         e.printStackTrace ();
      }
      
      return hash;
   }

   private static String getHashHexString (byte[] hashByte) {
        //convert hash byte array to hex string
      final StringBuffer sb = new StringBuffer();
      for (int i = 0, cnt = hashByte.length;i < cnt; i++) {
         // Each byte is split into its high and low nibbles, each masked to 0..15, so every nibble
         // gives exactly one hex character and negative bytes work too. For example, byte 0x0A
         // yields "0a".
         sb.append (Integer.toHexString ((hashByte[i] >> 4) & 0x0F));
         sb.append (Integer.toHexString (hashByte[i] & 0x0F));
      }
      return sb.toString();
   }

}
