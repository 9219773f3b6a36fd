/*
 * Provides one tab of the friend picker: it lists the friends that People.getFriendsWithGame
 * returns for the user id and writes each tick into the parent picker's shared sets. On every
 * resume it recounts the parent's picks, fetches the list again, and restores the checked states
 * from the parent's sets. A ticked friend who has the app goes into the selected set; others go
 * into the invited ids and emails. A running count enforces the limit, and a failed fetch shows a
 * toast and has the parent broadcast ERROR.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanListActivity;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.social.adapter.FriendListAdapter;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.util.ToastUtil;

import java.util.List;

public class USFriendPickerCurrentGameActivity extends RalnevanListActivity {
	USFriendPickerActivity pickerActivity;
	
	int maxFriendsToSelect;
	
	int selectedCount;
	
	String userId;

	ProgressDialog progressDialog;
	final String TAG = "USFriendPickerCurrentGameActivity";

	public USFriendPickerCurrentGameActivity() {}

	@Override
	public void onBackPressed() {
		// make this back button back the friendpicker
		pickerActivity.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Ralnevan.__private.getLayoutId("ralnevan_friends"));
		
		// The parent is the tab host; onResume and the check listener depend on this cast for the
		// shared sets and the result broadcasts.
		pickerActivity = (USFriendPickerActivity) getParent();
		
		maxFriendsToSelect = getIntent().getIntExtra("maxFriendsToSelect", 10);
		Logger.debug(TAG, "maxFriendsToSelect="+maxFriendsToSelect);
		userId = getIntent().getStringExtra("userId");
		// A missing user id is only logged; the friend fetch in onResume still runs with it.
		if (userId == null || userId.length() == 0) {
			Logger.error(TAG, "No userId in the session.");
		}

		if (Ralnevan.isInitialized()==false) {
			Logger.error(TAG, "Ralnevan is not initialzed, tearing down the friend picker.");
			finish();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
		// The count is taken from the parent's sets and the list is fetched again on every resume.
		selectedCount = pickerActivity.getSelectedFriendIds().size()
				+ pickerActivity.getInvitedFriendIds().size();
		final USFriendPickerCurrentGameActivity activity = this;
		IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler = 
			new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler(){
				@Override
				public void onComplete(List<User> friends, PageOptionsResult options) {
					final FriendListAdapter adapter = 
						new FriendListAdapter(
								activity,
								Ralnevan.__private.getLayoutId("friend_picker_list_item"),  // layout resource ID
								friends
					);
					
					// The listener is attached before the checked states are restored below.
					adapter.setCheckListener(createCheckListener(adapter));
					setListAdapter(adapter);

					// Update the check status based on the parent activity's selected and invited userIds sets
					for (String userId : pickerActivity.getSelectedFriendIds()) {
						adapter.getCheckedStates().put(userId, true);
					}
					for (String userId : pickerActivity.getInvitedFriendIds()) {
						adapter.getCheckedStates().put(userId, true);
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onError(Error error) {
					ToastUtil
					.makeText(activity, Ralnevan.__private.getStringId("friend_retrieve_fail"))
					.show();
					Logger.info(TAG, "friend_retrieve_fail: "
							+ "'" + error.getDescription() + "'"
							+ "- cause of the error was:"
							, error.getCause());        
					// The parent broadcasts ERROR, so the caller's receiver unregisters and
					// reports the error, but the picker itself is not finished here.
					pickerActivity.sendError(USFriendPickerActivity.ResultType.ERROR, error);
				}
			};
		
		People.getFriendsWithGame(userId, null, handler);
	}
	
	/**
	 * Creates the listener that will be used for checkbox changes <p>
	 * @param adapter the adapter whose checked states are updated
	 * @return the listener
	 */
	protected final FriendListAdapter.CheckListener createCheckListener(final FriendListAdapter adapter) {
		// A tick is refused once the count reaches the limit. The listener is detached while the
		// box is unticked so the revert does not re-enter it and decrement the count. For example,
		// with a limit of 3 and 3 picked, a fourth tick is reverted and the count stays 3.
		return new FriendListAdapter.CheckListener() {
	        // When the checkbox of a list item is checked/unchecked...
	        @Override
	        public void onCheckedChanged (CompoundButton checkBox, boolean isChecked) {
	        	// first check if the checkbox limit would be exceeded
	        	if (maxFriendsToSelect <= selectedCount && isChecked) {
					adapter.setCheckListener(null);
	        		checkBox.setChecked(false);
	        		adapter.setCheckListener(this);
	        		return;
	        	}
	            // The row's checkbox tag holds the friend shown in that row.
	            MBUUser friend = (MBUUser) checkBox.getTag(); // get the item
	            String userId = friend.getId();
	            adapter.getCheckedStates().put(friend.getId(), isChecked);   // store its checked-state
	            // Friends with the app count as selected, and the rest as invitees whose email is
	            // also recorded. Unticking removes the friend from the same set it was added to.
	            if (isChecked) {
	            	selectedCount ++;
					if (friend.isHasApp()) {
						pickerActivity.getSelectedFriendIds().add(userId);
					} else {
						pickerActivity.getInvitedFriendIds().add(userId);
						pickerActivity.getInvitedEmails().add(friend.getEmail());
					}
	            } else {
	            	selectedCount --;
					if (friend.isHasApp()) {
						pickerActivity.getSelectedFriendIds().remove(userId);
					} else {
						pickerActivity.getInvitedFriendIds().remove(userId);
						pickerActivity.getInvitedEmails().remove(friend.getEmail());						
					}
				}
	            // Keeps the parent's remaining-friends text in step with the shared sets after
	            // every accepted change.
	            pickerActivity.updateFriendsLeftText();
			}
		};
	}
}
