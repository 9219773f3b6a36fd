/*
 * Singleton host that puts a navigation controller's view and a back button into a ServiceHostView
 * and shows it over the activity in landscape. createInstance replaces any earlier instance, and
 * getInstance returns null until createInstance has been called. It also toggles a loading spinner
 * and label that the host view provides.
 */
package com.v1.ralnevan.android.us.screens;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.v1.ralnevan.android.us.ServiceHostActivity;
import com.v1.ralnevan.android.us.widgets.ServiceHostView;
import com.v1.ralnevan.android.utils.MLog;

public class ServiceHost extends Host {
  static private ServiceHost sInstance = null;
  private static String TAG = "CredentialHost";

  private ServiceHost(ServiceHostActivity activity) {
    super(activity);

  }

  public static ServiceHost createInstance(ServiceHostActivity activity) {
    // Each call builds a new instance and overwrites the previous one held here.
    sInstance = new ServiceHost(activity);
    return sInstance;
  }

  public static ServiceHost getInstance() {
    return sInstance;
  }

  @Override
  public ServiceHostView view() {
    // The cast holds because loadView installs a ServiceHostView; any other view set here would
    // throw ClassCastException.
    return (ServiceHostView) super.view();
  }

  @Override
  public void loadView() {
    MLog.v(TAG, "loadView called");

    MLog.d(TAG, "ServiceHost display size:" + displayWidth + ":" + displayHeight);
    setView(new ServiceHostView(getContext()));
    view().addView(navController().view());
    view().addView(view().backButton());

    // Posted so both layouts run later from the view's message queue, after this setup has
    // finished adding the child views.
    view().post(new Runnable() {
      @Override
      public void run() {
        view().layoutWidgets();
        navController().view().layoutWidgets();
      }
    });

    view().backButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MLog.d(TAG, "backbutton tapped");
        ((ServiceHostActivity) mActivity).backToGame();
      }
    });
  }

  @Override
  public void show() {
    // The view is added to the activity only once; later shows find it already has a parent and
    // skip adding it again.
    if(view().getParent() == null) {
      mActivity.addContentView(view(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    super.show();
  }

  @Override
  public void hide() {
    super.hide();
    // Visibility is cleared after the superclass hide has run.
    view().setVisibility(View.INVISIBLE);
  }

  public void showLoadingLabel() {
    // Spinner and label are always shown and hidden together.
    view().spinner().setVisibility(View.VISIBLE);
    view().loadingLabel().setVisibility(View.VISIBLE);    
  }

  public void hideLoadingLabel() {
    view().spinner().setVisibility(View.INVISIBLE);
    view().loadingLabel().setVisibility(View.INVISIBLE);    
  }
}
