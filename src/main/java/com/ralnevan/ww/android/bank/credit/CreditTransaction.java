/*
 * Sends an in-app purchase receipt to the bank credit endpoint and reports the outcome through a
 * three-way callback. createTransaction builds a JSON body from the comment, a single-quantity
 * item for the SKU, the receipt and a fixed "Android" os tag. It posts that body to "bank/credit"
 * through an HTTP service chosen by the analytics manager's visit id, setting credentials on the
 * service just before sending. The response handler turns a true success flag into the server's
 * transaction id and any other body into a failure carrying the raw JSON. A transport error
 * becomes an Error.
 */
package com.ralnevan.ww.android.bank.credit;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpService;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsUtil;
import com.ralnevan.ww.android.network.util.StringBody;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreditTransaction {
	private static String logTag = "USBankCredit";

	/**
	 * These methods are reached only through the response handler below; if the request cannot be
	 * built, none of them is called.
	 */
	public static interface TransactionCallback {
		public void onSuccess(String transactionId);
		public void onFailure(JSONObject response);
		public void onError(Error error);
	}
	
	public static void createTransaction(String comment, String sku,
			String receipt, IBankAnalyticsManager manager,
			final TransactionCallback callback) {
		Logger.debug(logTag, "createTransaction");
		
		try {
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("comment", comment);
			
			JSONObject jsonItemObj = new JSONObject();
			jsonItemObj.put("sku", sku);
			jsonItemObj.put("quantity", 1);
			jsonMessage.put("item", jsonItemObj);
			
			jsonMessage.put("receipt", receipt);
			jsonMessage.put("os", "Android");
			
			StringBody entity = new StringBody(jsonMessage.toString());
			
			HttpService httpservice = Ralnevan.__private.getNetworkManager(
					manager.getStorVisitId()).getHttpService(2);
			httpservice.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getEnvironment(), Ralnevan.getInstance().getAppKey()));
			
			HttpRequest request = new HttpRequest();
			request.setMethod("POST");
			request.setPath("bank/credit");
			request.setBody(entity);

			httpservice.send(request,
					new BankHttpResponseHandler(httpservice, request) {
						@Override
						public final void onSuccess(JSONObject response) {
							Logger.debug("RalnevanJsonHttpResponseHandler",
									"createTransaction onSuccess "
											+ response.toString());

							try {
								// A missing or non-boolean "success" field throws here and is
								// reported as a failure with the whole response.
								boolean success = response.getBoolean("success");
								if(success)
								{
									// Even when success is true, a missing "transaction_id" throws
									// and ends in onFailure rather than onSuccess.
									String transaction_id = response.getString("transaction_id");
									callback.onSuccess(transaction_id);
								}
								else
								{
									callback.onFailure(response);
								}
							} catch (JSONException ex) {
								Logger.warn("RalnevanJsonHttpResponseHandler",
										"createTransaction with exception", ex);
								callback.onFailure(response);
							}
						}

						@Override
						public final void onError(Error error, JSONObject response) {
							Logger.debug("RalnevanJsonHttpResponseHandler",
									"createTransaction with error "
											+ error.toString());
							callback.onError(error);
						}
					});
			
		} catch (JSONException ex) {
			// JSON-building and encoding exceptions are only logged, so the callback is never
			// invoked for them.
			Logger.debug(logTag, "createTransaction exception:" + ex);
			ex.printStackTrace();
		} catch (UnsupportedEncodingException ex) {
			Logger.debug(logTag, "createTransaction exception:" + ex);
			ex.printStackTrace();
		} catch (InvalidCredentialsConfigurationException ex) {
			Logger.debug(logTag, "createTransaction exception:" + ex);
			ex.printStackTrace();
			// Unlike the other two cases, a credentials problem reaches the caller as an unchecked
			// exception.
			throw new RuntimeException("Credentials are invalid");
		}

	}
}
