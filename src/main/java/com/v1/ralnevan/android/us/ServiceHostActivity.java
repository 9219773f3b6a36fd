/*
 * Full-screen activity that hosts the SDK's screens, launched with the intent extras "action" and
 * "callbackIndex". For the bank action it shows a loading label, loads the bank items and pushes a
 * bank screen when they arrive. Back goes down the navigation stack until one screen is left, then
 * finishes, returning callbackIndex as the result for the bank action. When the activity stops
 * while finishing, it calls onDismiss on the dialog callback registered under that index.
 */
package com.v1.ralnevan.android.us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.us.screens.BankController;
import com.v1.ralnevan.android.us.screens.ServiceHost;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public class ServiceHostActivity extends Activity  {
    private static final String TAG = "ServiceHostActivity";
    /**
     * Compared with the "action" extra in onCreate and backToGame.
     */
    public static String ACTION_SHOW_BANK_UI = "showBankUI";
    
    private ServiceHost serviceHost;
    private String action;
	private int callbackIndex;
    
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is added, which is why this comes
		// before the host is created and shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        serviceHost = ServiceHost.createInstance(this);
        
		Bundle extras = getIntent().getExtras();
		// The extras are read without a null check, and a missing callbackIndex reads as 0.
		action = extras.getString("action");
		callbackIndex = extras.getInt("callbackIndex");
		
		MLog.d(TAG,"action = " + action);
		// For any other action, no screen is pushed here before the host is shown.
		if (action.equals(ACTION_SHOW_BANK_UI)) {
			showBankUI();
		}
		
		// Runs right after the item request starts, so the loading label is visible while the
		// items load.
		serviceHost.show();
	}
	
	@Override
	public void onPause(){
		MLog.v(TAG,"onPause called");
		super.onPause();
	}
	
	@Override
	public void onResume(){
		MLog.v(TAG,"onResume called");
		super.onResume();
	}
	
	@Override
	public void onStop(){
		MLog.v(TAG,"onStop called");
		
		// cancel, once the bank is left; a stop on the way to another app keeps the callback
		if (isFinishing()) {
			// The callback is looked up by the index as a string, so index 3 is looked up under
			// "3".
			Service.OnDialogComplete onDialogComplete = (Service.OnDialogComplete) CallbackRegistry.getInstance().pop(Integer.toString(callbackIndex));
			if(onDialogComplete != null) {
				onDialogComplete.onDismiss();
			}
		}
		super.onStop();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		MLog.v(TAG,"onRestart called");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		MLog.v(TAG, "onBackPressed");
		// More than one screen on the stack means there is a screen to go back to; otherwise back
		// leaves the activity.
		if(serviceHost.navController().length() > 1) {
			serviceHost.navController().back();
		} else {
			backToGame();
		}
	}
	
	/**
	 * For the bank action, the result carries callbackIndex so the caller can match it; any other
	 * action finishes with the default result, which for an Activity is RESULT_CANCELED.
	 */
	public void backToGame() {
		// finish with result
		if (action.equals(ACTION_SHOW_BANK_UI)) {
			Intent result = new Intent();
			result.putExtra("callbackIndex", callbackIndex);
			setResult(RESULT_OK, result);
		}
		finish();
	}
	
	public void showBankUI() {
		serviceHost.showLoadingLabel();
		USBankInventoryImpl.getItems(true, new USBankInventoryImpl.OnGetItemsComplete(){
			@Override
			public void onSuccess(ArrayList<USBankItem> items) {
				serviceHost.hideLoadingLabel();
				serviceHost.navController().pushViewController(new BankController(ServiceHostActivity.this, items));
			}
			
			// On error, the loading label stays visible and no screen is pushed.
			@Override
			public void onError(com.v1.ralnevan.android.Error error) {
			}
		});
	}
}
