package com.v1.ralnevan.android.us.overlays;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.social.common.Service;

public class FriendPickerController {
	private static FriendPickerController sInstance;
	
	private FriendPickerDialog mDialog;
	
	private Object mOwner;
	
	private FriendPickerController () {
		mDialog = new FriendPickerDialog(ActivityStorage.getInstance().getCurrent());
		mOwner = ActivityStorage.getInstance().getCurrent();
	}
	
	/**
	 * Lazily creates the single instance on first call; its dialog is rebuilt for the
	 * current activity whenever that activity has changed before showing.
	 */
	public static FriendPickerController getInstance () {
		if (sInstance == null) {
			sInstance = new FriendPickerController();
		}
		return sInstance;
	}
	
	public void show (int maxFriendsToSelect, Service.OnFriendPickerComplete onComplete) {
		if (ActivityStorage.getInstance().getCurrent() != mOwner) {
			mDialog = new FriendPickerDialog(ActivityStorage.getInstance().getCurrent());
			mOwner = ActivityStorage.getInstance().getCurrent();
		}
		mDialog.show(maxFriendsToSelect, onComplete);
	}
	
	public FriendPickerDialog getFriendPickerDialog () {
		return mDialog;
	}
}
