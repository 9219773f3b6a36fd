/*
 * Shows the last sign-up step, where the user confirms an email address, opts in or out of updates
 * and submits the account. loadView builds the widget tree, fills the email field from the first
 * Google account on the device, applies styles and then calls layoutWidgets, which sizes
 * everything as fractions of the screen. Tapping OK runs doRegStep, which copies the form into the
 * shared registration record, validates the email and, if it passes, creates the user. A new
 * user's id goes to the login callback; server errors are shown as toasts.
 */
package com.v1.ralnevan.android.us.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.USRegistrationRecord;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.DisaggregatedCredentialsHeaderView;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.util.ArrayList;

public class DisaggregatedEmailConfirmation extends NavigableViewController {
	private static String TAG = "DisaggregatedEmailConfirmation";

//-- controller vars
	private USRegistrationRecord registrationRecord;
	/**
	 * Called with the new user's id once createUser succeeds, after the credential host is hidden.
	 */
	private LoginAndRegistrationStepOneScreen.OnLoginComplete onLoginComplete;
	
//-- view vars
	private UILayout backgroundView;
	private TextView labelTitle;
	private TextView emailTitle;
	private EditText emailEditText;
	private CheckBox updatesCheckBox;
	private Button goButton;
	/**
	 * Holds the middle terms row: both link buttons and the "and" label between them, so their
	 * rects are relative to this view rather than the screen.
	 */
	private UIView termsAndConditionsMidLabelsView;
	private TextView termsAndConditionsLabel1;
	private TextView termsAndConditionsLabel2;
	private TextView termsAndConditionsLabel3;
	private Button termsLinkButton;
	private Button conditionsLinkButton;

//-- constructor 
	public DisaggregatedEmailConfirmation(Activity pActivity, LoginAndRegistrationStepOneScreen.OnLoginComplete onLoginComplete ,USRegistrationRecord pRegRecord) {
		super(pActivity);
		// The registration record is shared with the caller; doRegStep overwrites its email and
		// opt-in fields on every submit.
		this.onLoginComplete  = onLoginComplete;
		this.registrationRecord = pRegRecord;
	}
	
//-- NavigableViewController implementation
	/*
	 * View layout  - sets view and layout of embedded views
	 */
	@Override
	public void layoutWidgets() {
		ViewRect mainRect = navController().view().getFrameRect();
		MLog.v(TAG, "LoginScreen Rect=" + mainRect.toString());
		view().setFrameRect(mainRect);
		
		int totalWidth 		= Utils.getScreenWidth();
		int totalHeight 	= Utils.getScreenHeight();
		
		// Zeroing the origin makes every rect cloned or sliced below relative to this view's own
		// top-left corner; the view frame is then set again with the zeroed rect.
		mainRect.left 		= 0;
		mainRect.top 		= 0;
		ViewRect sliceRect = mainRect.clone();
		
        view().setFrameRect(mainRect);
        MLog.d(TAG, "totalWidth" + totalWidth);
        MLog.d(TAG, "mainRectHeight" + mainRect.height);
        // On a 480-wide screen this is a 16 px side inset; the bottom inset is 37.5% of the view
        // height, which keeps the header panel in the upper part.
        double inset = 0.03333333333333333 * totalWidth;
        double inset2 = 0.375 * mainRect.height;
        MLog.d(TAG, "inset" + inset + " : " + inset2);
        ViewRect backgroundViewRect = mainRect.clone().inset(inset, inset, inset2, inset);
        MLog.d(TAG, "backgroundViewRect" + backgroundViewRect.toString());
        backgroundView.setFrameRect(backgroundViewRect);
		
		// HEADER
		// leave room for the header
		sliceRect.sliceVertical(80.0 * (totalHeight / 800.0));

		ViewRect inputRect = sliceRect.sliceVertical(totalHeight * 0.2725);
		// The two insets shrink the form band, first at the sides and then at top and bottom; on
		// 480x800 that is 26 px per side and 10 px at top and bottom.
		inputRect = inputRect.inset(0.0, totalWidth * 0.05416666666666667, 0.0, totalWidth * 0.05416666666666667);
		inputRect = inputRect.inset(totalWidth * 0.020833333333333332, 0.0, totalWidth * 0.020833333333333332, 0.0);

		//"one last thing
		ViewRect tRect = inputRect.sliceVertical(totalHeight * 0.05).inset(0.0, 2.0, 0.0, 2.0);
		labelTitle.setLayoutParams(tRect.getLayoutParams());
		
		//confirm email		
		ViewRect eRect = inputRect.sliceVertical(totalHeight * 0.04).inset(0.0, 2.0, 0.0, 2.0);
		emailTitle.setLayoutParams(eRect.getLayoutParams());
		
		//email edit text
		ViewRect eeRect = inputRect.sliceVertical(totalHeight * .09375).inset(totalHeight * 0.00625, 0.0, totalHeight * 0.00625, 0.0);
		emailEditText.setLayoutParams(eeRect.getLayoutParams());

		//checkbox
		ViewRect checkBoxRect = inputRect.sliceVertical(totalHeight * .06875);
		int eW = (int) (totalWidth * 0.10416666666666667);		
		updatesCheckBox.setLayoutParams(checkBoxRect.getLayoutParams());
		// This runs on every layout pass, so the opt-in box is checked again each time
		// layoutWidgets is called.
		updatesCheckBox.setChecked(true);
		
		//go button
		ViewRect goButtonRect = sliceRect.sliceVertical(totalHeight * 0.0825);
		// Centres a fixed-width button: on a 480-wide screen the width is 208 and the left edge is
		// (480 - 208) / 2 = 136.
		goButtonRect.width = (int) (totalWidth * 0.43333333333333335);
		goButtonRect.left = (totalWidth - goButtonRect.width) / 2;
		goButton.setLayoutParams(goButtonRect.getLayoutParams());

		//slice some space off the top of the bar
		sliceRect.sliceVertical(16.0 * (totalHeight / 800.0));
		ViewRect terms1Rect = sliceRect.sliceVertical(totalHeight * .035);
		ViewRect terms2Rect = sliceRect.sliceVertical(totalHeight * .035);
		ViewRect terms3Rect = sliceRect.sliceVertical(totalHeight * .035);
		
		termsAndConditionsLabel1.setLayoutParams(terms1Rect.getLayoutParams());
		termsAndConditionsLabel3.setLayoutParams(terms3Rect.getLayoutParams());
		termsAndConditionsMidLabelsView.setFrameRect( terms2Rect );
		
		termsAndConditionsLabel1.setGravity( Gravity.CENTER );
		termsAndConditionsLabel2.setGravity( Gravity.CENTER );
		termsAndConditionsLabel3.setGravity( Gravity.CENTER );
		
        // On 480 px width the Terms button spans x 70 to 210 and the Privacy button x 270 to 390.
        // The "and" label fills the whole row and is centred, so it sits between them.
        double termButtonWidth = totalWidth * 0.2916666666666667;
        double conditionButtonWidth = totalWidth * 0.25;
        double termsButtonPosX = totalWidth * 0.14583333333333334;
        double conditionsButtonPosX = totalWidth * 0.5625;

		ViewRect termsLinkButtonRect =  new ViewRect(
				termsButtonPosX,
				0,
				termButtonWidth,
				terms2Rect.height );

		ViewRect termsAndConditionsLabel2Rect = new ViewRect(
				0,
				0,
				terms2Rect.width,
				terms2Rect.height );
		
		ViewRect conditionsLinkButtonRect =  new ViewRect(
				conditionsButtonPosX,
				0,
				conditionButtonWidth,
				terms2Rect.height );		
		
		termsLinkButton.setLayoutParams( termsLinkButtonRect.getLayoutParams() );
		termsAndConditionsLabel2.setLayoutParams( termsAndConditionsLabel2Rect.getLayoutParams() );
		conditionsLinkButton.setLayoutParams( conditionsLinkButtonRect.getLayoutParams() );
	}

	/*
	 * Initialize the view controller
	 * - creates the main container view and all elements, sets their text,
	 * 	prefills the email from the first Google account and sets display
	 * 	properties before layoutWidgets() is called
	 */
	@Override
	public void loadView() {
		// Call order matters here: all widgets are created before loadStyles and layoutWidgets
		// touch them.
		MLog.v(TAG, "loadView called");

		// main view
		setView(new UIView(getContext()));
		// set view size
		view().setSize(Utils.getScreenWidth(), Utils.getScreenHeight());

		// background panel
		// must create all elements first
		backgroundView = new DisaggregatedCredentialsHeaderView(getContext());
		view().addView(backgroundView);
		
		labelTitle = new TextView(getContext());
		view().addView(labelTitle);
		
		emailTitle = new TextView(getContext());
		view().addView(emailTitle);
		
		emailEditText = new EditText(getContext());
		view().addView(emailEditText);
		
		updatesCheckBox = new CheckBox(getContext());
		view().addView( updatesCheckBox );
		
		goButton = new Button(getContext());
		view().addView( goButton );
		
		termsAndConditionsMidLabelsView = new UIView( getContext() );
		view().addView( termsAndConditionsMidLabelsView );

		termsLinkButton = new Button( getContext() );
		termsAndConditionsMidLabelsView.addView( termsLinkButton );
		
		conditionsLinkButton = new Button( getContext() );
		termsAndConditionsMidLabelsView.addView( conditionsLinkButton );
		
		termsAndConditionsLabel1 = new TextView(getContext());
		view().addView(termsAndConditionsLabel1);
		
		termsAndConditionsLabel2 = new TextView(getContext());
		termsAndConditionsMidLabelsView.addView(termsAndConditionsLabel2);
		
		termsAndConditionsLabel3 = new TextView(getContext());
		view().addView(termsAndConditionsLabel3);

		labelTitle.setText( Localization.text("One last thing!") );
		emailTitle.setText( Localization.text("Please confirm your email.") );
		goButton.setText( Localization.text("OK") );
		updatesCheckBox.setText(" " + Localization.text("Get Ralnevan news & updates") );
		termsLinkButton.setText( Localization.text("Terms of Service") );
		termsAndConditionsLabel1.setText( Localization.text("By tapping \"OK\", you agree to our") );
		termsAndConditionsLabel2.setText( Localization.text("and") );
		termsAndConditionsLabel3.setText( Localization.text("and that you are at least 14 years old.") );
		conditionsLinkButton.setText( Localization.text("Privacy Policy") );
		
		
		// Only the first account whose type is "com.google" is used. If reading accounts throws
		// SecurityException, the field stays empty and only a stack trace is printed.
		try{
			AccountManager accountManager = AccountManager.get(getContext());
			Account[] accounts = accountManager.getAccounts();
			for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];

				if(account.type.equals("com.google")){
					emailEditText.setText(account.name);
					break;
				}
			}
		}catch(SecurityException e){
			e.printStackTrace();;
		}

		
		emailEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT |
				  EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS  |
				  EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
				  EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		emailEditText.setHint( Localization.text("Enter email here") );
		
		goButton.setText("OK");

		goButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doRegStep();
				}
			});
		
		termsLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The legal pages are pushed on the singleton CredentialHost's navigation
				// controller, not on this screen's navController().
				CredentialHost.getInstance().navController().pushViewController(new RegistrationWebScreen(
						mActivity, 
						"http://app.portal.example/terms"));
			}
		});
		
		conditionsLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CredentialHost.getInstance().navController().pushViewController(new RegistrationWebScreen(
						mActivity, 
						"http://app.portal.example/privacy"));
			}
		});
		
		loadStyles();
		layoutWidgets();
	}	
	
	private void doRegStep() {
		// Hiding the keyboard and resetting the title and text box first clears any error state
		// from the previous attempt before validating again.
		resetViewState();
		
		// clear out previous errors
		registrationRecord.clearErrors();
		
		// load form values into the registration model
		registrationRecord.setOptIn( updatesCheckBox.isChecked() );
		registrationRecord.setEmail( emailEditText.getText().toString() );

		// check for input validation errors
		USRegistrationRecord.RegError regError = registrationRecord.validateEmail();
		// A validation failure only restyles the form and sends no request; the user must edit and
		// tap OK again.
		if ( regError != null ) {
			emailTitle.setTextColor(Color.RED);
			emailTitle.setText( Localization.text("Please enter a valid email") );
			StyleSheets.commonElements().textBoxError().applyTo(emailEditText);
			
		} else {
			
			final ProgressDialog dialog = new ProgressDialog(getContext());
			dialog.setMessage( Localization.text("Verifying...") );
			// The dialog cannot be cancelled, so it stays up until one of the createUser callbacks
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			
			registrationRecord.createUser( new USRegistrationRecord.OnCreateUserComplete() {

				@Override
				public void onSuccess(String socialUserGuid) {
					dialog.dismiss();
					// The credential host is hidden before the callback, so the caller resumes
					// with the login UI already gone.
					navController().getHost().hide();
					onLoginComplete.onLoginComplete( socialUserGuid );
				}

				@Override
				public void onError(ArrayList<USRegistrationRecord.RegError> errors) {
					dialog.dismiss();
					// An empty error list still dismisses the dialog but shows nothing, leaving
					// the form as it was.
					if( errors.size() > 0 ) {
						for( USRegistrationRecord.RegError error : errors )
							Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	private void resetViewState() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view().getWindowToken(), 0);

		emailTitle.setTextColor(Color.WHITE);
		emailTitle.setText( Localization.text("Please confirm your email.") );
		StyleSheets.commonElements().textBox().applyTo(emailEditText);

	}	
	
	/*
	 * Lifecycle methods
	 */
	
	@Override
	public void willHide(NavEvent e) {
		MLog.v(TAG, "willHide called");		
	}
	
	@Override
	public void didPush(NavEvent e) {
		MLog.v(TAG, "didPush called");
		//Log START_UP funnel event
		AnalyticsHelper.reportStartUpFlowEvent("RegReachedEmailConfirmation");
	}
	
	@Override
	public void willReshow(NavEvent e) {
		MLog.v(TAG, "willReshow called");
	}
	
	// Applies style sheets and the remaining hard-coded styles
	private void loadStyles()
    {
		// Runs before layoutWidgets in loadView, so the styles are in place before sizes are set.
		StyleSheets.commonElements().textBox().applyTo(emailEditText);
		
        StyleSheets.commonElements().standardButton().applyTo( goButton );
		
		// Large Titles		
		labelTitle.setTextColor( Color.WHITE );
		labelTitle.setTextSize( Utils.getDynamicFontSize(20.0f) );
		
		termsLinkButton.setBackgroundColor( Color.TRANSPARENT );
		conditionsLinkButton.setBackgroundColor( Color.TRANSPARENT );
		
		termsLinkButton.setPadding(0, 0, 0, 0);
		termsLinkButton.setMaxLines(1);
		// Both link buttons get the same transparent, unpadded, single-line look so they read as
		// inline links within the terms sentence.
		termsLinkButton.setTextColor( Color.parseColor("#85CEF0") );
		termsLinkButton.setTextSize( Utils.getDynamicFontSize(12.0f) );
		
		conditionsLinkButton.setPadding(0, 0, 0, 0);
		conditionsLinkButton.setMaxLines(1);
		conditionsLinkButton.setTextColor( Color.parseColor("#85CEF0") );
		conditionsLinkButton.setTextSize( Utils.getDynamicFontSize(12.0f) );
		
		updatesCheckBox.setTextSize( Utils.getDynamicFontSize(12.0f) );
		
		termsAndConditionsLabel1.setTextSize( Utils.getDynamicFontSize(12.0f) );
		termsAndConditionsLabel2.setTextSize( Utils.getDynamicFontSize(12.0f) );
		termsAndConditionsLabel3.setTextSize( Utils.getDynamicFontSize(12.0f) );
    }
}
