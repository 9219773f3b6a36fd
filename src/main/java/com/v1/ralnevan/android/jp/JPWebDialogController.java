/*
 * Shows the portal's pages in a full-screen dialog that is built on the first loadUrl or show and
 * then reused. Its WebView catches "ralnevan:" links and hands each one to LoginController
 * according to its prefix, while other links load in place. The game's answers go back to the page
 * as JavaScript run in the same web view, and they do nothing until the dialog exists.
 * registerResources must come before that first build, or its close image is never used.
 */
package com.v1.ralnevan.android.jp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.LoadUrlOption;
import com.v1.ralnevan.android.LoginController;
import com.v1.ralnevan.android.WebDialogController;
import com.v1.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

/**
 * The JP portal's pages in a full-screen dialog over the game, with a close button. Links of the
 * "ralnevan:" scheme are the portal's messages to the app (login, session, cancel); the native
 * game's answers to them go back to the page.
 */
public class JPWebDialogController extends WebDialogController {

    /**
     * dialog and webView stay null until ensureDialog runs, so dismiss, onPause and answerPage
     * check for null and do nothing before then.
     */
    private Dialog dialog;
    private WebView webView;
    /**
     * A drawable resource id for the close button; 0 means none is registered and the button is
     * left without an image.
     */
    private int closeButtonId;

    /**
     * The null check builds the dialog only once, so the activity that is current at the first
     * call owns it from then on, even if ActivityStorage later holds another activity.
     */
    private void ensureDialog() {
        if (dialog != null) {
            return;
        }
        Activity activity = ActivityStorage.getInstance().getCurrent();
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        // JavaScript must be on for the portal pages to work and for the "javascript:" URLs from
        // answerPage to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading a "ralnevan:" link; false lets it
                // navigate normally.
                return handlePortalMessage(url);
            }
        });
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The close button is added after the web view, so it draws on top of it, at the frame's
        // default top-start position.
        ImageButton close = new ImageButton(activity);
        // closeButtonId is read only here, so a registerResources call after the dialog is built
        // has no effect.
        if (closeButtonId != 0) {
            close.setImageResource(closeButtonId);
        }
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only hides the dialog; the dialog and its web view are kept for the next show.
                dismiss();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(frame);
    }

    /** A "ralnevan:" link is a message of the portal to the login; other links load in the dialog. */
    private boolean handlePortalMessage(String url) {
        if (!url.startsWith("ralnevan:")) {
            return false;
        }
        try {
            LoginController login = LoginController.getInstance();
            // The prefixes are tested in this order with startsWith, so "ralnevan:sessionX" still
            // counts as a session message, and any unmatched "ralnevan:" link, such as
            // "ralnevan:other", goes to handleOutgoingResponse.
            if (url.startsWith("ralnevan:sso")) {
                login.handleSsoLoginResponse(url);
            } else if (url.startsWith("ralnevan:session")) {
                login.handleSessionResponse(url);
            } else if (url.startsWith("ralnevan:cancel")) {
                login.handleLoginCancelResponse(url);
            } else if (url.startsWith("ralnevan:launch")) {
                login.handleLaunchingResponse(url);
            } else {
                login.handleOutgoingResponse(url);
            }
        } catch (SDKException e) {
            // When a login handler throws, false lets the WebView try to load the link itself.
            return false;
        }
        return true;
    }

    /**
     * Builds the dialog if needed and loads the page even while it is hidden; with null options,
     * or with showWebView false, the page loads in the background.
     */
    @Override
    public void loadUrl(String url, LoadUrlOption options) throws SDKException {
        ensureDialog();
        webView.loadUrl(url);
        if (options != null && options.showWebView) {
            show();
        }
    }

    @Override
    public void show() throws SDKException {
        ensureDialog();
        dialog.show();
    }

    @Override
    public void dismiss() {
        // The isShowing check makes a dismiss before the build, or a second dismiss, harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** The native game's answer to a launching message goes back to the page. */
    @Override
    public void handleLaunchingResponse(String params) {
        answerPage("onLaunchingResponse", params);
    }

    @Override
    public void handleOutgoingResponse(String params) {
        answerPage("onOutgoingResponse", params);
    }

    @Override
    public void handleInAppBillingResponse(String params) {
        answerPage("onInAppBillingResponse", params);
    }

    private void answerPage(String function, String params) {
        if (webView != null) {
            // JSONObject.quote makes params a JavaScript string literal, so a"b is passed as
            // "a\"b"; the window check lets a page without the function ignore the answer.
            webView.loadUrl("javascript:if(window." + function + "){" + function + "(" + JSONObject.quote(params) + ");}");
        }
    }

    @Override
    public void registerResources(int closeButtonId) {
        this.closeButtonId = closeButtonId;
    }
}
