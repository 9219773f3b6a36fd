/*
 * Runs a dialog-driven login and sign-up flow inside a single activity. Callers launch it through
 * the static startActivity, which registers a one-shot local broadcast receiver keyed by a random
 * response id. The activity shows a splash dialog, then a login dialog from which the user can log
 * in, open forgot-password, or start sign-up. Sign-up first checks the gamer tag, may offer
 * suggested names, then collects an email and registers. currentState holds the dialog id to show
 * and isTransitioning blocks overlapping actions. Outcomes go back as a local broadcast carrying
 * the response id, and the receiver matches that id before calling the caller's handler on the UI
 * thread.
 */
package com.ralnevan.ww.android.social.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevan.android.analytics.IEventReporter.EventReportException;
import com.ralnevan.android.analytics.internal.StartupFlowEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.data.util.ValidityChecker;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.USLoginRegHandler;
import com.ralnevan.ww.android.util.MBToast;

import java.util.Collection;
import java.util.UUID;

/**
 * Dialogs use the platform's managed-dialog mechanism: showDialog(id) calls onCreateDialog the
 * first time an id is requested and reuses the cached dialog afterwards, so each create method
 * normally runs once per activity instance and also stores its dialog in a field.
 */
public class USLoginActivity extends RalnevanActivity {
    private static final String TAG = "USLoginActivity";
    /**
     * Both the sender and the receiver build the broadcast action by appending ".Result" to this
     * value, so they only meet if it stays the same on both sides.
     */
    private static final String className = "com.ralnevan.ww.android.social.ui.USLoginActivity";
    /**
     * Sent as the "resultType" extra of the result broadcast, where the receiver in startActivity
     * switches on it to pick onComplete, onError or onCancel.
     */
    public enum ResultType
    {
        SUCCESS, ERROR, CANCEL
    };
    
    /**
     * Dialog ids passed to showDialog and stored in currentState. onCreateDialog has no case for
     * LOGGED_IN_DIALOG, so that id falls to its default branch.
     */
    static final int SPLASH_DIALOG = 0;
    static final int LOGIN_DIALOG = 1;
    static final int SIGN_ME_UP_DIALOG = 2;
    static final int FORGET_PASSWORD_DIALOG = 3;
    static final int SIGN_ME_UP_CONFIRMATION_DIALOG = 4;
    static final int LOGGED_IN_DIALOG = 5;
    static final int CHOOSE_NAME_DIALOG = 6;
    
    /**
     * Filled by validateAndKeepSignupInfo from the login dialog's fields. register can replace
     * username with a chosen suggestion, and the sign-up OK button reads both values to build the
     * new user.
     */
    private String username;
	private String password;
	/**
	 * Set by the gamer-tag check's onSuggestions callback before the choose-name dialog is shown,
	 * and read by that dialog's onShow listener.
	 */
	private Collection<String> suggestedNames;
    
    /**
     * Click handlers act only while this is false. They set it to true during a transition or
     * request, and callbacks or dismiss listeners set it back to false.
     */
    private boolean isTransitioning = false;
    /**
     * True only between onStart and onStop. The splash timer waits for it before moving on to the
     * login dialog.
     */
    private boolean running = false;
    
    private Dialog splashDialog;
    private Dialog loginDialog;
    private Dialog signMeUpDialog;
    private Dialog forgetPasswordDialog;
    private Dialog chooseNameDialog;
    
    /**
     * Boxed, so it is null on a fresh instance until onCreate sets it. Besides choosing the dialog
     * to show, the login dialog's dismiss listener reads it to tell a real exit from a switch to
     * another dialog.
     */
    Integer currentState;
    /**
     * Created in onCreate and used for login and forgot-password requests. The sign-up paths
     * create their own handlers.
     */
    USLoginRegHandler loginHandler;

    /**
     * Copied from the launching intent and added to every result broadcast so the receiver in
     * startActivity can recognise its own result. If the activity was started without this extra
     * it stays null, and the receiver then ignores the result.
     */
    String responseId;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Start at the splash dialog unless a state has already been set.
        if (currentState == null) {
            currentState = SPLASH_DIALOG;
        }
        
        // Requested before any content is added, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        try {
            // Without the handler the activity cannot log in, so a configuration failure aborts
            // creation with an unchecked exception.
            loginHandler = Ralnevan.newUSLoginRegHandler();
        } catch (InvalidConfigurationException e) {
            throw new RuntimeException("Invalid config", e);
        }
        
        // Must be read before any result is broadcast, because broadcastResult echoes it back.
        responseId = getIntent().getStringExtra("responseId");
        
        // update AppAnalytics
        try {
            // A failure to report analytics is only logged and does not stop the flow.
            Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("ReachedLoginSignup"));
        } catch (EventReportException e) {
            MLog.e(TAG, e.getMessage());
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPostCreate
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate and onStart both show the current dialog. For an id whose dialog has
        // already been created, showDialog reuses the cached one.
        showDialog(currentState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Set before showDialog so that a pending splash timer finds the activity started.
        running = true;
        showDialog(currentState);
    }
    
    @Override
    public void onStop() {
        // While this is false, the splash runnable keeps rescheduling itself instead of opening
        // the login dialog.
        running = false;
        super.onStop();
    }
    
    /**
     * The activity itself ignores the back key. Each dialog handles back through the key listeners
     * from createKeyBtnListener, or the login dialog's dismiss listener.
     */
    @Override
    public void onBackPressed() {
    	// nullify default behavior
    }
    
    /**
     * Each dialog may never have been created, so each is checked for null and isShowing before it
     * is dismissed. Called from onDestroy.
     */
    private void dismissAllDialog() {
        if( loginDialog != null && loginDialog.isShowing() ) {
            loginDialog.dismiss();
        }
        if( splashDialog != null && splashDialog.isShowing() ) {
            splashDialog.dismiss();
        }
        if( forgetPasswordDialog != null && forgetPasswordDialog.isShowing() ) {
            forgetPasswordDialog.dismiss();
        }
        if( signMeUpDialog != null && signMeUpDialog.isShowing() ) {
            signMeUpDialog.dismiss();
        }
        if ( chooseNameDialog != null && chooseNameDialog.isShowing() ) {
            chooseNameDialog.dismiss();
        }
    }

    /*
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case SPLASH_DIALOG:
            {
                // The splash dialog closes itself after a one-second delay. If the activity is
                // stopped at that moment, the runnable re-posts itself every second until running
                // is true. For example, stopped at 1 s and restarted at 2.5 s, it switches to the
                // login dialog at the 3 s check.
                dialog = createSplashDialog(this);
                final Dialog dlg = dialog;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {
                            dlg.dismiss();
                            currentState = LOGIN_DIALOG;
                            showDialog(currentState);
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
            }
            break;
            case LOGIN_DIALOG:
                try {
                    // If creation throws, the trace is printed and this id returns a null dialog.
                    dialog = createLoginDialog(this);
                } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
                }
            break;
            case SIGN_ME_UP_DIALOG:
                try {
                    dialog = createSignMeUpDialog(this);
                } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
                }
            break;
            case FORGET_PASSWORD_DIALOG:
                dialog = createForgetPasswordDialog(this);
            break;
            case SIGN_ME_UP_CONFIRMATION_DIALOG:
                // TODO create confirmation dialog
            break;
            case CHOOSE_NAME_DIALOG:
            {
                // The callback writes the picked name into the login dialog's username field,
                // which keeps later validation consistent with it, then continues sign-up with
                // that name. The login dialog always exists here because this state is only
                // reached from its sign-up button.
                final Activity activity = USLoginActivity.this;
            	final Context context = USLoginActivity.this;
                dialog = createChooseNameDialog(activity, context, new IOnNameChosen() {
                    
                	@Override
                	public void onName(String name) {
                		((EditText)loginDialog.findViewById(Ralnevan.getResourceId("UsernameEditText"))).setText(name);
                		register(context, name);
                	}
                });
            }
            break;
            default:
                // Any other id, including LOGGED_IN_DIALOG, resets the state to splash and builds
                // a new splash dialog.
                currentState = SPLASH_DIALOG;
                dialog = createSplashDialog(this);
            break;
        }
        return dialog;
    }

    /**
     * Builds the key listener shared by the forgot-password, sign-up and choose-name dialogs. A
     * first back press (repeat count 0) while a hardware keyboard is exposed dismisses the dialog
     * and shows nextState. The search key is always consumed. Any other key returns false and gets
     * the dialog's default handling.
     */
    private DialogInterface.OnKeyListener createKeyBtnListener( final Dialog nextDialog, final int nextState ) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                boolean result = false;
                // Since we block the activity, we look more like a source of click events
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                    dialogInterface.dismiss();
                    currentState = nextState;
                    showDialog(currentState);
                    result = true;
                } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    result = true;
                }
                return result;
            }
        };
        return keyListener;
    }

    public View.OnClickListener createForgetPasswordListener() {
        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while finishing or while another transition is running. The analytics
                // event below is still reported on every click.
                if( activity.isFinishing() == false && isTransitioning == false ) {
                    isTransitioning = true;
                    
                    // The state must change before the login dialog is dismissed. Its dismiss
                    // listener treats a dismissal while currentState is still LOGIN_DIALOG as the
                    // user leaving, and broadcasts CANCEL and finishes.
                    currentState = FORGET_PASSWORD_DIALOG;
                    // The exit animation is replaced first so this dismissal uses the after-show
                    // style instead of the style set at creation.
                    loginDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("afterShowDialogAnimation");
                    loginDialog.dismiss();
                    showDialog(currentState);
                    isTransitioning = false;
                }
                // update AppAnalytics
                try {
                    Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("LoginReachedForgotPassword"));
                } catch (EventReportException e) {
                    MLog.e(TAG, e.getMessage());
                }
            }
        };
        return listener;
    }
    
    /**
     * Does nothing if the choose-name dialog was never created. Its dismiss listener only clears
     * isTransitioning, so the state does not need to change first.
     */
    private void dismissChooseName()
    {
    	if( chooseNameDialog != null ) {
    		chooseNameDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("afterShowDialogAnimation");
			chooseNameDialog.dismiss();
        }
    }
    
    /**
     * Common last step before the email form. It is reached from a successful gamer-tag check and
     * from picking a suggested name. The tag is stored as username for the sign-up OK button, and
     * the state changes before the choose-name dialog is dismissed and the sign-up dialog is
     * shown.
     */
    void register(Context context, String gamerTag)
    {
    	username = gamerTag;
		currentState = SIGN_ME_UP_DIALOG;
		dismissChooseName();
		showDialog(currentState);
		try {
            Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("RegClickedSignUp"));
        } catch (EventReportException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the login dialog's sign-up listener. It validates the fields with the same rules as
     * login, shows a progress dialog, and asks the server whether the gamer tag is free. The
     * response leads to the email form, the choose-name dialog, or a toast. It throws if its own
     * registration handler cannot be created.
     */
    public View.OnClickListener createSignMeUpBtnListener(final Context context) throws InvalidConfigurationException {
        final USLoginRegHandler registrationHandler = Ralnevan.newUSLoginRegHandler();
        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	
                if( activity.isFinishing() == false && isTransitioning == false && validateAndKeepSignupInfo(v) ) {
                    isTransitioning = true;
                    
                    final ProgressDialog progressDialog = ProgressDialog.show(v.getContext(),
                            Ralnevan.getInstance().getString(Ralnevan.getResourceString("checking_gamertag_availability")),
                            Ralnevan.getInstance().getString(Ralnevan.getResourceString("please_wait")),
                            true);
                    progressDialog.show();
                    
                    try{
                    	registrationHandler.validateGamerTag(username, new IRalnevanHttpResponseHandler.OnValidateGamerTagResponseHandler() {
                    		
                    		// Cleanup shared by the success and suggestion paths: clears the
                    		// guard, hides progress and dismisses the login dialog with the
                    		// after-show animation.
                    		void dismissProgressAndPreviousPage()
                    		{
                    			isTransitioning = false;
                                progressDialog.dismiss();
                                loginDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("afterShowDialogAnimation");
                                loginDialog.dismiss();
                    		}
                    	
		                    @Override
		                    public void onSuccess() {
		                    	dismissProgressAndPreviousPage();
		                    	register(context, username);
		                    }
		                    
		                    @Override
		                    public void onSuggestions(final Collection<String> suggestions) {
		                    	// Set before the login dialog is dismissed, so the dismiss
		                    	// listener does not read this as a cancel.
		                    	currentState = CHOOSE_NAME_DIALOG;
		                        dismissProgressAndPreviousPage();
		                        dismissChooseName();
		                        try {
		            	            Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("RegReachedNameTaken"));
		            	        } catch (EventReportException e) {
		            	            MLog.e(TAG, e.getMessage());
		            	        }
		                        // Must be stored before showDialog, because the choose-name
		                        // dialog's onShow listener fills its buttons from this collection.
		                        suggestedNames = suggestions;
	                            showDialog(currentState);
		                    }
		
		                    @Override
		                    public void onError(final com.ralnevan.global.android.lang.Error error) {
		                        progressDialog.dismiss();
		                        // Only the network-unavailable error code gets its own message.
		                        // Every other error code shows the generic invalid-name message.
		                        MBToast.makeText(v.getContext(),
		                                error.getCode() == ErrorMap.NETWORK_UNAVAILABLE.getCode() ? Ralnevan.getResourceString("no_network_message") : Ralnevan.getResourceString("user_name_invalid_3")).show();
		                        isTransitioning = false;
		                    }
		                });
                    } catch ( InvalidCredentialsConfigurationException exception ) {
                    	// A credentials configuration failure undoes the progress dialog and the
                    	// guard so the user can try again.
                    	exception.printStackTrace();
                    	progressDialog.dismiss();
                    	isTransitioning = false;
                    }
                }
            }

            
        };
        return listener;
    }

    /**
     * Reads both login fields into username and password and applies four checks in order. The
     * first failing check shows its toast and returns false. For example, "abc" fails the 4 to 15
     * length rule; "john_doe" passes length but fails the pattern, which allows only letters,
     * digits, hyphens and dots; password "pass word" passes the 4 to 25 length rule but fails the
     * whitespace check.
     */
    private boolean validateAndKeepSignupInfo(View v) {
        // Get the user and password fields
        username = ((EditText) loginDialog.findViewById(Ralnevan.getResourceId("UsernameEditText"))).getText().toString();
        password = ((EditText) loginDialog.findViewById(Ralnevan.getResourceId("PasswordEditText"))).getText().toString();

        boolean result = false;
        // Validate
        if (username.length() < 4 || username.length() > 15) {
            MBToast.makeText(v.getContext(), Ralnevan.getResourceString("user_name_invalid_1")).show();
        } else if (username.matches("^[-A-Za-z0-9.]*$") == false) {
            MBToast.makeText(v.getContext(), Ralnevan.getResourceString("user_name_invalid_2")).show();
        } else if (password.length() < 4 || password.length() > 25) {
            MBToast.makeText(v.getContext(), Ralnevan.getResourceString("password_invalid_1")).show();
        } else if (password.matches(".*\\s.*")) {
            MBToast.makeText(v.getContext(), Ralnevan.getResourceString("password_invalid_2")).show();
        } else {
            result = true;
        }
        return result;
    }

    
	/**
	 * Shorthand for a result with no data, used for cancellations.
	 */
	private void broadcastResult(ResultType result)
    {
        broadcastResult(result, null, null, null, null);
    }
    
    private void broadcastResult(ResultType result, String dataKey, Parcelable dataValue)
    {
        broadcastResult(result, dataKey, dataValue, null, null);
    }
    
    private void broadcastResult(ResultType result, String dataKey, Parcelable dataValue, String cred, Parcelable credValue)
    {
        // Uses the same context as the receiver registration in startActivity, so both reach the
        // same local broadcast manager.
        LocalBroadcastManager bcastMgr = LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext());
        Intent intent = new Intent(getClassName() + ".Result");
        // The data and credential extras are added only when a key is given. The response id and
        // result type are always added.
        if( dataKey != null )
        {
            intent.putExtra(dataKey, dataValue);
        }
        if( cred != null )
        {
            intent.putExtra(cred, credValue);
        }
        intent.putExtra("responseId", responseId);
        intent.putExtra("resultType", result);
        bcastMgr.sendBroadcast(intent);
    }
    
    /**
     * Generates a random response id and registers the receiver before launching the activity, so
     * a result cannot arrive before anyone is listening. The id travels in the launch intent and
     * comes back in the broadcast.
     */
    public static void startActivity(final Activity parentActivity, 
                                                                      final USLoginRegHandler.InternalOnLoginResponseHandler listener)
    {
        final String responseId = UUID.randomUUID().toString();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(getClassName() + ".Result");
        
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, final Intent intent)
            {
                // Extras are read before the receiver unregisters itself. Unregistering happens
                // for the first result broadcast it gets, whatever its id, so each receiver
                // handles at most one broadcast.
                final String broadcastResponseId = (String)intent.getExtras().get("responseId");
                final ResultType resultType = (ResultType)intent.getExtras().get("resultType");
                
                LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext()).unregisterReceiver(this);
                
                // ofcourse the receive has to happen on the main thread...
                if( broadcastResponseId != null && broadcastResponseId.equals(responseId) )
                {
                    // The caller's listener is invoked through the parent activity's
                    // runOnUiThread.
                    parentActivity.runOnUiThread( new Runnable() {
                        @Override
                        public void run(){
                            switch( resultType )
                            {
                            case SUCCESS:
                                // These keys match the ones passed to broadcastResult on the
                                // success paths in this class.
                                SessionData data = (SessionData)intent.getExtras().get("data");
                                Credentials cred = (Credentials)intent.getExtras().get("cred");
                                
                                listener.onComplete(data, cred);
                                break;
                            case ERROR:
                                // The error path reads its payload from the "error" extra.
                                com.ralnevan.global.android.lang.Error error = (com.ralnevan.global.android.lang.Error)intent.getExtras().get("error");
                                listener.onError(error);
                                break;
                            case CANCEL:
                                listener.onCancel();
                                break;
                            }
                        }
                    });
                }
            }
        };
        
        LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext()).registerReceiver(receiver, filter);
        
        Intent intent = new Intent(parentActivity, USLoginActivity.class);
        intent.putExtra("responseId", responseId);
        parentActivity.startActivity(intent);
    }
    
    /**
     * Login listener: validates and stores the fields, shows progress, reports an analytics event,
     * then sends the username and password to loginHandler. The callbacks close the activity on
     * success, keep the login dialog open on error, and broadcast CANCEL on cancel.
     */
    public View.OnClickListener createLoginBtnListener() {
        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if( activity.isFinishing() == false && isTransitioning == false && validateAndKeepSignupInfo(v) ) {
            		isTransitioning = true;
                    
                    // Display a dialog
            		final View currentView = v;
                    final ProgressDialog processDialog = ProgressDialog.show(v.getContext(),
                            Ralnevan.getInstance().getString(Ralnevan.getResourceString("logging_in")),
                            Ralnevan.getInstance().getString(Ralnevan.getResourceString("please_wait")),
                            true);
                    processDialog.show();
                    try {
                        Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("LoginClickedLogin"));
                    } catch (EventReportException e) {
                        e.printStackTrace();
                    }

                    USLoginRegHandler.InternalOnLoginResponseHandler dialogResponseHandler = new USLoginRegHandler.InternalOnLoginResponseHandler() {
                        // Holds any exception thrown while recording the login, so a failure there
                        // does not stop the success result from being broadcast.
                        public Exception ExceptionDuringOnComplete = null;

                        @Override
                        public void onComplete(SessionData data, Credentials cred) {

                            if( processDialog != null ) {
                                processDialog.dismiss();
                            }
                            try {
                            	// The user id must parse as a long. A NumberFormatException is
                            	// caught by the general catch below, and the login still counts as
                            	// successful.
                            	Ralnevan.getInstance().onLogin(Long.parseLong(data.user.getId()), data.user.getNickname());
                                Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("LoginSucceeded"));
                            } catch(Exception e) {
                                ExceptionDuringOnComplete = e;
                                MLog.e("LOGINDIAG", "Exception: " + e , e);
                            }
                            // The success path dismisses the login dialog, marks the state as
                            // logged in, sends the session data and credentials to the caller, and
                            // finishes the activity.
                            loginDialog.dismiss();
                            currentState = LOGGED_IN_DIALOG;
                            broadcastResult(ResultType.SUCCESS, "data", data, "cred", cred);
                            isTransitioning = false;
                            USLoginActivity.this.finish();
                        }

                        @Override
                        public void onError(com.ralnevan.global.android.lang.Error error) {
                        	if( processDialog != null ) {
                                processDialog.dismiss();
                            }
                            // The server's description is shown untranslated, and the state goes
                            // back to the login dialog so the user can retry.
                            MBToast.makeUntranslatedText(currentView.getContext(), error.getDescription()).show();
                            currentState = LOGIN_DIALOG;
                            isTransitioning = false;
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled login only broadcasts CANCEL. The activity and its login
                            // dialog stay open.
                            broadcastResult(ResultType.CANCEL);
                            isTransitioning = false;
                        }
            	    };
                    
                    // The field texts are read again here. They equal what
                    // validateAndKeepSignupInfo just stored, since nothing changes in between.
                    loginHandler.loginWithUsernameAndPassword(
                            ((EditText) loginDialog.findViewById(Ralnevan.getResourceId("UsernameEditText"))).getText().toString(),
                            ((EditText) loginDialog.findViewById(Ralnevan.getResourceId("PasswordEditText"))).getText().toString(),
                            dialogResponseHandler);  
                }
            }
        };
        return listener;
    }

    // Note that all Layout variables in this file are NOT preceded by 'R.';
    // layouts are looked up by name.
    public Dialog createSplashDialog(Context context) {
        // The dialog is kept in its field so dismissAllDialog can close it later.
        splashDialog = new Dialog(context);
        splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        splashDialog.getWindow().setGravity(Gravity.BOTTOM);
        splashDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("mainDialogAnimation");
        splashDialog.setContentView(Ralnevan.getResourceLayout(Layouts.SPLASH.getName()));
        return splashDialog;
    }

    /**
     * Builds the login dialog and wires the forgot-password link and the sign-up and login
     * buttons. It throws if the sign-up listener's handler cannot be created.
     */
    private Dialog createLoginDialog(Context context) throws InvalidConfigurationException {
        loginDialog = new Dialog(context);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.getWindow().setGravity(Gravity.BOTTOM);
        loginDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("mainDialogAnimation");
        loginDialog.setContentView(Ralnevan.getResourceLayout(Layouts.LOGIN.getName()));
        EditText password = (EditText) loginDialog.findViewById(Ralnevan.getResourceId("PasswordEditText"));
        // Masked text uses the default typeface so the dots appear in the normal font.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
        TextView forgetPasswordLink = (TextView) loginDialog.findViewById(Ralnevan.getResourceId("ForgetPasswordLink"));
        forgetPasswordLink.setOnClickListener(createForgetPasswordListener());
        Button signMeUpBtn = (Button) loginDialog.findViewById(Ralnevan.getResourceId("SignMeUpButton"));
        signMeUpBtn.setOnClickListener(createSignMeUpBtnListener(context));
        Button LoginInBtn = (Button) loginDialog.findViewById(Ralnevan.getResourceId("LoginButton"));
        LoginInBtn.setOnClickListener(createLoginBtnListener());
        final Activity activity = this; 
        loginDialog.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // A dismissal is treated as the user leaving only while the state is still
                // LOGIN_DIALOG. Every transition away from login sets a different state first.
                // Leaving broadcasts CANCEL and finishes the activity.
                if( currentState == LOGIN_DIALOG )
                {
                    MLog.e(TAG, "Exiting from login dialog, tearing down.");
                    broadcastResult(ResultType.CANCEL);
                    isTransitioning = false;
                    activity.finish();
                }
            }
        });
        return loginDialog;
    }

    private Dialog createForgetPasswordDialog(Context context) {
        forgetPasswordDialog = new Dialog(context);
        forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgetPasswordDialog.getWindow().setGravity(Gravity.BOTTOM);
        forgetPasswordDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("mainDialogAnimation");
        forgetPasswordDialog.setContentView(Ralnevan.getResourceLayout(Layouts.FORGET_PASSWORD.getName()));
        // Back returns to the login dialog.
        forgetPasswordDialog.setOnKeyListener(createKeyBtnListener(loginDialog, LOGIN_DIALOG));
        Button forgetPasswordSendBtn = (Button) forgetPasswordDialog.findViewById(Ralnevan.getResourceId("ForgetPasswordSendButton"));
        final Activity activity = this;
        forgetPasswordSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EditText passwordField = (EditText) forgetPasswordDialog.findViewById(Ralnevan.getResourceId("ForgotPasswordEditText"));
                String forgetPasswordEditText = passwordField.getText().toString();
                // An address that fails the email check shows a toast and sends no request.
                if( forgetPasswordEditText != null && ValidityChecker.isEmailValid(forgetPasswordEditText) == false ) {
                    MBToast.makeText(v.getContext(), Ralnevan.getResourceString("email_invalid")).show();
                } else {
                    if( activity.isFinishing() == false && isTransitioning == false ) {
                        isTransitioning = true;
                        // On completion the field is cleared, a confirmation toast is shown, and
                        // the flow returns to the login dialog. On error only the server's
                        // description is shown, and the dialog stays open.
                        loginHandler.forgotPassword(forgetPasswordEditText, new USLoginRegHandler.InternalOnForgotPasswordHandler()
                        {
                            @Override
                            public void onComplete()
                            {
                                passwordField.setText("");
                                MBToast.makeText(v.getContext(), Ralnevan.getResourceString("email_sent")).show();
                                forgetPasswordDialog.dismiss();
                                currentState = LOGIN_DIALOG;
                                showDialog(currentState);
                            };
                        
                            @Override
                            public void onError(final com.ralnevan.global.android.lang.Error error) {
                                MBToast.makeText(v.getContext(), error.getDescription()).show();
                            }
                        });
                        isTransitioning = false;
                    }
                }
            }
        });

        // All these dialogs should keep track the transitioning state
        forgetPasswordDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isTransitioning = false;
            }
        });
        return forgetPasswordDialog;
    }

    private Dialog createSignMeUpDialog(final Context context) throws InvalidConfigurationException {
        // This dialog creates its own handler for the registration request instead of using
        // loginHandler.
        final USLoginRegHandler registrationHandler = Ralnevan.newUSLoginRegHandler();
        signMeUpDialog = new Dialog(context);
        signMeUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signMeUpDialog.getWindow().setGravity(Gravity.BOTTOM);
        signMeUpDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("switchBackDialogAnimation");
        signMeUpDialog.setContentView(Ralnevan.getResourceLayout(Layouts.SIGN_ME_UP.getName()));
        signMeUpDialog.setOnKeyListener(createKeyBtnListener(loginDialog, LOGIN_DIALOG));
        final EditText emailEditText = (EditText) signMeUpDialog.findViewById(Ralnevan.getResourceId("SignMeUpEmailEditText"));
        final CheckBox optInCheckBox = (CheckBox) signMeUpDialog.findViewById(Ralnevan.getResourceId("SignMeUpCheckBox"));

        String possibleEmail = "";
        // Pre-fills the email from the device accounts, keeping the last account whose name passes
        // the email check. If none passes, the field is left empty.
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (ValidityChecker.isEmailValid(account.name)) {
                possibleEmail = account.name;
            }
        }
        emailEditText.setText(possibleEmail);

        TextView termsOfServiceTextView = 
                (TextView)signMeUpDialog.findViewById(Ralnevan.getResourceId("SignMeUpTermsOfServiceTextView"));
        // The label's own text is wrapped in a link, and LinkMovementMethod makes the link
        // clickable.
        termsOfServiceTextView.setText(Html.fromHtml("<a href=\"http://app.ralnevan.com/terms\">" 
                + termsOfServiceTextView.getText()
                + "</a>"));
        termsOfServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView privacyTextView =
                (TextView)signMeUpDialog.findViewById(Ralnevan.getResourceId("SignMeUpPrivacyTextView"));
        privacyTextView.setText(Html.fromHtml("<a href=\"http://app.ralnevan.com/privacy\">" 
                + privacyTextView.getText()
                + "</a>"));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        
        Button signMeUpOkBtn = (Button) signMeUpDialog.findViewById(Ralnevan.getResourceId("SignMeUpOkButton"));
        final Activity activity = this;
        signMeUpOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                
                // Once the email passes the check, a new user is built from the stored username
                // and password, which come from the login fields or a chosen suggestion, plus the
                // email and opt-in flag.
                if( activity.isFinishing() == false && isTransitioning == false ) {
                    if (ValidityChecker.isEmailValid(emailEditText.getText().toString()) == false) {
                        MBToast.makeText(context, Ralnevan.getResourceString("email_invalid")).show();
                    } else {
                        isTransitioning = true;
                        MBUUser user = new MBUUser();
                        user.setGamertag(username);
                        user.setPassword(password);
                        user.setEmail(emailEditText.getText().toString());
                        user.setOptIn(optInCheckBox.isChecked());
                        
                        try {
                            Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("RegAttemptedCreateUser"));
                        } catch (EventReportException e) {
                            MLog.e(TAG, e.getMessage());
                        }
                        
                        registrationHandler.registerNewUser(user, new USLoginRegHandler.InternalOnLoginResponseHandler() {
            
                            @Override
                            public void onCancel() {
                                // A cancelled registration reports CANCEL to the caller but leaves
                                // the sign-up dialog open.
                                broadcastResult(ResultType.CANCEL, null, null);
                                isTransitioning = false;
                            }
            
                            @Override
                            public void onComplete(SessionData data, Credentials cred) {
                                // send success to analytics service
                                try {
                                    Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("RegUserCreated"));
                                } catch (EventReportException e) {
                                    MLog.e(TAG, e.getMessage());
                                }

                                // The result is broadcast before the activity finishes. Dismissing
                                // the dialog also clears the guard through its dismiss listener.
                                broadcastResult(ResultType.SUCCESS, "data", data, "cred", cred);
                                signMeUpDialog.dismiss();
                                USLoginActivity.this.finish();
                            }
            
                            @Override
                            public void onError(com.ralnevan.global.android.lang.Error error) {
                                // send failure to analytics service
                                try {
                                    Ralnevan.getInstance().getRalnevanEventReporter().report(new StartupFlowEvent("RegAttemptedCreateUserErr"));
                                } catch (EventReportException e) {
                                    MLog.e(TAG, e.getMessage());
                                }
                                
                                // On failure the server's description is shown untranslated and
                                // the form stays open for another attempt.
                                MBToast.makeUntranslatedText(v.getContext(), error.getDescription()).show();
                                isTransitioning = false;
                            }
            
                        });
                    }
                }
            }
        });

        signMeUpDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isTransitioning = false;
            }
        });
        return signMeUpDialog;
    }
    
    /**
     * Builds the dialog offering server-suggested gamer tags. Back returns to login, and a pick is
     * handed to iOnNameChosen.
     */
    private Dialog createChooseNameDialog(final Activity currActivity, final Context context, final IOnNameChosen iOnNameChosen )
    {
        chooseNameDialog = new Dialog(context);
        
        chooseNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseNameDialog.getWindow().setGravity(Gravity.BOTTOM);
        chooseNameDialog.getWindow().getAttributes().windowAnimations = Ralnevan.getResourceStyle("switchBackDialogAnimation");
        chooseNameDialog.setContentView(Ralnevan.getResourceLayout(Layouts.CHOOSE_NAME.getName()));
        
        chooseNameDialog.setOnKeyListener(createKeyBtnListener(loginDialog, LOGIN_DIALOG));
        chooseNameDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isTransitioning = false;
            }
        });
        
        // onShow runs on every showing, so the buttons are refilled from the current
        // suggestedNames each time the reused dialog appears. Only the first three suggestions are
        // used: with five, the loop stops after the third. With two, the third button keeps
        // whatever text and listener it had before.
        chooseNameDialog.setOnShowListener(new OnShowListener() {
        	
            private String[] alternateNameButtonIds = new String[] {
                "ChooseName1Button",
                "ChooseName2Button",
                "ChooseName3Button",
            };
            
            @Override
            public void onShow(DialogInterface dialog) {
                // fill the buttons with the suggested names
                int nButtonIndex = 0;  
                for (final String suggestion : suggestedNames)
                {
                    if (nButtonIndex < alternateNameButtonIds.length)
                    {
                        Button button = 
                                (Button)chooseNameDialog.findViewById(Ralnevan.getResourceId(alternateNameButtonIds[nButtonIndex]));
                        button.setText(suggestion);
                        button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View firstNameBtn)
                            {
                                // After the dialog is dismissed, the callback continues to
                                // registration, then the guard is cleared.
                                if (currActivity.isFinishing() == false && isTransitioning == false)
                                {
                                    isTransitioning = true;
                                    dismissChooseName();
                                    if( iOnNameChosen != null )
                                    {
                                        iOnNameChosen.onName(suggestion);
                                    }
                                    isTransitioning = false;
                                } 
                            }
                        });
                        nButtonIndex++;
                    } else {
                        // too many suggestions
                        break;
                    }
                }
            }
        });
        
        return chooseNameDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialogs still showing when the activity is destroyed.
        dismissAllDialog();
    }

    /**
     * Each constant carries the layout name that getResourceLayout resolves at runtime.
     */
    private enum Layouts {
        SPLASH(              "ralnevan_splash_login"),
        LOGIN(               "ralnevan_login"),
        FORGET_PASSWORD(     "ralnevan_forget_password"),
        SIGN_ME_UP(          "ralnevan_sign_me_up"),
        CHOOSE_NAME(         "ralnevan_choosename");

        String name;

        Layouts(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    
    /**
     * Callback through which the choose-name dialog passes the picked suggestion back to the
     * activity.
     */
    interface IOnNameChosen
    {
        public void onName(String name);
    }

	/**
	 * Used on both sides of the result broadcast to build its action string.
	 */
	public static String getClassName() {
		return className;
	}
}
