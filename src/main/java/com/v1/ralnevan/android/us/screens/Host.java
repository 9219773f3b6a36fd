/*
 * Owns a navigation controller that is created with this object as its host, and keeps a showing
 * flag: show sets it and hide clears it.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;

public class Host extends ViewController {
  protected GSNavController mNavController;
  protected boolean mIsShowing;
  
  public Host (Activity activity) {
    super(activity);
    mNavController = new GSNavController(activity, this);
  }
  
  public GSNavController navController() {
    return mNavController;
  }

  public void show() {
    if (mIsShowing == false) {
      mIsShowing = true;
    }
  }
  
  public void hide() {
    mIsShowing = false;
  }
}
