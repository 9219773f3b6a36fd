/*
 * Intercepts page loads in a WebView that hosts a JavaScript bridge. URLs with the "mbg-bridge"
 * scheme carry URL-encoded messages, which are decoded and handed to CallbackArgFormatter with the
 * owning shard and its activity; afterwards Router.unblockLocationChange is called in the page.
 * mailto links go to an external app, and other URLs get the default handling. Load errors are
 * stored on the shard as its result, and sendMessage pushes JSON into the page through
 * Router.incomingMessages.
 */
package com.ralnevan.global.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.global.android.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public final class RalnevanWebViewClient extends WebViewClient {
    private RalnevanWebViewActivityShard shard = null;

    public RalnevanWebViewClient(RalnevanWebViewActivityShard shard) {
        super();
        this.shard = shard;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.info("RalnevanWebViewClient", "WebView request: " + url);
        StringTokenizer st = new StringTokenizer(url, ":");
        // True means the WebView does not load the URL itself, and bridge URLs always keep this
        // value.
        boolean result = true;
        // The text before the first colon is the scheme, and the comparisons below ignore its
        // case.
        String scheme = st.nextToken();
        if ("mbg-bridge".equalsIgnoreCase(scheme)) {
            String json;
            try {
                // The second colon-delimited token is URL-decoded as UTF-8, and its first three
                // characters are dropped before it is used as the message JSON.
                json = URLDecoder.decode(st.nextToken(), "utf-8").substring(3);
            } catch (UnsupportedEncodingException e) {
                Logger.error("RalnevanWebViewClient", "Unsupported encoding.");
                // unblock location change anyway
                webView.loadUrl("javascript:Router.unblockLocationChange();");
                return true;
            }
            Logger.info("RalnevanWebViewClient", "Ralnevan request with messages: " + json);

            try {
                // Any exception from message handling is caught, so the page is still unblocked
                // afterwards.
                CallbackArgFormatter.handleMessages(shard, shard.getActivity(), json);
            } catch (Exception e) {
                Logger.logException("RalnevanWebViewClient", "Exception: " + e, e);
            }
            // unblock location change
            webView.loadUrl("javascript:Router.unblockLocationChange();");

        } else if ("mailto".equalsIgnoreCase(scheme)) {
            Context context = webView.getContext();
            // Returns false when no app can open the link, and the WebView then tries to load it
            // itself.
            return openExternalLink(context, url);
        } else {
            result = super.shouldOverrideUrlLoading(webView, url);
        }
        return result;
    }

    /**
     * Opens the URL in another app as a browsable VIEW intent tagged with this app's package name,
     * and returns whether an activity was found.
     */
    public static boolean openExternalLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // ignore
            return false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
        // Records the error code and description on the shard before the default handling runs.
        shard.setResult(RalnevanWebViewActivityShard.buildResultArray(errorCode, description));
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public static void sendMessage(WebView webView, String json) {
        Logger.info("RalnevanWebViewClient", "Ralnevan webview sendMessage: " + json);
        // json is inserted unescaped between brackets, so it must already be valid JavaScript.
        // {"a":1} becomes Router.incomingMessages([{"a":1}]), and null sends an empty array.
        webView.loadUrl("javascript:Router.incomingMessages([" + (json == null ? "" : json) + "]);");
    }
}
