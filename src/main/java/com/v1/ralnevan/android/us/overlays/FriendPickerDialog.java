/*
 * A full-screen translucent dialog for picking friends. show stores the selection limit and the
 * completion callback, reports a show event and opens the window. The first opening runs onCreate,
 * which builds a cover area, a top bar with a logo, a tab pane with two buttons above a list, and
 * a bottom bar with a counter text and a confirm button. onCreate then wires the clicks, places
 * every view from fixed rectangles, loads two bitmaps from assets, applies colors and fills the
 * list with seven placeholder users. Tapping the cover or confirm reports analytics, calls the
 * stored callback and dismisses the dialog.
 */
package com.v1.ralnevan.android.us.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.v1.ralnevan.android.analytics.FriendPickerEvent;
import com.v1.ralnevan.android.social.User;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendPickerDialog extends Dialog {
	

	/**
	 * Used for window metrics, asset loading and the list adapter, so it must be the activity the
	 * dialog was built for.
	 */
	private Activity activity;
	/**
	 * Set only by show and read by both click listeners, so a click before show has run would find
	 * it null.
	 */
	private Service.OnFriendPickerComplete onComplete;	
	private int maxFriendsToSelect;
	
	// main components
	private UILayout baseView;	
	
	// list view area
	private Button gameCoverView;	
	private UILayout tabAndListBgPane;
	
	// top bar area
	private UILayout topBarBgPane;	
	private Button ralnevanLogo;
	private Button buttonAllFriends;
	private Button buttonCurrentGameFriends;
	private ListView listView;
	
	// bottom bar
	private UILayout bottomBar;
	private TextView bottomBarText;
	private Button confirmButton;
	private BitmapDrawable noUserIcon;
	

	
	
	public interface OnFriendPickComplete {
		// callback method when user press "OK"
		public void onPicked();
		// callback method when user press "Send Invite mail"
		public void onInviteSent();		
		// callback method after the dialog was dismissed.
		public void onDismiss();
	}


	/**
	 * The translucent, untitled theme lets the transparent base view show whatever lies beneath
	 * the dialog.
	 */
	public FriendPickerDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
	}

	
	/**
	 * Runs on the first show, after show has stored maxFriendsToSelect, so the counter text built
	 * here already holds the caller's limit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     baseView = new UILayout(getContext());
	     
	     // list view area
	     gameCoverView = new Button(getContext());
	       baseView.addView(gameCoverView);
	     tabAndListBgPane = new UILayout(getContext());
	        baseView.addView(tabAndListBgPane);
	     
	     // top bar area
	     topBarBgPane = new UILayout(getContext());
	       baseView.addView(topBarBgPane);
	     
	     ralnevanLogo = new Button(getContext());
	         topBarBgPane.addView(ralnevanLogo);	     
	     
	     buttonAllFriends = new Button(getContext());
	       tabAndListBgPane.addView(buttonAllFriends);	    
	       
	     buttonCurrentGameFriends = new Button(getContext());
	     tabAndListBgPane.addView(buttonCurrentGameFriends);	    
	     buttonAllFriends.setText(Localization.text("Ralnevan Friends"));
	     buttonCurrentGameFriends.setText("current game");
	     
	     listView = new ListView(getContext());
	     tabAndListBgPane.addView(listView);	     

	     // bottom bar
	     bottomBar = new UILayout(getContext());
	       baseView.addView(bottomBar);
	     bottomBarText = new TextView(getContext());
	       bottomBar.addView(bottomBarText);
	       bottomBarText.setText("Choose up to " + maxFriendsToSelect + " friends: 0 left");
	     confirmButton = new Button(getContext());
	       bottomBar.addView(confirmButton);
	       confirmButton.setText("confirm");
	     
	       
	       // Each step below needs every widget created above: layoutWidgets uses them as map keys
	       // and loadStyles sets their backgrounds.
	       setClickListeners();
	       layoutWidgets();
	       loadLogoImage();
	       loadNoUserIcon();
	       loadStyles();
	       setupDummyData();
	       
	       setContentView(baseView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Fills the list with seven users that carry only a nickname, so the list shows rows without
	 * any real friend data.
	 */
	private void setupDummyData() {
		String[] dummyNames = new String[]{"piyopiyo", "hogehoge", "mogemoge", "pokopoko", "ponpon", "dondon", "mokumoku"};
		
		ArrayList<User> users = new ArrayList<User>();

		for (int i = 0; i < dummyNames.length; i++) {
		   User user = new User();
		   user.setNickname(dummyNames[i]);
		   users.add(user);
		}
		
		FriendListAdapter adapter = new FriendListAdapter(activity);
		adapter.setFriends(users);
		listView.setAdapter(adapter);
	} 
	
	private void setClickListeners() {
		final Dialog dialog = this;
		// click event when clicked outside of a dialog
		gameCoverView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reporting is wrapped so that a failing reporter only logs, and the dialog is
				// still dismissed and the callback still runs.
				try {
					AnalyticsHelper.getReporter().report(new FriendPickerEvent("FRIENDPICKERHIDE"));
				} catch (Exception e) {							
					MLog.e("FriendPickerDialog", "Error reporting event!" + e);
				}
				dialog.dismiss();
				onComplete.onDismiss();
			}
		});

		// Confirm calls the callbacks first, then reports the pick count and a hide event, and
		// only then dismisses.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// debug code: always reports a fixed user id
				ArrayList<String> pickedUserIds = new ArrayList<String>();
				pickedUserIds.add("40113");
				onComplete.onPicked(pickedUserIds);
				onComplete.onDismiss();
				
				try {
					AnalyticsHelper.getReporter().report(new FriendPickerEvent("FRIENDPICKERPICK", pickedUserIds.size()));
				} catch (Exception e) {							
					MLog.e("FriendPickerDialog", "Error reporting event!" + e);
				}
				try {
					AnalyticsHelper.getReporter().report(new FriendPickerEvent("FRIENDPICKERHIDE"));
				} catch (Exception e) {							
					MLog.e("FriendPickerDialog", "Error reporting event!" + e);
				}
				dialog.dismiss();
			}
		});	
	}
		
	
	/**
	 * Reads the real screen size and builds one rectangle per view. The tab pane starts at y=354,
	 * which is the 288-pixel cover plus the 66-pixel top bar. On an 800-pixel-high screen the pane
	 * is 800-288-66-32 = 414 high, the bottom bar starts at 800-62-32 = 706, and the list is
	 * 800-478 = 322 high.
	 */
	public void layoutWidgets () {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int W = metrics.widthPixels; 
		final int H = metrics.heightPixels;
		
		ViewRect mainRect = new ViewRect(0,0, W, H);
		baseView.setFrameRect(mainRect);
	    
		// ListBox部分のサイズを求める
		final int LIST_BG_HEIGHT = H - 288 - 66 - 62 - 62; // H - (カバー画像高さ) - (上部バーの高さ) - (タブの高さ) - (ボトムバーの高さ)
		
		
		// WVGAベースの座標マップ
		final HashMap<View, ViewRect> LAYOUT_RECTS = new HashMap<View, ViewRect>() {{
			put (gameCoverView, new ViewRect(0, 0, W, 288));
			put (tabAndListBgPane, new ViewRect(0, 354, W, H- 288 - 66 - 32));
			put (topBarBgPane, new ViewRect(0, 288, W, 66));
			put (bottomBar, new ViewRect(0, H - 62 -32, W, 62));
			
			// The list starts at y=62 inside the tab pane, just below the 60-pixel-high tab
			// buttons at y=0.
			put (listView, new ViewRect(0, 62, W - 10, LIST_BG_HEIGHT));
			
			// at top bar
			put (ralnevanLogo, new ViewRect(10, 10, 200, 60));
			put (buttonAllFriends, new ViewRect(0, 0, 200, 60));
			put (buttonCurrentGameFriends, new ViewRect(220, 0, 200, 60));
						
			// at bottom bar
			put (bottomBarText, new ViewRect(10, 10, 200, 60));
			put (confirmButton, new ViewRect(290, 0, 150, 60));
			
		}};
		

		// Applies the whole map in one call, so any view added to onCreate also needs an entry
		// here to be placed.
		ViewRect.applyLayoutParamsWithWVGARects(LAYOUT_RECTS);
	}

	
	/**
	 * The limit and the callback are stored before super.show, because super.show may run
	 * onCreate, which reads the limit.
	 */
	public void show (int maxFriendsToSelect, Service.OnFriendPickerComplete onComplete) {
		this.maxFriendsToSelect = maxFriendsToSelect;
		this.onComplete = onComplete;
		try {
			AnalyticsHelper.getReporter().report(new FriendPickerEvent("FRIENDPICKERSHOW"));
		} catch (Exception e) {							
			MLog.e("FriendPickerDialog", "Error reporting event!" + e);
		}	
		// The text view is null before the first onCreate, which sets the same text itself; on
		// later shows this refreshes it with the new limit.
		if (bottomBarText != null) {
			bottomBarText.setText("Choose up to " + maxFriendsToSelect + " friends: 0 left");
		}
		super.show();		
	}

	
	public void loadStyles () {
		baseView.setBackgroundColor(Color.TRANSPARENT);
		topBarBgPane.setBackgroundColor(0xEE0C152D);
		tabAndListBgPane.setBackgroundColor(0xEE13243B);
		listView.setBackgroundColor(0xFFFFFFFF);
		
		final int GRADIENT_COLOR_TABLE[] = new int[] {
				0x66000000,
				0x66000000,
				0xE5011E4C			
		};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLOR_TABLE);
		// The first two stops are the same color, so the cover keeps one even shade for 94% of its
		// height and blends into the third color only near the bottom.
		gradient.setGradientCenter(0f, 0.94f);
		gameCoverView.setBackgroundDrawable(gradient);
		
		int BOTTOM_BAR_COLOR_TABLE[] = new int[] {			
				0xFF1C2A56,
				0xFF244272 
		};
		GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, BOTTOM_BAR_COLOR_TABLE);
		bottomBar.setBackgroundDrawable(gradient2);
		
		
		// style for each components
		StyleSheets.commonElements().standardButton().applyTo(confirmButton);
		bottomBarText.setTextColor(0xFFFFFFFF);

	}
	
	
	// -- ideally, this code should be in standardized utility function 
	private void loadLogoImage () {

		InputStream is;
		// If the asset cannot be opened, the exception is printed and the logo button keeps no
		// background image.
		try {
			is = activity.getResources().getAssets().open("ralnevan/us/images/mobagelogotm.png");
			Bitmap bm = BitmapFactory.decodeStream(is);
			ralnevanLogo.setBackgroundDrawable(new BitmapDrawable(bm));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	private void loadNoUserIcon() {
		InputStream is;
		try {
			is = activity.getResources().getAssets().open("ralnevan/us/images/no-user-icon.png");
			Bitmap bm = BitmapFactory.decodeStream(is);
			noUserIcon = new BitmapDrawable(bm);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * Returns null before onCreate has run, or when the icon asset failed to load.
	 */
	public BitmapDrawable getNoUserIcon() {
		return this.noUserIcon; 
	}
	
	
	
	
} // Dialog
