/*
 * Hosts a two-tab friend picker and reports the user's choice back to the launching code through a
 * local broadcast matched by a random response id. start registers a receiver and launches this
 * activity. onCreate reads the limit, user id and response id from the intent and builds the tabs,
 * whose child activities write into the selected, invited and email sets held here. Confirm sends
 * an invite per invited id, broadcasts COMPLETE with both id lists and finishes. A child can
 * broadcast ERROR, and onDestroy broadcasts DISMISS; the receiver acts only on the first broadcast
 * with its id.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanTabActivity;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.ww.android.social.FriendInviteService;
import com.ralnevan.ww.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class USFriendPickerActivity extends RalnevanTabActivity {
    private static String TAG = "USFriendPickerActivity";
	
	Ralnevan ralnevan;
	TextView friendsLeftText;


	public enum ResultType{COMPLETE, ERROR, DISMISS};	
	/**
	 * These sets are shared with the tab activities through the getters, which add and remove ids
	 * directly; resetSelections swaps in new empty sets rather than clearing them.
	 */
	private Set<String> selectedFriendIds;
	private Set<String> invitedFriendIds;
	private Set<String> invitedEmails;
	/**
	 * Upper bound on selected plus invited friends together, passed on to each tab so it can
	 * refuse extra ticks.
	 */
	private int maxFriendsToSelect;
	private String userId;
	/**
	 * Echoed in every result broadcast so that only the receiver registered by the matching start
	 * call reacts.
	 */
	private String responseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Ralnevan.__private.getLayoutId("ralnevan_friend_picker"));

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = Ralnevan.__private.getStyleId("switchBackDialogAnimation");
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		ralnevan = Ralnevan.getInstance();
		
		// The sets must exist before updateFriendsLeftText below reads their sizes, and before any
		// tab starts using the getters.
		resetSelections();
		
		// Defaults to 10 when the launching intent has no limit. This field and userId must be
		// read before addTab, which copies both into each tab's intent.
		maxFriendsToSelect = getIntent().getIntExtra("maxFriendsToSelect", 10);
		Logger.debug(TAG, "maxFriendsToSelect="+maxFriendsToSelect);
		
		userId = getIntent().getStringExtra("userId");
		
		responseId = getIntent().getStringExtra("responseId");
		
		TextView chooseUpToTextView = (TextView) findViewById(Ralnevan.__private.getViewId("friendPickerChooseUpToTextView"));
		String chooseText = Ralnevan.__private.getLocalizedString(Ralnevan.__private.getStringId("choose_up_to"));
		// Every "__max__" in the localized text becomes the limit, so with a limit of 5 that
		// placeholder reads "5".
		chooseText = chooseText.replaceAll("__max__", ""+maxFriendsToSelect);
		chooseUpToTextView.setText(chooseText);
		
		friendsLeftText = (TextView) findViewById(Ralnevan.__private.getViewId("friendPickerFriendsLeftTextView"));
		updateFriendsLeftText();
		
		// Populate TabHost
		TabHost tabHost = getTabHost();

		// tab 1
		addTab(USFriendPickerRalnevanFriendsActivity.class, tabHost, "ralnevan_friends", getString(Ralnevan.__private.getStringId("ralnevan_friends")));
		
		// tab 2
		addTab(USFriendPickerCurrentGameActivity.class, tabHost, "current_game", getString(Ralnevan.__private.getStringId("current_game")));
		
		// reset selections when tab is switched
		TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener(){
			// Switching tabs discards all picks, so selections never carry over from one tab to
			// the other; the remaining-count text and the tab highlighting are refreshed to match.
			public void onTabChanged(String arg0) {
				resetSelections();
				updateFriendsLeftText();
				updateTabColors();
			}};
		tabHost.setOnTabChangedListener(listener);
		// The explicit color update covers the initial tab, since the change listener may not fire
		// for a tab that is already current.
		tabHost.setCurrentTab(0);
		updateTabColors();
		
		try {
			Ralnevan.__private.getEventReporter().report(new AnalyticsEvent("FRIENDPICKERSHOW"));
		} catch (IEventReporter.EventReportException e) {
			Logger.error(TAG, "Error reporting FriendPickerEvent: " + e);
		}
		// Captured so the invite callbacks below can show toasts against this activity.
		final USFriendPickerActivity pickerActivity = this;
		
		Button confirmButton = (Button) findViewById(Ralnevan.__private.getViewId("friendPickerConfirmButton"));
		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The sets are copied into ArrayLists because sendResult stores each list with
				// putStringArrayListExtra.
				ArrayList<String> selectedFriendList = new ArrayList<String>();
				for (String userId : selectedFriendIds) {
					selectedFriendList.add(userId);
				}
				
				ArrayList<String> invitedFriendList = new ArrayList<String>();
				for (String userId : invitedFriendIds) {
					invitedFriendList.add(userId);
				}
				
				// Send an invite to each invited friend
				for (String friendId : invitedFriendList) {
					try {
						String accessToken = Ralnevan.__private.getAccessToken();						
						String appId = Ralnevan.__private.getAppId();
						String appKey = Ralnevan.getInstance().getAppKey();
						
						FriendInviteService.sendFriendInviteToEmailIfPossible(friendId, accessToken, appId, appKey,
							new IRalnevanHttpResponseHandler.__private.OnSendFriendInviteToEmailIfPossibleResponseHandler() {
								@Override
								public void onComplete() {
									ToastUtil.makeText(pickerActivity, Ralnevan.__private.getStringId("invite_sent")).show();
								}
								
								@Override
								public void onError(Error error) {
									ToastUtil.makeText(pickerActivity, getString(Ralnevan.__private.getStringId("invite_error"))+error.getLocalizedDescription())
										.show();
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				USFriendPickerActivity host = USFriendPickerActivity.this;
				try {
					// The reported count covers selected friends only, not invited ones.
					Ralnevan.__private.getEventReporter().report(new AnalyticsEvent("FRIENDPICKERPICK", selectedFriendList.size()));
				} catch (IEventReporter.EventReportException e) {
					Logger.error(TAG, "Error reporting FriendPickerEvent: " + e);
				}
				HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
				result.put("selectedFriendUserIds", selectedFriendList);
				result.put("invitedFriendUserIds", invitedFriendList);
				// COMPLETE is broadcast before finish, so the receiver from start handles it and
				// unregisters; the DISMISS that onDestroy sends afterwards then finds no receiver.
				host.sendResult(USFriendPickerActivity.ResultType.COMPLETE, result);
				resetSelections();
				finish();
			}});
		
	}
	
	/**
	 * Each tab is a child activity started from an intent carrying the limit and the user id. Its
	 * indicator is an inflated TextView, which updateTabColors later casts back.
	 */
	private void addTab(Class<?> cls, TabHost tabHost, String tabId, String title) {
		Intent intent = new Intent().setClass(this, cls);
		intent.putExtra("maxFriendsToSelect", maxFriendsToSelect);
		intent.putExtra("userId", userId);
		
		// customize text style
		LayoutInflater inflater = getLayoutInflater();
		TextView tv = (TextView)inflater.inflate(
				Ralnevan.__private.getLayoutId("ralnevan_friend_picker_tab_indicator"), getTabWidget(), false);
		tv.setText(title);
		tv.setTextColor(Color.parseColor("#ffffff"));
		TabHost.TabSpec tab = tabHost.newTabSpec(tabId).setIndicator(tv).setContent(intent);
		tabHost.addTab(tab);
	}
	
	/**
	 * All tab indicators are dimmed to normal weight, then the current one is made white and bold.
	 * This relies on every tab widget child being the TextView inflated in addTab.
	 */
	final void updateTabColors() {
		TabHost tabHost = getTabHost();
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i);
			tv.setTextColor(Color.parseColor("#DDDDDD"));
			tv.setTypeface(null, Typeface.NORMAL);
		}
		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setTypeface(null, Typeface.BOLD);
	}
	
	@Override
	protected void onDestroy() {
		try {
			Ralnevan.__private.getEventReporter().report(new AnalyticsEvent("FRIENDPICKERHIDE"));
		} catch (IEventReporter.EventReportException e) {
			Logger.error(TAG, "Error reporting FriendPickerEvent: " + e);
		}
		// Sent unless the picker is only made again (as on rotation), but it only reaches the caller
		// when no COMPLETE or ERROR came first, as when the picker is closed with back. Otherwise
		// the receiver is already gone.
		ResultType result = ResultType.DISMISS;
		if (!isChangingConfigurations()) {
			LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).sendBroadcast(new Intent(
				"com.ralnevan.ww.android.social.ui.USFriendPickerActivity.Result").putExtra(
						   "responseId", responseId).putExtra("resultType", result));
		}
		super.onDestroy();
	}

	/**
	 * Returns the live set, not a copy; tabs mutate it directly. A reference kept across
	 * resetSelections points at the discarded set.
	 */
	public final Set<String> getSelectedFriendIds() {
		return selectedFriendIds;
	}
	
	/**
	 * Remaining = limit minus selected minus invited; invited emails are not counted. For example,
	 * a limit of 10 with 3 selected and 2 invited shows 5.
	 */
	public final void updateFriendsLeftText() {
		int numFriends = maxFriendsToSelect - (selectedFriendIds.size()+invitedFriendIds.size());
		String updatedText = Ralnevan.__private.getLocalizedString(Ralnevan.__private.getStringId("friends_left"));
		updatedText = updatedText.replaceAll("__numFriends__", ""+numFriends);
		friendsLeftText.setText(updatedText);
	}

	public final Set<String> getInvitedFriendIds() {
		return invitedFriendIds;
	}

	public final void resetSelections() {
		this.selectedFriendIds = new HashSet<String>();
		this.invitedFriendIds = new HashSet<String>();
		this.invitedEmails = new HashSet<String>();
	}
	public final Set<String> getInvitedEmails() {
		return invitedEmails;
	}

	/**
	 * Each map entry becomes a string-list extra under its own key. A null map sends only the
	 * response id and result type.
	 */
	public final void sendResult(ResultType resultType, HashMap<String, ArrayList<String>> map) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext());
		Intent intent = new Intent("com.ralnevan.ww.android.social.ui.USFriendPickerActivity.Result");
		if (map != null) {
			for (String key : map.keySet()) {
				intent.putStringArrayListExtra(key, map.get(key));
			}
		}
		intent.putExtra("responseId", responseId);
		intent.putExtra("resultType", resultType);
		localBroadcastManager.sendBroadcast(intent);		
	}
	/**
	 * The error is stored as a Parcelable extra, which the receiver in start casts to Error.
	 */
	public final void sendError(ResultType resultType, Parcelable error) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext());
		Intent intent = new Intent("com.ralnevan.ww.android.social.ui.USFriendPickerActivity.Result");
		intent.putExtra("responseId", responseId);
		intent.putExtra("resultType", resultType);
		intent.putExtra("error", error);
		localBroadcastManager.sendBroadcast(intent);		
	}
	/**
	 * The receiver is registered before the activity starts, so no result broadcast can arrive
	 * before it is listening.
	 */
	public static void start(final Activity activity, int maxFriends,
							 final Service.IOpenFriendPickerCallback callback) {
		// A fresh random id per call keeps one picker's receiver from reacting to broadcasts of
		// another picker, since they all share the same action.
		final String responseId = UUID.randomUUID().toString();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralnevan.ww.android.social.ui.USFriendPickerActivity.Result");
		

		BroadcastReceiver reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				Bundle bundle = intent.getExtras();
				String receivedResponseId = (String) bundle.get("responseId");
				final ResultType type = (ResultType) bundle.get("resultType");
				// Broadcasts with a missing or different id return without unregistering, leaving
				// this receiver waiting for its own result.
				if (receivedResponseId == null || !receivedResponseId.equals(responseId)) {
					return;
				}
				// Unregistering on the first matching broadcast means any later one for the same
				// id, such as the DISMISS sent from onDestroy after COMPLETE, is ignored.
				LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).unregisterReceiver(this);
				// The caller's callback runs on the launching activity's UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (type) {
							case COMPLETE: {
								final List<String> selectedIds = intent.getStringArrayListExtra("selectedFriendUserIds");
								final ArrayList<String> inviteIds = intent.getStringArrayListExtra("invitedFriendUserIds");
								People.IGetUsersCallback getUsersCallback = new People.IGetUsersCallback() {
									@Override
									public void onComplete(SimpleAPIStatus status, Error error,
														   List<User> users) {
										// Users are split by id: any returned user whose id is
										// among the selected ids goes to selected, and every other
										// user goes to invited. For example, selected [a] and
										// invited [b] with users a and b found gives selected [a]
										// and invited [b].
										switch (status) {
											case success: {
												ArrayList<User> selected = new ArrayList<User>();
												ArrayList<User> invited = new ArrayList<User>();
												for (User user : users) {
													if (selectedIds.contains(user.getId())) {
														selected.add(user);
													} else {
														invited.add(user);
													}
												}
												callback.onComplete(DismissableAPIStatus.success, null, selected, invited);
												break;
											}
											case error: {
												callback.onComplete(DismissableAPIStatus.error, error, null, null);
												break;
											}
											// Statuses other than success and error produce no
											// callback at all.
											default:
												break;
										}
									}
								};
								// Selected and invited ids are merged so a single lookup resolves
								// both groups.
								ArrayList<String> ids = new ArrayList<String>();
								ids.addAll(selectedIds);
								ids.addAll(inviteIds);
								People.getUsers(ids, getUsersCallback);
								break;
							}
							case DISMISS: {
								callback.onComplete(DismissableAPIStatus.dismiss, null, null, null);
								break;
							}
							case ERROR: {
								Error error = (Error) intent.getExtras().get("error");
								callback.onComplete(DismissableAPIStatus.error, error, null, null);
								break;
							}
						}
					}
				});
			};
		};
		
		LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).registerReceiver(reciever, filter);
		Intent intent = new Intent(activity, USFriendPickerActivity.class);
		intent.putExtra("maxFriendsToSelect", maxFriends);
		// The current session user's id is passed so the tabs can fetch that user's friends.
		intent.putExtra("userId", Ralnevan.__private.getSession().getCurrentUser().getId());
		intent.putExtra("responseId", responseId);
		activity.startActivity(intent);
		
	}

}
