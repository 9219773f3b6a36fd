/*
 * Shows a navigation controller's view as a full-screen layer over the activity. A static instance
 * is replaced on each createInstance call, and getInstance returns null until the first one. show
 * attaches the view only while it has no parent, so repeated calls reuse it. hide leaves the view
 * attached but invisible, and isShowing reports the flag these two methods set.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.utils.MLog;

public class CredentialHost extends Host {
	private static String TAG = "CredentialHost";
	private static CredentialHost sInstance;
	
	private boolean mIsShowing = false;
	
	public CredentialHost(Activity activity) {
		super(activity);
	}	
	
	public static CredentialHost createInstance(final Activity activity) {
		sInstance = new CredentialHost(activity);
		return sInstance;
	}
	
	public static CredentialHost getInstance() {
		return sInstance;
	}	
	
	@Override
	public void loadView() {
		MLog.v(TAG, "loadView called");

		this.setView(new UIView(this.getContext()));
		// The navigation controller's view becomes the only child of the wrapper view, which the
		// host then attaches.
		view().addView(navController().view());
	}
	
	@Override
	public void show ()	{
		// Add this view only once to the activity.
		if (view().getParent() == null) {
			mActivity.addContentView(view(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		super.show();
		view().setVisibility(View.VISIBLE);
		mIsShowing = true;
	}
	
	@Override
	public void hide ()	{
		super.hide();
		view().setVisibility(View.INVISIBLE);		
		mIsShowing = false;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
}
