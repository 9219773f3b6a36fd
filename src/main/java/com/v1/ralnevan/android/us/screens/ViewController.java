/*
 * Base controller that owns one UIView for an activity, created lazily, and records display
 * metrics and a landscape-ordered display size at construction. view() builds the view on first
 * access through loadView, which subclasses override to build their own widget trees.
 * layoutWidgets, loadStyles and destroy are empty hooks here, and loadImageBitmap decodes images
 * from the app's assets.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;

import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.utils.MLog;

import java.io.IOException;
import java.io.InputStream;

public class ViewController {
  protected static String TAG = "ViewController";
  /**
   * Null until setView runs; view() calls loadView to fill it on first access.
   */
  protected UIView mView = null;
  protected Activity mActivity;
  protected int displayWidth;
  protected int displayHeight;
  protected int statusBarHeight;
  protected Context getContext() {
    return mActivity;
  }

  /**
   * Filled in the constructor; subclasses may refresh it before sizing their views.
   */
  protected DisplayMetrics mDisplayMetrics;

  public ViewController(Activity activity) {
    mActivity = activity;

    mDisplayMetrics = new DisplayMetrics();
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    Display display = mActivity.getWindowManager().getDefaultDisplay();
    // always store the display size as landscape
    if(display.getWidth() < display.getHeight()) {
      // A 480 x 800 portrait display is stored as width 800 and height 480.
      displayHeight = display.getWidth();
      displayWidth = display.getHeight();
    } else {
      displayWidth = display.getWidth();
      displayHeight = display.getHeight();
    }
    statusBarHeight = 0;
  }

  public void loadView() {
    // The guard keeps an existing view instead of replacing it.
    if (mView == null) {
      setView(new UIView(getContext()));
      // Sized from raw metrics, which follow the current orientation, unlike displayWidth and
      // displayHeight.
      mView.setSize(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
      MLog.v(TAG, "set default view size " + mDisplayMetrics.widthPixels + ":" + mDisplayMetrics.heightPixels);
    }
  }

  public void layoutWidgets(){
    
  }
  
  public void loadStyles(String string) {

  };

  public UIView view() {
    if (mView == null) {
      // If an override of loadView never calls setView, this returns null and calls loadView again
      // on the next access.
      loadView();
    }
    return mView;
  }

  public void setView(UIView view) {
    mView = view;
  }

  public void destroy() {
  }

  /**
   * Reads from assets under ralnevan/us/images/. Returns null if the file cannot be opened or
   * decoded.
   */
  public Bitmap loadImageBitmap(String fileName) {
    Bitmap bm = null;
    try
    {
      // Names are resolved relative to this assets folder.
      InputStream is = mActivity.getResources().getAssets().open("ralnevan/us/images/"+fileName);
      try {
        bm = BitmapFactory.decodeStream(is);
      } finally {
        // The stream is closed even when decoding throws.
        is.close();
      }
    }
    catch(IOException ex)
    {
      ex.printStackTrace();
    
    }    
    // Null after an IOException, and also when BitmapFactory cannot decode the data.
    return bm;
  }
}
