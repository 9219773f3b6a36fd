package com.ralnevan.global.android.ui;

import android.webkit.JavascriptInterface;

/**
 * The "JSUIWindow" object that SDK pages call: documentLoaded() once the page is ready (the shard
 * then shows it and stops its timeout) and dismissWindow() to close the web view with a dismiss
 * result. Calls arrive on the web view's JavaScript thread and are handed to the UI thread.
 */
final class JSUIWindow {
    private final RalnevanWebViewActivityShard shard;

    JSUIWindow(RalnevanWebViewActivityShard shard) {
        this.shard = shard;
    }

    @JavascriptInterface
    public void documentLoaded() {
        shard.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                shard.onDocumentLoaded();
            }
        });
    }

    @JavascriptInterface
    public void dismissWindow() {
        shard.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                shard.setResult(RalnevanWebViewActivityShard.buildDismissResult());
            }
        });
    }
}
