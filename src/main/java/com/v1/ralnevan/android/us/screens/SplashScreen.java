/*
 * Static helpers that overlay an inflated splash layout on the current activity and, one second
 * later, notify Platform through onSplashComplete. hideSplashScreen only makes the overlay
 * invisible and leaves it attached to the activity.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.utils.MLog;

public class SplashScreen {

  private static final String TAG = "SplashScreen";

  /**
   * Holds only the most recently shown splash, so hideSplashScreen affects that one alone.
   */
  private static View sSplashView = null;
  private static Handler sSplashHandler;
  
  public static void showSplashScreen(int splashId) {
    MLog.v(TAG, "showing splash screen" + splashId);
    Activity activity = ActivityStorage.getInstance().getCurrent();
    sSplashView = activity.getLayoutInflater().inflate(splashId, null);
    activity.addContentView(sSplashView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
     // new Handler() binds to the calling thread's Looper, so showSplashScreen must be called from
     // a thread that has one, such as the main thread.
     sSplashHandler = new Handler();
    // Fires 1000 ms after showing, whether or not the splash has been hidden.
    sSplashHandler.postDelayed(new Runnable () {
      @Override
      public void run() {
        Platform.getInstance().onSplashComplete();
      }
    } , 1000);
  }
  
  public static void hideSplashScreen() {
    MLog.v(TAG, "hides splash screen");
    if (sSplashView != null) {
      sSplashView.setVisibility(View.INVISIBLE);
    }
  }
}
