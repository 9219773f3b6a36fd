package com.v1.ralnevan.android.us.overlays;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.social.common.Service;

public class FriendPickerController {
	private static FriendPickerController sInstance;
	
	private FriendPickerDialog mDialog;
	
	private FriendPickerController () {
		mDialog = new FriendPickerDialog(ActivityStorage.getInstance().getCurrent());
	}
	
	/**
	 * Lazily creates the single instance on first call; its dialog stays bound to whichever
	 * activity was current at that moment, even if it later changes.
	 */
	public static FriendPickerController getInstance () {
		if (sInstance == null) {
			sInstance = new FriendPickerController();
		}
		return sInstance;
	}
	
	public void show (int maxFriendsToSelect, Service.OnFriendPickerComplete onComplete) {
		mDialog.show(maxFriendsToSelect, onComplete);
	}
	
	public FriendPickerDialog getFriendPickerDialog () {
		return mDialog;
	}
}
