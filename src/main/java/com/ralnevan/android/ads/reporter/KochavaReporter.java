/*
 * In configure, assembles a Kochava startup URL, which sendTrackingOnLaunch sends through the
 * inherited sendTracking. The URL carries the campaign ID from resources, a local IP address, the
 * WebView user agent, and SHA-1 hashes of the Android ID and the telephony device ID, each hash
 * written as lowercase hex. configure is the only place postUrl is set here, so it must succeed
 * first; it returns false when the campaign ID is missing. getAppId returns null.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * An advertiser implementation for Kochava.
 */
public final class KochavaReporter extends AsyncTrackingReporter implements LaunchReporter {

	/**
	 * Walks every interface and its addresses and returns the first non-loopback one, so the
	 * result depends on enumeration order. Returns null when no such address exists or a
	 * SocketException is thrown. The text comes from reversing the bytes of the address hash code
	 * and formatting the result with Formatter.formatIpAddress, which reads the lowest byte as the
	 * first octet.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
			                .getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
				                .getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip_address = Formatter
						                .formatIpAddress(Integer.reverseBytes(inetAddress.hashCode()));
						Log.d(getClass().getSimpleName(), "***** IP=" + ip_address);
						return ip_address;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(getClass().getSimpleName(), ex.toString());
		}
		return null;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The do/while runs exactly
	 * twice, because two_halfs passes 0 < 1 and then fails 1 < 1. For example, byte 0x3C gives
	 * "3c", and byte -1 gives "ff", since & 0x0F strips the sign-extended bits. A 20-byte SHA-1
	 * digest becomes 40 characters.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
				                : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	private static String SHA1(String text) throws NoSuchAlgorithmException,
	                UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per character, so for text it can encode, text.length()
		// covers the whole byte array.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	@Override
	public boolean configure(final Context context) {

		super.configure(context);

		String campaignId = Util.getString(context, "_ad_KochavaCampaignId");
		if (campaignId == null) {
			Log.e(getClass().getSimpleName(), "Campaign Id missing from strings.xml");
			return false;
		}
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "Campaign ID: " + campaignId);
		}

		String ip_address = getLocalIpAddress();
		// A temporary WebView is created only to read its default user agent and is destroyed
		// right after.
		WebView wv = new WebView(context);
		String ua = wv.getSettings().getUserAgentString();
		wv.destroy();
		// User agents can contain spaces and slashes, so the value is URL-encoded before it goes
		// into the query.
		ua = URLEncoder.encode(ua);

		String device_id = getAndroidId(context);
		// A null Android ID becomes an empty value; if hashing throws, the raw ID stays in place.
		if (device_id == null) {
			device_id = "";
		} else {
			try {
				device_id = SHA1(device_id);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String alt_device_id = getTelephonyDeviceId(context);
		// The type label gains "_sha1" only when hashing succeeds, so an unhashed ID keeps the
		// plain "imei" label. A null ID yields an empty value.
		String alt_device_id_type = "imei";
		if (alt_device_id == null) {
			alt_device_id = "";
		} else {
			try {
				alt_device_id = SHA1(alt_device_id);
				alt_device_id_type += "_sha1";
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Only the parameter name is URL-encoded, not the value
		String parameter = "alt_device_id[" + alt_device_id_type + "]";
		// Encoding turns the brackets into %5B and %5D, giving for example
		// alt_device_id%5Bimei_sha1%5D=<hash>.
		parameter = URLEncoder.encode(parameter);
		parameter += "=" + alt_device_id;

		// ip_address may be null, and string concatenation writes that as the text "null".
		postUrl = "http://control.kochava.com/v1/cpi/startup?" +
		                        "campaign_id=" + campaignId +
		                        "&origination_ip=" + ip_address +
		                        "&device_ua=" + ua +
		                        "&device_id=" + device_id +
		                        "&device_id_type=android_id&device_id_is_hashed=true" +
		                        "&device_hash_method=sha1&" +
		                        parameter;

		return true;
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Nothing we can do.
		return false;
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		sendTracking();
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-11-01";
	}

	@Override
	public String getAppId() {
		return null;
	}
}
