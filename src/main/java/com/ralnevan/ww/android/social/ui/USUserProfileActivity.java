/*
 * Shows a user's profile in a form and, when the profile belongs to the current user, lets it be
 * edited and saved. onCreate fills the form from the user passed in the intent and takes a save
 * and icon-tap handler from the intent, falling back to a default implementation. Edits and icon
 * changes are announced with a "UserChangedSettings" local broadcast. A receiver for
 * "UserProfileTabChanged" either saves the form or reverts it to the stored user. The fields
 * iconUrl, user and broadcastEnabled are shared between the button listeners, that receiver and
 * onActivityResult, and the receiver stays registered until onDestroy.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.image.ImageOptions;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.ImageDownloader;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity showing and editing a user's profile.
 */
public class USUserProfileActivity extends RalnevanActivity {

	/**
	 * Extends Serializable so an implementation can travel in the intent as the
	 * "profile_interface" extra that onCreate reads.
	 */
	public interface IUSUserProfileActivity extends Serializable {
		void onSave(Activity context, String firstName, String lastName, String aboutMe, String iconUrl);
		/**
		 * Both the user image and the change button call this with the parent activity, not with
		 * this one.
		 */
		void onTapIcon(Activity context);
	}
	
	private ProgressDialog progressDialog;
	
	// Interface instance.
	IUSUserProfileActivity profileInterface;

	// Null if not provided through intent
	MBUUser user;
	
	/**
	 * Read with a false default in onCreate, so it is always set before the form setup unboxes it.
	 */
	Boolean isCurrentUser;
	
	/**
	 * Icon URL sent with every save; it starts empty and is replaced by the stored thumbnail, by
	 * an icon returned to onActivityResult, or by the stored user's thumbnail when the form is
	 * reverted.
	 */
	String iconUrl = "";
	
	/**
	 * Cleared while the receiver writes stored values back into the form, so the text watchers do
	 * not announce those writes as user edits.
	 */
	boolean broadcastEnabled = true;
	
	// Receiver for tab-changed events, unregistered in onDestroy.
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Callback called when success or error is finished when saving a user's profile.
	 */
	public interface SaveCallback {
		public void onSuccess(User user);
		public void onFailure(Error error);
	}
	
	/**
	 * Passes the hardware back button on to the parent activity.
	 */
	@Override
	public void onBackPressed() {		
		// Assumes the activity is hosted inside a parent activity, which handles back navigation.
		this.getParent().onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Layout, view and drawable ids are looked up by name through Ralnevan.__private
		// throughout this class.
		setContentView(Ralnevan.__private.getLayoutId("ralnevan_userprofile"));
        
        // ### Setup Customer Support.
        TextView customerSupportTxt = (TextView)findViewById(Ralnevan.__private.getViewId("customerSupportLink"));
        // Re-parses the layout's text as HTML so its markup is shown as formatted text.
        customerSupportTxt.setText(Html.fromHtml((String)customerSupportTxt.getText())); 
        customerSupportTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://support.example/help");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}     	
        });

        // ### Get provided user
		Intent it = getIntent();
		// This local shadows the field, and the field is assigned only after the form has been
		// filled, so until then the receiver's revert path sees no user.
		MBUUser user = it.getParcelableExtra("user");
		isCurrentUser = it.getBooleanExtra("currentUser", false);
        
        // ### Get provided profile interface
		profileInterface = (IUSUserProfileActivity) it.getSerializableExtra("profile_interface");
		if (profileInterface == null)  {
			// Without the extra, saves and icon taps go to the default implementation.
			profileInterface = new USUserProfileImpl();
		}

		// ### Handle tab-changed event
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UserProfileTabChanged");
        
		// Register receiver
        broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String notificationType = intent.getStringExtra("page");
				// Events for other pages are ignored; for the profile page the "save" flag chooses
				// between saving and reverting.
				if ("profile".equals(notificationType))
				{
					boolean saveUser = intent.getBooleanExtra("save", false);
					if (saveUser)
					{
						String comment = ((EditText)findViewById(Ralnevan.__private.getViewId("comment"))).getText().toString();
						String firstName = ((EditText)findViewById(Ralnevan.__private.getViewId("firstName"))).getText().toString();
						String lastName = ((EditText)findViewById(Ralnevan.__private.getViewId("lastName"))).getText().toString();
						// Saves the current field text whether or not the profile is the current
						// user's, since this path does not check isCurrentUser.
						profileInterface.onSave(USUserProfileActivity.this, firstName, lastName, comment, iconUrl);
					}
					else if (USUserProfileActivity.this.user != null)
					{
						// Revert the form to the stored user without signalling changes
						broadcastEnabled = false;
						((EditText)findViewById(Ralnevan.__private.getViewId("comment"))).setText(USUserProfileActivity.this.user.getAboutMe());
						((EditText)findViewById(Ralnevan.__private.getViewId("firstName"))).setText(USUserProfileActivity.this.user.getFirstName());
						((EditText)findViewById(Ralnevan.__private.getViewId("lastName"))).setText(USUserProfileActivity.this.user.getLastName());
			            
			            // The revert also resets iconUrl, dropping any icon picked since the form
			            // was filled.
			            iconUrl = USUserProfileActivity.this.user.getThumbnailUrl();
			            ImageView userImageUrl = (ImageView)findViewById(Ralnevan.__private.getViewId("userImage"));
			            
			            // A non-empty URL is downloaded with the placeholder icon as fallback; an
			            // empty one shows the placeholder directly.
			            if( iconUrl.compareTo("") != 0 )
			            {
			            	ImageDownloader loader = new ImageDownloader();
			                loader.download(iconUrl, userImageUrl, BitmapFactory.decodeResource(getResources(), Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
			            }
			            else
			            {
			            	userImageUrl.setImageResource(Ralnevan.__private.getDrawableId("no_user_icon"));
			            }
			            // Re-enabled only after all three setText calls, because each of them
			            // fires the text watchers synchronously.
			            broadcastEnabled = true;
					}
				}				
			}
		};
		
		// Get context
		Context context = Ralnevan.__private.getContext();
		// Get manager
        if (context != null)
        {
        	// The receiver is registered on the Ralnevan context, not on this activity. If either
        	// the context or the manager is null, tab-change events are never handled.
        	LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        	// Register an observer
        	if (broadcastManager != null)
        		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
        
        // ### Populate form
		if (user != null) {
			String displayName = user.getDisplayName();
			
			String userData = "User Data\n- id: " + user.getId() +
					"\n- Nick: " + user.getNickname() +
					"\n- Name: " + displayName +
					"\n- About: " + user.getAboutMe() +
					"\n- Icon: " + user.getThumbnailUrl() + " / " + user.getBadgeId() +
					"\n- current user: " + (isCurrentUser ? "Yes" : "No");
			Logger.trace();
			
			((TextView)findViewById(Ralnevan.__private.getViewId("username"))).setText(user.getNickname());
			
			final EditText firstName = (EditText)findViewById(Ralnevan.__private.getViewId("firstName"));
			final EditText lastName = (EditText)findViewById(Ralnevan.__private.getViewId("lastName"));
			final EditText aboutMe = (EditText)findViewById(Ralnevan.__private.getViewId("comment"));
	            
			firstName.setText(user.getFirstName());
			lastName.setText(user.getLastName());
			aboutMe.setText(user.getAboutMe());
						
			Button saveButton = (Button)findViewById(Ralnevan.__private.getViewId("saveButton"));
			
			// Only the current user gets the icon, change and save listeners and the text
			// watchers; anyone else sees a read-only form with those buttons hidden.
			if (isCurrentUser) {				
	            ImageView userImage = (ImageView)findViewById(Ralnevan.__private.getViewId("userImage"));
	            userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						profileInterface.onTapIcon(getParent());
					}
				});
		
				Button changeButton = (Button)findViewById(Ralnevan.__private.getViewId("changeButton"));	            
	            changeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						profileInterface.onTapIcon(getParent());
					}
				});
	            
	            saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String comment = aboutMe.getText().toString();
						String first = firstName.getText().toString();
						String last = lastName.getText().toString();
						// Reads iconUrl at click time, so an icon picked after onCreate is
						// included in the save.
						profileInterface.onSave(USUserProfileActivity.this, first, last, comment, iconUrl);
					}
				});
	            
	            TextWatcher inputChangeHandler = new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s) {
						// Fires after every change in any of the three fields, including each
						// keystroke.
						broadcastUserChanged();
					}    
				};
				
				firstName.addTextChangedListener(inputChangeHandler);
				lastName.addTextChangedListener(inputChangeHandler);
				aboutMe.addTextChangedListener(inputChangeHandler);
								
			} else {
				Button changeButton = (Button)findViewById(Ralnevan.__private.getViewId("changeButton"));
				changeButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				
				// Without focus, clicks or a background, the fields read as plain text.
				firstName.setFocusable(false);
				firstName.setClickable(false);
				firstName.setBackgroundColor(Color.TRANSPARENT);
				
				lastName.setFocusable(false);
				lastName.setClickable(false);
				lastName.setBackgroundColor(Color.TRANSPARENT);
				
				aboutMe.setFocusable(false);
				aboutMe.setClickable(false);
				aboutMe.setBackgroundColor(Color.TRANSPARENT);				
			}
						
			String userImageUrl = user.getThumbnailUrl();
			ImageView userImage = (ImageView)findViewById(Ralnevan.__private.getViewId("userImage"));
			
			// Example: on a fresh activity with thumbnail "a.png" the field is still null, so the
			// first branch sets iconUrl and downloads the image; an empty thumbnail shows the
			// placeholder and leaves iconUrl empty. If the URL is non-empty and the field already
			// holds this same user, neither branch runs and the image is left as it is.
			if( userImageUrl.compareTo("") != 0 && this.user != user)
			{
				iconUrl = userImageUrl;
				ImageDownloader loader = new ImageDownloader();
				loader.download(userImageUrl, userImage, BitmapFactory.decodeResource(getResources(), Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
			}    
			else if( userImageUrl.compareTo("") == 0 )
			{
				userImage.setImageResource(Ralnevan.__private.getDrawableId("no_user_icon"));
			}
			
			// Stored last, so the comparison above and the receiver's revert path see the previous
			// value until the form is complete.
			this.user = user;
		}
	}
	
	@Override
	public void onDestroy() {
		Context context = Ralnevan.__private.getContext();
		// Unregisters through the same context the receiver was registered on; if that context is
		// null here, nothing is unregistered.
		if (context != null && broadcastReceiver != null)
			LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/** Tells the profile panel that the form has unsaved changes, unless the form is being reverted. */
    final void broadcastUserChanged() {
		if (broadcastEnabled) {
			// Sent through the application context; LocalBroadcastManager.getInstance keeps one
			// instance per process, so listeners registered through the Ralnevan context receive
			// it too.
			LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).sendBroadcast(new Intent("UserChangedSettings"));
		}
	}

	/** The icon chosen in the avatar picker, which the profile panel passes on. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result carrying a "url" extra changes the icon; cancelled or empty
		// results leave iconUrl and the image untouched.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("url") != null) {
			iconUrl = data.getStringExtra("url");
			new ImageDownloader().download(iconUrl, (ImageView) findViewById(Ralnevan.__private.getViewId("userImage")),
					BitmapFactory.decodeResource(getResources(), Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
			// Counts the new icon as an unsaved change, the same as a text edit.
			broadcastUserChanged();
		}
	}
}
