/*
 * Asks the user for an email address and requests a password-reset email for it. loadView first
 * reads the display metrics, builds the panel and its children, then styles them and lays them
 * out. The Send button posts the typed address to the users/reset_password API. The reply or
 * transport failure goes to the OnComplete callback passed in by the caller.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.USSocialPFRequest;
import com.v1.ralnevan.android.us.USSocialPFResponseHandler;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.DisaggregatedCredentialsHeaderView;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordScreen extends NavigableViewController {

	private static String TAG = "MockForgotPasswordScreen";
	
	private DisaggregatedCredentialsHeaderView backgroundView;
	private TextView titleLabel;
	private TextView descLabel;
	private TextView emailLabel;
	private EditText emailEditText;
	private Button sendButton;
	
	/**
	 * Receives the result of each reset request. Every send path, success, server-reported
	 * failure, parse failure and transport error, ends in exactly one call on it.
	 */
	private OnComplete mOnComplete;

	public ForgotPasswordScreen(Activity pActivity, OnComplete onComplete) {
		super(pActivity);
		mOnComplete = onComplete;
	}
	
	@Override
	public void layoutWidgets() {
		ViewRect mainRect = navController().view().getFrameRect();
		MLog.v(TAG, "LoginScreen Rect=" + mainRect.toString());
		view().setFrameRect(mainRect);
		
		// mDisplayMetrics is only filled in loadView, so layoutWidgets gives wrong sizes if it
		// runs before loadView.
		int W = mDisplayMetrics.widthPixels;
        int H = mDisplayMetrics.heightPixels;
        
		// Scale factors against a 480x800 base. On 720x1280, WS = 1.5 and HS = 1.6, so the panel
		// is inset 22.4 px at top, 21 px at the sides and 560 px at the bottom.
		double WS	= (double)W / 480.0;
		double HS	= (double)H / 800.0;
		
		// background view
		ViewRect backgroundViewOnTop = mainRect.clone().inset(14.0*HS, 14.0*WS, 350.0*HS, 14.0*WS);
		backgroundView.setFrameRect(backgroundViewOnTop);
		
		// The labels, field and button are children of backgroundView, so these rects place them
		// within the panel.
		ViewRect.applyLayoutParamsWithWVGARects( new HashMap<View,ViewRect>() {{
			put( titleLabel, 	new ViewRect(14.0, 80.0, 424.0, 40.0) );
			put( descLabel, 	new ViewRect(14.0, 100.0, 416.0, 120.0) );
			put( emailLabel, 	new ViewRect(14.0, 185.0, 424.0, 60.0) );
			put( emailEditText, new ViewRect(14.0, 250, 424.0, 60.0) );
			put( sendButton, 	new ViewRect(140, 330, 172.0, 60.0) );
		}} );
	}

	@Override
	public void loadView() {
		MLog.v(TAG, "loadView called");
		// has to be done first
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        MLog.v(TAG, "screenMetrics " + mDisplayMetrics.widthPixels + ":" + mDisplayMetrics.heightPixels);
		
		// main view
		setView(new UIView(getContext()));
		// set view size
		view().setSize(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

		// background panel
		// must create all elements first
		backgroundView = new DisaggregatedCredentialsHeaderView(getContext());
		view().addView(backgroundView);
		
		// title
		titleLabel = new TextView(getContext());
		backgroundView.addView(titleLabel);
		
		descLabel = new TextView(getContext());
		backgroundView.addView(descLabel);
		
		emailLabel = new TextView(getContext());
		backgroundView.addView(emailLabel);
		
		emailEditText = new EditText(getContext());
		backgroundView.addView(emailEditText);
		
		sendButton = new Button(getContext());
		backgroundView.addView(sendButton);
		
		titleLabel.setText( "Forgot Your Password?" );
		descLabel.setText( Localization.text("No problem! We'll send a password reset email to the address you used to create your Ralnevan or Plus+ account.") );
		emailLabel.setText( Localization.text("Email Address") );
		
		emailEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT |
				  EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS  |
				  EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		sendButton.setText("Send");
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is sent as typed, with no local check; an empty field still makes a
				// request.
				String email = emailEditText.getText().toString();
				sendPasswordResetEmailWithAddress( email );
			}
		});
		
		loadStyles();
		layoutWidgets();
	}
	
	private void sendPasswordResetEmailWithAddress( String emailAddress ) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put( "email", emailAddress );
	   	new USSocialPFRequest().setHttpMethod("POST")
	   		.setApiMethod("users/reset_password")
	   		.setParams( params )
	   		.send(new USSocialPFResponseHandler() {
				
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// getBoolean throws when "success" is absent or not boolean. The exception
						// is printed and passed to mOnComplete as an error with code 0.
						boolean success = response.getBoolean("success");
						if (!success) {
							// When the server reports failure, a missing "error" becomes code 0
							// and a missing "error_msg" an empty message.
							int code 		= response.optInt("error");
							String message 	= response.optString("error_msg");
							mOnComplete.onError(new com.v1.ralnevan.android.Error(code, message));
						}else{
							mOnComplete.onSuccess();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mOnComplete.onError(new com.v1.ralnevan.android.Error(0, e.getMessage()));
					}
				}
				
				@Override
				public void onError(com.v1.ralnevan.android.Error error) {
					// Transport failures are logged and passed to the callback unchanged.
					MLog.e(TAG, "login request failure" + error.getCode() + error.getDescription());
					mOnComplete.onError(error);
				}
			});
	}

	@Override
	public void didPush(NavEvent e) {		
		// Focus goes to the email field on push, since that field is the screen's only input.
		emailEditText.requestFocus();
		AnalyticsHelper.reportStartUpFlowEvent("LoginReachedForgotPassword");
	}
	
	private void loadStyles() {
		StyleSheets.commonElements().textBox().applyTo(emailEditText);
		StyleSheets.commonElements().standardButton().applyTo(sendButton);
		
		titleLabel.setTextColor( Color.WHITE );
		descLabel.setTextColor( Color.WHITE );
		emailLabel.setTextColor( Color.WHITE );
		
		titleLabel.setGravity(Gravity.TOP);
		descLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		emailLabel.setGravity(Gravity.BOTTOM);
				
		titleLabel.setTextSize( Utils.getDynamicFontSize(20.0f) );
		descLabel.setTextSize( Utils.getDynamicFontSize(14.0f) );
		emailLabel.setTextSize( Utils.getDynamicFontSize(16.0f) );

		titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The panel style is applied last, after the widget styles; it replaces the panel's
		// background drawable.
		applyBackgroundViewStyle( backgroundView );
	}
		
	private void applyBackgroundViewStyle( View view ) {
        // Both gradient stops use the same ARGB value, giving a flat, slightly see-through fill
        // with 10 px rounded corners and a 2 px grey border.
        GradientDrawable dg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {0xE5011E4C,
        		0xE5011E4C});
        dg.setCornerRadius(10);
        dg.setStroke(2, 0xFF666666);
        view.setBackgroundDrawable(dg);
	}

	// Interface for handling password reset success or failure callbacks
	public interface OnComplete {
		public void onSuccess();
		/**
		 * The error carries the server's code and message, code 0 when the response could not be
		 * read as expected, or the transport error as received.
		 */
		public void onError(com.v1.ralnevan.android.Error e);
	}
}
