/*
 * WebView with JavaScript on, only the vertical scrollbar drawn over the content, and its cache
 * cleared at creation. invokeJS runs a script in the loaded page by loading it as a javascript:
 * URL.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.widgets;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

public class WGFWebView extends WebView {
	private static String TAG = "WGFWebView";
	
	public WGFWebView( Context context ) {
		super(context);
		
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay( true );
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		clearCache(true);
		
		requestFocus( View.FOCUS_DOWN );	
	}

	public void invokeJS( String script ){
		Log.v(TAG, "invoking script "+script);
		loadUrl("javascript:" + script);
	}
}
