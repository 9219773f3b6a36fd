/*
 * Fetches one bank item's details from the server and hands them to a caller-supplied callback.
 * The listener-based getItem builds a GET request for the item path, sets common headers on an
 * HTTP service, and parses the JSON reply into an ItemData inside a response handler. The
 * IGetItemCallback variant wraps its callback in an OnGetItemComplete and forwards to it. Results
 * arrive only through the callbacks, never as return values.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpService;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public final class Inventory {
    /**
     * Callback interface for getItem
     * 
     */
    @PublicAPI
    public interface IGetItemCallback {
        public void onComplete(SimpleAPIStatus status, Error error, ItemData itemData);
    }

    @PublicAPI
    public interface OnGetItemComplete {
        public void onSuccess(ItemData itemdata);

        public void onError(Error error);
    }

    /**
     * For itemId "sword" the path becomes "bank/items/sword?os=Android", with the id appended as
     * given.
     */
    public static void getItem(final String itemId, final OnGetItemComplete onComplete) {
        String url = new StringBuilder().append("bank/items/").append(itemId).append("?").append("os=Android")
					.toString();
        HttpService service = null;
        // If the credentials configuration is invalid, this throws RuntimeException straight to
        // the caller and no callback is invoked.
        try {
            service = Ralnevan.__private.getServiceProvider().getService(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.v("Inventory", "closeTrasaction exception:" + e);
            e.printStackTrace();
            throw new RuntimeException("Credentials are invalid");
        }
        // Initialize the request
        // set the common headers...            
        service.setHeaders(RequestUtils.createCommonHeaders(Ralnevan.__private.getContext(), Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath(url);
        // The handler is built with both the service and the request, and service.execute later
        // routes the response to onSuccess or onError.
        BankHttpResponseHandler handler = new BankHttpResponseHandler(service, request) {

            @Override
            public void onSuccess(JSONObject response) {
                Logger.v("RalnevanJsonHttpResponseHandler", new StringBuilder()
                        .append("getDebitItem onSuccess ").append(response.toString()).toString());
                try {
                    // sku, value and display_name use getters that throw JSONException when
                    // missing or mistyped, which becomes a SERVER_UNEXPECTED_RESPONSE error.
                    // description and image_url use optString, so their absence does not fail.
                    JSONObject item = response.getJSONObject("item");
                    ItemData data = new ItemData();
                    data.setId(item.getString("sku"));
                    data.setPrice(item.getInt("value"));
                    data.setDescription(item.optString("description"));
                    data.setImageUrl(item.optString("image_url"));
                    data.setName(item.getString("display_name"));
                    onComplete.onSuccess(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Error err = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
                    onComplete.onError(err);
                }
            }

            @Override
            public void onError(Error err, JSONObject response) {

                Logger.v("RalnevanJsonHttpResponseHandler", new StringBuilder().append("onError ")
                        .append(err.getCode()).toString());
                // Transport and server errors pass the handler's Error through unchanged.
                onComplete.onError(err);
            }

        };
        // execute the request...        
        service.execute(request, handler);
    }
    
    /**
     * Get an item.
     */
    public static void getItem(final String itemId, final IGetItemCallback onComplete) {
        // Adapts the two-method listener to the single callback: success yields (success, null,
        // data) and error yields (error, error, null).
        getItem(itemId, new OnGetItemComplete() {

            @Override
            public void onError(Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, error, null);

            }

            @Override
            public void onSuccess(ItemData itemdata) {
                onComplete.onComplete(SimpleAPIStatus.success, null, itemdata);
            }
        });
    }


}
