/*
 * Runs an in-app purchase asked for by the web page as three chained asynchronous steps, each
 * started from the previous step's callback: a GET to the game server's create-transaction URL,
 * the SDK's Debit.continueTransaction UI, and a GET to the close-transaction URL. Network and JSON
 * failures, server error codes other than 120, SDK errors, user cancellation and final success all
 * end in notifyComplete. notifyComplete clears the dialog and mask and fires a DOM event that the
 * injected JavaScript routes to the page callback stored under the cbid index. execute sets the
 * activity, dialog and callbackId, so it must run before the other instance methods.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.AppConfig;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WGFError;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Command uses the Ralnevan Android SDK's transaction processes:
 * 
 * The whole transaction process involves 3 steps:
 * 1. Initiate the transaction on the game server. => createTransaction()
 * 2. Open the SDK's UI for user to complete the transaction. => continueTransaction()
 * 3. Close the transaction on the game server. => closeTransaction() 
 * 
 */

public class PurchaseItemCommand implements Command {

	private static String TAG = "PurchaseItemCommand";
	/**
	 * One client shared by every instance and by both HTTP steps; execute attaches a
	 * PersistentCookieStore on each run, so the create and close requests send and keep the
	 * persisted cookies.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();
	private WebGameFrameworkActivity activity;
	/**
	 * Created once per instance and shown again with a new message for each step. It is dismissed
	 * by continueTransaction, by the insufficient-balance alert or by notifyComplete.
	 */
	private ProgressDialog mDialog;
	/**
	 * Codes sent to the page as errorCode: 400 when the user cancels in the SDK UI, and 500 for
	 * network, parse or SDK failures. Codes from the server are passed through unchanged.
	 */
	public static int ERROR_CODE_PURCHASING_CANCELED = 400;
	public static int ERROR_CODE_PURCHASING_FAILED = 500;
	/**
	 * Index into window.sphybrid.callbackRegistry, taken from the cbid parameter; notifyComplete
	 * sends it back so the page calls the matching callback.
	 */
	private String callbackId;

	public String getName() {
		return "/purchase_item";
	}
	
	public String getJSInterface() {
	    String output =	"(function(){" +
		    			"window.sphybrid.purchaseCallback = document.createElement('div');" +
		    			"window.sphybrid.purchaseItem = function(itemId, qty, callback){" +
		    			"  var callbackId = window.sphybrid.callbackRegistry.length;" +
		    			"  window.sphybrid.callbackRegistry[callbackId] = callback;" +
						"  location.href=\"sphybrid://"+ getName() +"#item_id=\" + itemId + \"&qty=\" + qty + \"&cbid=\" + callbackId;" +
		    			"};" +
		    			"window.sphybrid.purchaseCallback.addEventListener('onPurchaseComplete', function(event) {" +
		    			"  window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error);" +
		    			"}, false);" +
		    			"window.sphybrid.purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description){" +
		    			" var onCompleteEvent = document.createEvent(\"Event\");" +
		    			" onCompleteEvent.initEvent(\"onPurchaseComplete\", true, true);" +
		    			" onCompleteEvent.callbackId = callbackId;" +
		    			" if(errorCode){" +
		    			"  onCompleteEvent.error = {};" +
		    			"  onCompleteEvent.error.errorCode = errorCode;" +
		    			"  onCompleteEvent.error.description = description;" +
		    			" } else {" +
		    			"  onCompleteEvent.error = null;" +
		    			" } " +
		    			" window.sphybrid.purchaseCallback.dispatchEvent(onCompleteEvent);" +
		    			"}; " +		    			
	    				"})();";
	    return output;
	}

	public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
		this.activity = activity;
		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
		sClient.setCookieStore(myCookieStore);
		// cover the game view with a mask view while loading
		activity.getGameViewController().addMaskView();
		
		// The dialog cannot be dismissed by the user; it stays up until a step or notifyComplete
		// dismisses it.
		if(mDialog == null){
			mDialog= new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage("creating transaction...");
		mDialog.show();
		// cbid, item_id and qty are the keys the injected JS writes into the URL fragment; they
		// are read as strings and sent to the server as given.
		callbackId = params.get("cbid");
		// get parameters
		String itemID = params.get("item_id");
		String qty = params.get("qty");
		
		Log.d("PurchaseItemCommand", "execute PurchaseItemCommand");
		//start createTransaction process
		createTransaction(itemID,qty);
	}
	
	/* 
	* Initiation a transaction and get the transaction ID from your server
	* 
	*/

	public void createTransaction(String itemID, String qty){
		
		Log.v(TAG, "begin createTransaction");
		RequestParams params = new RequestParams();
		params.put("item_id", itemID);
		params.put("qty", qty);
	
		Log.v(TAG, "Url: " + AppConfig.getCreateTransactionURL());
		Log.v(TAG, "params: " + params.toString());

		// The GET is asynchronous, so execute returns while the dialog and mask stay up. The JSON
		// opt getters read a missing success as false, a missing errorCode as 0 and a missing
		// message as empty, so a reply without success counts as an error.
		sClient.get(AppConfig.getCreateTransactionURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					boolean success = json.optBoolean("success");
					int ec = json.optInt("errorCode");
					String em = json.optString("errorMessage");
					//error check
					if(success == false){
				    	// error code 120: insufficient MobaCoins
						if(ec == 120){
							showInsufficientCoinAlertDialog();
						}else{
							Log.e(TAG, "error: " + ec +":"+ em);	
							// Other server codes reach the page unchanged; for example, errorCode
							// 7 becomes dispatchCompleteEvent(cbid, 7, message).
							notifyError(new WGFError(ec,em));
						}

					}else{
						// optString with no fallback returns an empty string rather than null, so
						// a success reply without transactionId still calls continueTransaction.
						String transactionID = json.optString("transactionId");
						Log.i(TAG, success +":"+transactionID);
						continueTransaction(transactionID);
					}
					

				} catch (JSONException e) {
					// A reply that is not valid JSON is routed through onFailure, so the page gets
					// code 500 with the exception text.
					onFailure(e, "");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, error.toString());
		    	notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED,error.toString()));
			}
		});
		
	}
	
	/*
	 * Open the UI for user to complete the transaction
	 * 
	 */

	public void continueTransaction(final String transactionID) {
		// The progress dialog is dismissed so it does not cover the SDK UI; it appears again only
		// if closeTransaction runs.
		mDialog.dismiss();
		// The three status checks are separate ifs. On success, closeTransaction uses the ID from
		// the returned Transaction; on error or cancel, the SDK transaction is released using the
		// ID from the game server.
		Debit.continueTransaction(activity, transactionID, new Debit.IContinueTransactionCallback() {

			/*
			 * This method is called, when the purchase process is finished and we need to check if the purchase was successful
			 */
			@Override
			public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction) {
				//the transaction was successful
				if (status == CancelableAPIStatus.success) {
					
					Log.v(TAG, "continueTransaction Success:" + transaction.getId());
					//finish the transaction by close_transaction
					closeTransaction(transaction.getId());
				}
				
				//the transaction failed
				if (status == CancelableAPIStatus.error) {
					
					Log.v(TAG, "continueTransaction Error:" + error.toString());
					//cancel transaction to release transaction and notify error
					cancelTransaction(transactionID);
			    	notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED,error.toString()));
					
				}
				
				//the transaction is cancelled by user
				if (status == CancelableAPIStatus.cancel) {
					
					Log.v(TAG, "continueTransaction cancel");
					//cancel transaction to release transaction an notify error
					cancelTransaction(transactionID);
			    	notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED,"purchasing canceled"));
				}


			}
		});
	}
	
	/*
	 * Finish and close the transaction. 
	 * This should be done when the transation was complete.
	 * 
	 */
	public void closeTransaction(final String transactionID) {
		// mDialog is normally already set by execute, so this step reuses the same dialog with a
		// new message.
		if(mDialog == null){
			mDialog= new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage("closing transaction...");
		mDialog.show();
		Log.v(TAG, "begin closeTransaction");
		RequestParams params = new RequestParams();
		params.put("transactionId", transactionID);
	
		Log.v(TAG, "Url: " + AppConfig.getCloseTransactionURL());
		Log.v(TAG, "Params: " + params.toString());
		
		// Same reply format as the create step: success true ends with notifySuccess, otherwise
		// the server's errorCode and errorMessage are forwarded.
		sClient.get(AppConfig.getCloseTransactionURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					boolean success = json.optBoolean("success");
					int ec = json.optInt("errorCode");
					String em = json.optString("errorMessage");
					if(success == false){
						Log.e(TAG, "error: " + ec + em);	
						notifyError(new WGFError(ec,em));
					}else{

						Log.i(TAG, "closeTransaction success: " + success +":"+ transactionID);
						notifySuccess();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures become code 500 through onFailure, as in createTransaction.
					onFailure(e, "");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, error.toString());
		    	notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED,error.toString()));
			}
		});
	}
	
	/*
	 * Show a dialog warning the user that he does not have enough coins and suggest user to top up in Bank UI
	 */
	private void showInsufficientCoinAlertDialog(){
		// The progress dialog is dismissed before the non-cancelable alert so the two do not
		// stack.
		mDialog.dismiss();
		String message = "Sorry, you don't have enough MobaCoins.";
		new AlertDialog.Builder(activity)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("Get MobaCoin", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        // The positive button opens the bank dialog for topping up; the negative button
		        // only closes the alert.
		        Service.openBankDialog(activity, new Service.IOpenBankDialogCallback(){
		            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
		                if (status == SimpleAPIStatus.error) {
		    		}			
				}
			});
		    }
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		})
		.show(); 
		
	}
	
	/*-------- helper methods --------*/
	public void notifySuccess(){
    	// errorCode is put into the script unquoted, so the text null becomes a JS null and the
    	// page callback receives error null. The quoted description is then ignored.
    	String errorCode = "null";
    	String description = "null";
    	notifyComplete(errorCode, description);
	}
	
    public void notifyError(WGFError error){
    	// The numeric code is written as digits, so JavaScript sees a number; for example, a
    	// cancel with cbid 3 yields dispatchCompleteEvent("3",400,"purchasing canceled").
    	notifyComplete(String.valueOf(error.getCode()), error.getDescription());
    }
	
    private void notifyComplete(String errorCode, String description){
		// The dialog and mask are cleared and the balance button refreshed before the page is
		// told. callbackId is quoted, and a string index like "3" finds the same registry slot as
		// 3.
		mDialog.dismiss();
		//remove the mask view
		activity.getGameViewController().removeMaskView();
		activity.getGameViewController().updateBalanceButton();
		// the description is passed as a quoted JS string literal
		activity.getGameViewController().getWebView().invokeJS("if(window.sphybrid && window.sphybrid.purchaseCallback) "
		        							+ " window.sphybrid.purchaseCallback.dispatchCompleteEvent("+ JSONObject.quote(callbackId) +","+ errorCode +","+ JSONObject.quote(description) +");");

    }
	    
    /* cancels all pending transactions left in the Ralnevan Android SDK from previous purchases
     */
    static public void cancelAllPendingTransaction(){
    	// Static and independent of any purchase: it fetches pending transaction IDs from the SDK
    	// and cancels each one without waiting. An error status is only logged.
    	Log.d(TAG,"calling cancelAllPendingTransaction");
    	Debit.getPendingTransactions(new Debit.IGetPendingTransactionsCallback(){
    		@Override
    		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
    				List<String> transactionIds) {
				if (status == SimpleAPIStatus.success) {
					for(String transactionId:transactionIds){
				    	Log.d(TAG,"canceling transation : " + transactionId.toString());
						cancelTransaction(transactionId);
					}
				}
				if (status == SimpleAPIStatus.error) {
					Log.e(TAG, error.toString());
				}
    		}
    	});
    }
    
    private static void cancelTransaction(String transactionId){
    	// The result is only logged, so callers such as continueTransaction notify the page
    	// without waiting for the cancel to finish.
    	Debit.cancelTransaction(transactionId, new Debit.ICancelTransactionCallback(){
    		@Override
    		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
    				Transaction transaction) {
				if (status == SimpleAPIStatus.success) {
					Log.d(TAG,"canceled transation : " + transaction.getId());
				}
				if (status == SimpleAPIStatus.error) {
					Log.e(TAG, "cancel transaction error");
				}
    		}
    	});    	
    }
}
