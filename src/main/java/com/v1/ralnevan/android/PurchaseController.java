/*
 * Carries in-app purchase receipts from the purchase request to confirmation by the server.
 * requestPurchase registers a completion callback under the store order id and passes a JSON
 * payload to the billing service. purchaseStateChanged later decodes the signed data, fires the
 * matching callbacks and starts a PurchaseTask. Each task first saves the signed data and
 * signature in a private SharedPreferences table and then POSTs them as JSON to the configured
 * purchase API. The task removes the saved entry only when the server reports the receipt as
 * processed or its signature as invalid. checkOrphanedReceipt offers to resend any entries that
 * remain.
 */
package com.v1.ralnevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.v1.ralnevan.android.iab.BillingService;
import com.v1.ralnevan.android.iab.RalnevanBillingService;
import com.v1.ralnevan.android.iab.Security;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.utils.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide store order management functions.
 * 
 * PurchaseController responsibility is: <p>
 * <ul>
 *   <li>send purchase data (receipt) to the server</li>
 *   <li>show resending dialog when there is orphaned receipt</li>
 *   <li>show network error dialog when purchase sending failed</li>
 *   <li>clear orphaned data when purchase data is sent and confirmed</li>
 * </ul>
 */
public class PurchaseController {
    @SuppressWarnings("unused")
    private static String TAG = PurchaseController.class.getSimpleName();
    
    private static final int CALLBACK_TIMING = PurchaseController.CALLBACK_TIMING_ON_BACK_FROM_AMP;
    
    private static final int CALLBACK_TIMING_ON_COMPLETE = 2;
    private static final int CALLBACK_TIMING_ON_BACK_FROM_AMP = 1;
    private static final int CALLBACK_TIMING_EARLY = 0;
    
	private static PurchaseController sInstance = null;
	/**
	 * Creates the instance on the first call and returns the same object afterwards, so every
	 * caller shares one callback map and one tracked progress dialog.
	 */
	public static PurchaseController getInstance() {
		if (sInstance == null) {
			sInstance = new PurchaseController();
		}
		return sInstance;
	}
	 
	/**
	 * Shown by showProgressDialog while orphaned receipts are resent; any task's onPostExecute or
	 * onCancelled dismisses it and sets it back to null.
	 */
	private ProgressDialog mProgress;
	/**
	 * Keyed by store order id. An entry is removed when its callback fires, so each callback runs
	 * at most once, and registering the same id again replaces the earlier callback.
	 */
	private Map<String, Service.OnDialogComplete> mOnPurchaseCompleteMap =
	        new HashMap<String, Service.OnDialogComplete>();
	
	/**
	 * Each pending receipt is one entry in this preferences file, with the signed data as key and
	 * the signature as value.
	 */
	private static String ORPHANED_PREFS_NAME = "RalnevanNativeSdkOrphanedData";
	
	public void requestPurchase(BillingService billing, String storeOrderId, String productId, String type, String unitPrice, Service.OnDialogComplete onPurchaseComplete) {
		String payload = makeDeveloperPayload(storeOrderId, type, unitPrice);
		// Registering before the billing request ensures the callback is already in the map when
		// purchaseStateChanged reports the result.
		registerOnPurchaseComplete(storeOrderId, onPurchaseComplete);
		MLog.d(TAG, "requestPurchase:" + payload);
		
		billing.requestPurchase(productId, payload);
	}
	
	/**
	 * For storeOrderId "A1" and unitPrice "100" this returns {"key":"A1","unitPrice":"100"}. The
	 * "key" value is the same string the callback is registered under. If put throws, the JSON
	 * built so far is returned.
	 */
	private String makeDeveloperPayload(String storeOrderId, String type, String unitPrice) {
		JSONObject json = new JSONObject();
		try {
			json.put("key", storeOrderId);
			json.put("unitPrice", unitPrice);
		} catch (JSONException e) {
			MLog.e(TAG, "json serialize error:", e);
		}
		
		return json.toString();
	}
	
	private void showProgressDialog(String message) {
		// The previous dialog is closed first so that mProgress tracks only one dialog. When there
		// is no current activity, nothing is shown and mProgress stays null.
		dismissProgressDialog();

		Activity context = ActivityStorage.getInstance().getCurrent();
		if (context != null) {
			mProgress = new ProgressDialog(context);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(message);
			mProgress.setCancelable(false);
			mProgress.show();		
		}
	}
	
	private void dismissProgressDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * Acts only for the Google market code and only when at least one valid entry is stored.
	 * Choosing yes resends every listed entry. Choosing no keeps them stored, so the question
	 * comes up again on the next call. A failure to show the dialog is only logged.
	 */
	public void checkOrphanedReceipt() {
		Ralnevan.MarketCode market = Platform.getInstance().getMarketCode();
    	if (market == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
    		ArrayList<OrphanedData> orphanedList = loadOrphanedDataList();
    		if (!orphanedList.isEmpty()) {
    			String title = "送信確認";
    			String message = "処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？";
    			String ok = "送信";
    			String cancel = "キャンセル";
    			ConfirmDialogController.YesNoOnClickListener listener = new ConfirmDialogController.YesNoOnClickListener() {
					@Override
					public void onClickYes() {
						MLog.i(TAG, "Resend orphaned receipt.");
						resendOrphanedReceipt(orphanedList);
					}

					@Override
					public void onClickNo() {
						MLog.i(TAG, "Resending orphaned receipt is canceled.");
					}
				};
				try {
					ConfirmDialogController.getInstance().showConfirmYesNoDialog(title, message, ok, cancel, listener);
				} catch (SDKException e) {
					MLog.e(TAG, "show resending dialog failed.", e);
				}
    		}
    	}
	}

	private void resendOrphanedReceipt(ArrayList<OrphanedData> orphanedList) {
		// One progress dialog covers the whole batch, and the first task to finish dismisses it.
		showProgressDialog("購入データを\n送信中です...");
		for (OrphanedData orphaned : orphanedList) {
        	// The first argument is ignored; PurchaseTask reads only indexes 1 and 2.
        	new PurchaseTask().execute("", orphaned.signedData, orphaned.signature);	        		
		}
	}

	/**
	 * Writes synchronously with commit. Storing the same signed data again overwrites the earlier
	 * signature, so each receipt is stored at most once. A failed write is only logged.
	 */
	public void storeOrphanedData(String signedData, String signature, Context context) {
		SharedPreferences table = context.getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = table.edit();
		editor.putString(signedData, signature);
		boolean isNoError = editor.commit();
		if (!isNoError) {
			MLog.e(TAG, "Writing orphanedData failed:" + signedData + ":" + signature);
		}
	}
	
	private void storeOrphanedData(String signedData, String signature) {
		// Requires a current activity, because its context opens the preferences file.
		storeOrphanedData(signedData, signature, ActivityStorage.getInstance().getCurrent());
	}
	
	private void clearOrphanedData(String signedData) {
		SharedPreferences table = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = table.edit();
		// The signed data is the entry's key, so this drops exactly the receipt the task just
		// sent.
		editor.remove(signedData);
		boolean isNoError = editor.commit();
		if (!isNoError) {
			MLog.e(TAG, "Clearing orphanedData failed:" + signedData);
		}
	}
	
	private ArrayList<OrphanedData> loadOrphanedDataList() {
		SharedPreferences table = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
		ArrayList<OrphanedData> list = new ArrayList<OrphanedData>();
		// Every stored key is checked. An entry whose signature is missing is logged as broken and
		// left out of the result, but it is not removed from storage.
		Set<String> keySet = table.getAll().keySet();
		for (Iterator<String> ite = keySet.iterator(); ite.hasNext(); ) {
			OrphanedData orphaned = new OrphanedData();
			orphaned.signedData = ite.next();
			orphaned.signature = table.getString(orphaned.signedData, null); 
			if (orphaned.isValid()) {
				list.add(orphaned);
			} else if (orphaned.isBlank()) {
				MLog.i(TAG, "Stored orphanedData is blank");
			} else {
				MLog.e(TAG, "Stored orphanedData is broken:" + orphaned);
			}
		}

		return list;
	}

	private void registerOnPurchaseComplete(String key, Service.OnDialogComplete onComplete) {
		MLog.d(TAG, "OnPurchaseComplete callback registering:" + key);
		mOnPurchaseCompleteMap.put(key, onComplete);
	}
	
	/**
	 * remove both fetches and unregisters the callback, so a second completion for the same key
	 * only logs a warning.
	 */
	private void onPurchaseComplete(String key) {
		if (mOnPurchaseCompleteMap == null) {
			MLog.w(TAG, "OnPurchaseComplete map is not initialized:" + key);
			return;
		}

		Service.OnDialogComplete onComplete = mOnPurchaseCompleteMap.remove(key);
		if (onComplete == null) {
			MLog.w(TAG, "OnPurchaseComplete callback is not registered:" + key);
		} else {
			MLog.d(TAG, "Call OnPurchaseComplete callback:" + key);
			onComplete.onDismiss();
		}
	}

	/**
	 * Purchases without an orderId are logged and skipped. The rest fire the callback registered
	 * under vp.key.
	 */
	private void notifyPurchaseCompletion(ArrayList<Security.VerifiedPurchase> purchases) {
		MLog.d(TAG, "notifyPurchaseCompletion:");
		for (Security.VerifiedPurchase vp : purchases) {
			if (vp.orderId != null) {
				MLog.d(TAG, "complete:" + vp.orderId);
				onPurchaseComplete(vp.key);
			} else {
				MLog.e(TAG, "There is no orderId:" + vp.toString());
			}
		}
	}
	
	/**
	 * Starts RalnevanBillingService through the application context with a CONFIRM_NOTIFICATION
	 * intent that carries the notification ids under "notification_id".
	 */
	private void confirmNotifications(int startId, String[] notifyIds) {
		Context context = ActivityStorage.getInstance().getCurrent().getApplicationContext();
		Intent intent = new Intent("com.ralnevan.android.iab.CONFIRM_NOTIFICATION");
		intent.setClass(context, RalnevanBillingService.class);
		intent.putExtra("notification_id", notifyIds);
		context.startService(intent);
	}
	
	@SuppressWarnings("rawtypes")
    public void purchaseStateChanged(String signedData, String signature) {
		MLog.i(TAG, "purchaseStateChanged called back with data: " + signedData);
		
		if (!Ralnevan.isInitialized()) {
			MLog.i(TAG, "Ralnevan system is not ready.");
			return;
		}
		
		MLog.d(TAG, "send onPurchaseComplete callback");
		ArrayList<Security.VerifiedPurchase> purchases = Security.decodePurchase(signedData);
		notifyPurchaseCompletion(purchases);
		
    	new PurchaseTask().execute("", signedData, signature);
	}

	/**
	 * Takes the arguments ("", signedData, signature). doInBackground returns the response body,
	 * or null for any failure, and onPostExecute turns that value into the success, error or retry
	 * handling.
	 */
	public class PurchaseTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		
		/**
		 * These fields are set in doInBackground and read afterwards by onPostExecute and the
		 * dialog listeners.
		 */
		private int mStartId;
		private String mSignedData;
		private String mSignature;

		@Override
		protected void onPreExecute() {
			Context context = ActivityStorage.getInstance().getCurrent();
			
			MLog.i(TAG, "sending purchase data...");

			if (context != null) {
				mProgress = new ProgressDialog(context);
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setMessage("購入データを送信中です...");
				mProgress.setCancelable(false);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			mStartId = 0;
			mSignedData = params[1];
			mSignature = params[2];
			String responseBody = null;

			// The receipt is saved before sending, so if sending fails or the process dies the
			// entry is still there for checkOrphanedReceipt.
			storeOrphanedData(mSignedData, mSignature);
			String postBody = createPostBody(mSignedData, mSignature);
			MLog.d(TAG, "Http request body is " + postBody);
			try {
				HttpResponse response = doSendRequest(postBody);
				// doSendRequest returns null when ServerConfig is not set up. That case, like any
				// non-200 status, leaves responseBody null.
				if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					StringBuffer failureLog = new StringBuffer();
					if (response != null) {
						for (Header header : response.getAllHeaders()) {
							failureLog.append(header.getName() + ":" + header.getValue() + "\n");
						}
					}
					MLog.e(TAG, "sendPurchseRequest network error:\n"
							+ (response != null ? response.getStatusLine() : null) + "\n" + failureLog);
				} else {
					MLog.d(TAG, "sendPurchseRequest networking is ok.");
					HttpEntity entity = response.getEntity();
					try {
						responseBody = EntityUtils.toString(entity, HTTP.UTF_8);
					} catch (Exception e) {
						MLog.e(TAG, "internal error", e);
						// A failure to read the body also counts as a network error, because
						// onPostExecute receives null.
						return null;
					}

					MLog.d(TAG, "Http response is " + responseBody);
				}
			} catch (ClientProtocolException e) {
			    MLog.e(TAG, "doSendRequest error", e);
			} catch (IOException e) {
			    MLog.e(TAG, "doSendRequest error", e);
			}
			
			return responseBody;
		}

		/**
		 * The result looks like
		 * {"method":"google_checkout","app_id":...,"user_id":...,"signed_data":...,"signature":...}.
		 * If put throws, only the fields added so far are included.
		 */
		private String createPostBody(String signedData, String signature) {
			Platform platform = Platform.getInstance();
			String appId = platform.getAppId();
			String userId = platform.getUserId();
			String method = "google_checkout";

			JSONObject json = new JSONObject();
			try {
				json.put("method", method);
				json.put("app_id", appId);
				json.put("user_id", userId);
				json.put("signed_data", signedData);
				json.put("signature", signature);
			} catch (JSONException e) {
				MLog.e(TAG, "json serialize error:", e);
			}
			
			return json.toString();
		}

		/**
		 * Builds a new client on every call. The POST line carries only the API path; the scheme,
		 * host and port come from the IAB API URL and are passed separately as the execute target.
		 */
		private HttpResponse doSendRequest(String postBody) throws ClientProtocolException, IOException {
    		// Set up the scheme registry.
    		SchemeRegistry schemeRegistry = new SchemeRegistry();
    		schemeRegistry.register(
    				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

    		// Set up the HTTP protocol parameters.
    		final String certType = "UTF-8";
    		final String contentType = "application/json";

    		HttpParams params = new BasicHttpParams();
    		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    		HttpProtocolParams.setContentCharset(params, certType);

    		// Create the client and the POST request for the purchase API path.
    		Uri.Builder apiUrl = new Uri.Builder();
    		apiUrl.path("/_api_currency_purchase");

    		DefaultHttpClient httpClient
    			= new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    		HttpPost httpPost = new HttpPost(apiUrl.build().toString());
    		httpPost.setHeader("Content-Type", contentType);
    		
    		String iabApiUrlString;
    		try {
    			iabApiUrlString = ServerConfig.getInstance().getIabApiUrl();
    		} catch (SDKException e) {
    			MLog.e(TAG, "SDK is not initialize yet", e);
    			return null;
    		}
    		MLog.d(TAG, "IAB API URL is " + iabApiUrlString);
    		Uri iabApiUri = Uri.parse( iabApiUrlString );
    		// Uri.getPort gives -1 when the URL has no explicit port, and HttpHost treats -1 as
    		// the scheme's default port.
    		HttpHost target =  new HttpHost(iabApiUri.getHost(), iabApiUri.getPort(), iabApiUri.getScheme() );

    		// basic auth (development)
    		setupBasicAuthCredentialsForDevelopment(target, httpClient, httpPost);

			// sending data
			StringEntity bodyEntity = new StringEntity(postBody, HTTP.UTF_8);
			BasicHeader header = new BasicHeader("Content-Type", contentType);
			bodyEntity.setContentEncoding(header);
			httpPost.setEntity(bodyEntity);

			MLog.d(TAG, "HTTP Post is " + httpPost);
			
    		return httpClient.execute(target, httpPost);
		}

		/** Setup basic authentication informations when available. */
		private void setupBasicAuthCredentialsForDevelopment(HttpHost target,
                		DefaultHttpClient httpClient, HttpPost httpPost) {
	        JSONObject config = Platform.loadDevelopmentConfig();
	        if (config != null) {
	        	try {
		            JSONArray authArray = config.getJSONArray("basicAuth");
		            for (int i = 0; i < authArray.length(); i++) {
	                	JSONObject auth = authArray.getJSONObject(i);
	                	MLog.v(TAG, "Auth Candidate:" + auth.optString("host"));
	                	String host = auth.getString("host");
	                	String realm = auth.getString("realm");
	                	String id = auth.getString("id");
	                	String password = auth.getString("password");
	                	if (host.equals(target.getHostName())) {
	                		httpClient.getCredentialsProvider().setCredentials(
	                				new AuthScope(target.getHostName(), target.getPort(), realm),
	                				new UsernamePasswordCredentials(id, password));
		            		return;
	                	}
		            }
	        	} catch (JSONException e) {
	        	}
	        }
        }

		@Override
        protected void onProgressUpdate(Integer... progress) {
    		MLog.v(TAG, "PurchaseTask progress:" + progress[0]);
    	}
		
		@Override
        protected void onPostExecute(String httpResponse) {
			dismissProgressDialog();
			
        	if (httpResponse == null) {
        		onNetworkError();
        	} else {
            	JSONObject jsonBody = null;
        		try {
        		    jsonBody = new JSONObject(httpResponse);
        		} catch (JSONException e) {
        			MLog.e(TAG, "Http response is not right json:" + httpResponse);
        			onNetworkError();
        			return;
        		}
				int status = jsonBody.optInt("status", 500);
				switch (status) {
    			case 0:
    				MLog.i(TAG, "This purchase data was processed successfully.");
    				onSuccess();
    				clearOrphanedData(mSignedData);
    				break;
    			case 200:
    				MLog.w(TAG, "This purchase data was already processed.");
    				onSuccess();
    				clearOrphanedData(mSignedData);
    				break;
    			case 100:
    				MLog.e(TAG, "This purchase request was failed.");
    				onPurchaseError(status);
    				break;
    			case 103:
    				MLog.e(TAG, "This purchase signature was invalid.");
    				onPurchaseError(status);
    				clearOrphanedData(mSignedData);
    				MLog.e(TAG, "Illegal data was removed:" + mSignedData);
    				break;
    			default:
    				MLog.e(TAG, "Unknown purchase api response:" + jsonBody.toString());
    				onPurchaseError(status);
    			}
        	}
		}
		
		private void onSuccess() {
			MLog.i(TAG, "Purchase finished successfully.");
		}

		/**
		 * Collects the non-null notification ids of the purchases and passes them on only if at
		 * least one was found.
		 */
		private void sendConfirmNotifications(ArrayList<Security.VerifiedPurchase> purchases) {
			MLog.d(TAG, "sendConfirmNotifications:");
			if (purchases == null || purchases.isEmpty()) {
				MLog.w(TAG, "But no purchase in the data.");
			} else {
				ArrayList<String> ids = new ArrayList<String>();
				for (Security.VerifiedPurchase vp : purchases) {
					if (vp != null && vp.notificationId != null) {
						ids.add(vp.notificationId);
						MLog.d(TAG, "verified purchase:" + vp.notificationId);
					}
				}
				
				if (!ids.isEmpty()) {
					String[] notifyIds = ids.toArray(new String[ids.size()]);
					confirmNotifications(mStartId, notifyIds);
				} else {
					MLog.w(TAG, "no valid purchase in signedData:" + mSignedData);
				}
			}
		}

		/**
		 * Shows nothing when there is no current activity. Retry goes back through
		 * purchaseStateChanged, which starts a fresh task; the callbacks were already removed, so
		 * they only log warnings. Cancel shows a second notice. In both cases the receipt stays
		 * stored.
		 */
		private void onNetworkError() {
			MLog.e(TAG, "network error:" + mSignedData);
			Context context = ActivityStorage.getInstance().getCurrent();
			if (context != null) {
				final String message = "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。";

				DialogInterface.OnClickListener onClickRetry = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MLog.d(TAG, "network error:retry.");
						purchaseStateChanged(mSignedData, mSignature);
					}
				};
				
				DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MLog.d(TAG, "network error:cancel.");
						
						final String message = "購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。";

						try {
							// BadTokenException is raised here when the activity's window is gone,
							// and it is only logged.
							final AlertDialog cancelDialog = (new AlertDialog.Builder(context)).create();
							DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelDialog.dismiss();
								}
							}; 
							cancelDialog.setTitle("ネットワークエラー");
							cancelDialog.setMessage(message);
		                    cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickOk);
							cancelDialog.setCancelable(false);
							cancelDialog.show();
						} catch (WindowManager.BadTokenException e) {
							MLog.w(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
						}
					}
				};
				
				try {
					(new AlertDialog.Builder(context))
						.setTitle("ネットワークエラー")
						.setMessage(message)
						.setPositiveButton("再試行", onClickRetry)
						.setNegativeButton("キャンセル", onClickCancel)
						.setCancelable(false)
						.show();
				} catch (WindowManager.BadTokenException e) {
					MLog.w(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
				}
			}
		}

		/**
		 * Shows a cancelable error dialog whose message ends with the status code, for example
		 * "(100)". Whether the stored entry is cleared depends on onPostExecute, not on this
		 * method.
		 */
		private void onPurchaseError(int status) {
			MLog.e(TAG, "purchase error:" + status + ":" + mSignedData);
			ArrayList<Security.VerifiedPurchase> purchases = Security.decodePurchase(mSignedData);
			Context context = ActivityStorage.getInstance().getCurrent();
			if (context != null) {
				final String message = "購入情報が正しくないか、\n既に購入済みです。\n(" + status + ")";

				try {
					DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MLog.w(TAG, "invalid purchase data or already processed");
						}
					};
					(new AlertDialog.Builder(context))
						.setTitle("購入エラー")
						.setMessage(message)
						.setPositiveButton("OK", onClickOk)
						.setCancelable(true)
						.show();
				} catch (WindowManager.BadTokenException e) {
					MLog.w(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
				}
			}
		}

		/**
		 * A cancelled task never reaches onPostExecute, so the shared progress dialog is closed
		 * here instead.
		 */
		@Override
		protected void onCancelled() {
			MLog.v(TAG, "PurchaseTask cancelled.");
			dismissProgressDialog();
		}
	}
	
	/**
	 * One stored entry. It is valid when both fields are set, blank when both are null, and broken
	 * otherwise.
	 */
	public static class OrphanedData {
		public String signedData = null;
		public String signature = null;

		public boolean isValid() {
			return signedData != null && signature != null;
		}

		public boolean isBlank() {
			return signedData == null && signature == null;
		}		
	}
}
