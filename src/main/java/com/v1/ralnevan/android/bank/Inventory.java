/*
 * Fetches a single item by id. On US platforms the call goes to USBankInventoryImpl; otherwise the
 * callback is registered with CallbackRegistry and a "Bank.Inventory" JSON request is sent through
 * JNIProxy. That request carries the request id, the BANK_INVENTORY_GET_ITEM ordinal and the item
 * id.
 */
package com.v1.ralnevan.android.bank;

import android.util.Log;

import com.v1.ralnevan.android.JNIProxy;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.us.USBankInventoryImpl;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;

import org.json.JSONObject;

public final class Inventory {
	private final static String TAG = "Inventory";

	private final static String NAMESPACE = "Bank.Inventory";

	public interface OnGetItemComplete {
		public void onSuccess(ItemData itemData);
		public void onError(com.v1.ralnevan.android.Error error);
	}

	public static void getItem(String itemID, OnGetItemComplete onComplete) {
	    if (Platform.getInstance().isUS()) {
            USBankInventoryImpl.getItem(itemID, onComplete);           
        } else {
        // The callback is registered before the JSON is built, so a serialization failure is only
        // logged and onComplete gets nothing from this method.
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_INVENTORY_GET_ITEM.ordinal());
            json.put("item_id", itemID);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
                Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }
}
