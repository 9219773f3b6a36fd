/*
 * Shows a web view filling the display and loads the URL passed to the constructor into it.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.webkit.WebView;

import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;

public class RegistrationWebScreen extends NavigableViewController {
  private WebView webView;
  private String contentUrl;

  public RegistrationWebScreen(Activity activity, String contentUrlToLoad) {
    super(activity);
    this.contentUrl = contentUrlToLoad;
  }

  @Override
  public void willPush(NavEvent event) {
    // Builds the view ahead of the push only when none exists, so a second push keeps the existing
    // page instead of reloading it.
    if (mView == null) {
      loadView();
    }
  }

  @Override
  public void loadView() {
    // Metrics are re-read so the web view matches the current display size rather than the size
    // captured in the constructor.
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    setView(new UIView(getContext()));
    
    int W = mDisplayMetrics.widthPixels;
    int H = mDisplayMetrics.heightPixels;
    ViewRect mainRect = new ViewRect(0, 0, W, H);
    MLog.d(TAG, "mainRect = "+mainRect.toString());


    webView = new WebView(this.getContext());
    webView.setLayoutParams(mainRect.getLayoutParams());
    view().addView(webView);
    // Loading starts only after the web view has its size and is attached.
    webView.loadUrl(this.contentUrl);
  }

}
