package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.ww.a804.RAGNABREAK_Android.AppConfig;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

/**
 * A plain web view, without the game's session, for the page given in the "URL" extra ("TYPE" 1
 * is a twitter link, 2 a webaccess hook). It ends with RESULT_OK: with "RESULT_URL" when the page
 * leads back to the game server, so that the game loads that page, else without it (back key).
 */
public class NoAuthWebView extends Activity {

	private static final String TAG = "NoAuthWebView";
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("URL");
		Log.i(TAG, "type = " + getIntent().getIntExtra("TYPE", 0) + " url = " + url);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String next) {
				if (AppConfig.getGameServer().equals(Uri.parse(next).getAuthority())) {
					setResult(RESULT_OK, new Intent().putExtra("RESULT_URL", next));
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
