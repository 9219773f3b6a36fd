/*
 * Shows a support web page in a web view, with a loading spinner centred in the area below a top
 * band. The page URL is built during construction from the session user's gamertag and email, the
 * app id, the package version, the SDK version, the device id and the device model, each
 * form-encoded as a query parameter. The page client shows the spinner when a page starts loading
 * and hides it when loading finishes, and touches give the web view focus.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.us.USSessionHandler;
import com.v1.ralnevan.android.us.widgets.UISpinner;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

import java.net.URLEncoder;

public class SupportWebScreen extends NavigableViewController {
  private WebView webView;
  private UISpinner spinner;

  /**
   * Field initializers run after super(activity) returns, so mActivity is already set when
   * createDefaultURL reads it.
   */
  private String contentUrl = createDefaultURL();

  public SupportWebScreen(Activity activity) {
    super(activity);
    MLog.v("SupportWebScreen", "url = " + contentUrl);
  }

  public void showSpinner() {
    spinner.setVisibility(View.VISIBLE);
  }

  public void hideSpinner() {
    spinner.setVisibility(View.INVISIBLE);
  }

  /**
   * An inner class rather than a static one, so it can call the enclosing screen's showSpinner and
   * hideSpinner.
   */
  public class DocumentWebviewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      showSpinner();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      hideSpinner();
    }
  }

  @Override
  public void loadView() {
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    setView(new UIView(getContext()));

    webView = new WebView(this.getContext());
    webView.setWebViewClient(new DocumentWebviewClient());
    webView.setVerticalScrollbarOverlay(true);
    webView.setHorizontalScrollbarOverlay(true);
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true); 
    view().addView(webView);
    // Loading starts before the spinner exists, but page callbacks arrive later from the message
    // queue, after loadView has created the spinner.
    webView.loadUrl(contentUrl);

    spinner = new UISpinner(getContext(), true);
    view().addView(spinner);

    webView.requestFocus(View.FOCUS_DOWN);
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
          if (!v.hasFocus()) {
            v.requestFocus();
          }
          break;
        }
        // Returning false leaves the event to the web view's own handling, so scrolling and clicks
        // still work.
        return false;
      }
    });
    
    layoutWidgets();
  }

  @Override
  public void layoutWidgets() {
    int W = Utils.getScreenHeight();
    int H = Utils.getScreenWidth();
    ViewRect mainRect = new ViewRect(0, 0, W, H);
    
    ViewRect titleRect = mainRect.sliceVerticalWithPercent(13.75);

    // The web view starts just below the top band and takes the rest of the height, so it ends at
    // the bottom edge.
    int mainWebviewY = titleRect.height;
    int mainWebviewHeight = H - titleRect.height;

    ViewRect webviewlRect = new ViewRect(0, mainWebviewY, W, mainWebviewHeight);
    webView.setLayoutParams(webviewlRect.getLayoutParams());

    // spinner scales from a 40px size at an 800px reference width
    double spinnerHeight = 40.0 * W / 800;
    // Despite the name, this is the spinner's top edge: the web view's top plus half its spare
    // height; with a 99 px band, a 621 px web view and a 64 px spinner it gives 99 + 278.5 =
    // 377.5.
    double spinnerCenterY = titleRect.height + (webviewlRect.height - spinnerHeight)/2;
    // Centred horizontally: (1280 - 64) / 2 = 608.
    ViewRect spinnerRect = new ViewRect((W-spinnerHeight)/2, spinnerCenterY, spinnerHeight, spinnerHeight);
    spinner.setLayoutParams(spinnerRect.getLayoutParams());
  }

  private String createDefaultURL() {
    String userName = USSessionHandler.getInstance().getUser().gamertag;
    String registeredEmail = USSessionHandler.getInstance().getUser().email;
    String gameName = Platform.getInstance().getAppId();
    String packageName = mActivity.getPackageName();
    // If the package lookup throws, versionName keeps this initial value and the URL is still
    // built.
    String versionName = "";

    try {
      PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    String sdkVersion = Platform.getInstance().getSdkVersion();
    String deviceId = Platform.getInstance().getDeviceId();
    String deviceType = android.os.Build.MODEL;
    String deviceOS = "Android";

    // Each value is form-encoded so spaces, & or = in a value cannot break the query string.
    String defaultUrl = "https://support.ralnevan.com/home_mob?gamertag=" + URLEncoder.encode(userName) +
                       "&email=" + URLEncoder.encode(registeredEmail) +
                       "&game=" + URLEncoder.encode(gameName) +
                       "&game_version=" + URLEncoder.encode(versionName) +
                       "&device_id=" + URLEncoder.encode(deviceId) +
                       "&device_type=" + URLEncoder.encode(deviceType) +
                       "&device_os=" + URLEncoder.encode(deviceOS) +
                       "&sdk_version=" + URLEncoder.encode(sdkVersion);

    return defaultUrl;
  }

}
