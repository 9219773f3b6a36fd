/*
 * Models one purchasable credit item as four strings (sku, display price, value, currency) and
 * fetches the list of such items from the bank server. The JSON constructor and toJSON share one
 * key scheme, selected by a flag: single-letter keys ("s", "d", "v", "c") when compact, or full
 * names otherwise. getItems builds a network client from the analytics manager's visit id and
 * sends a GET to bank/items. It parses the "items" array with the full-key constructor and reports
 * the result through ItemsCallback. The class is Serializable, so an item can travel as an intent
 * extra or inside other serialized objects.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCreditItem implements Serializable {

    /**
     * Receives either the fully parsed item list or an Error; getItems never delivers a partial
     * list.
     */
    public interface ItemsCallback {
        public void onSuccess(ArrayList<BankCreditItem> items);

        public void onError(Error error);
    }

    private static final long serialVersionUID = 1L;

    private String sku;
    private String price;
    private String value;
    private String currency;

    public BankCreditItem() {
    }

    /**
     * sku, value and currency are required, because getString throws JSONException when a key is
     * missing; the price is read with optString, so a missing price gives a default string instead
     * of failing.
     */
    public BankCreditItem(JSONObject jsonObject, boolean compactJson) throws JSONException {
        this.setSku(jsonObject.getString(compactJson ? "s" : "sku"));
        this.setPrice(jsonObject.optString(compactJson ? "d" : "display_origin_price"));
        this.setValue(jsonObject.getString(compactJson ? "v" : "value"));
        this.setCurrency(jsonObject.getString(compactJson ? "c" : "currency"));
    }

    /**
     * Long skus are shortened by keeping their head and tail around "...". For example, with
     * maxSkuLength 10 and a 14-character sku "ABCDEFGHIJKLMN", start is 7 and start/2 is 3, so the
     * output is "ABC...LMN" (9 characters); an odd start drops one character, so the result can be
     * shorter than the limit.
     */
    public JSONObject toJSON(boolean compactJson, int maxSkuLength) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Starts as the full sku; it is replaced only when the sku exceeds maxSkuLength.
        String productId = this.getSku();
        if (this.getSku().length() > maxSkuLength) {
            // keep the head and tail of the sku around an ellipsis
            int start = maxSkuLength - 3;
            productId = productId.substring(0, start / 2) + "..."
                    + productId.substring(productId.length() - start / 2, productId.length());
        }
        jsonObject.put(compactJson ? "s" : "sku", productId);
        jsonObject.put(compactJson ? "d" : "display_origin_price", this.getPrice());
        jsonObject.put(compactJson ? "v" : "value", this.getValue());
        jsonObject.put(compactJson ? "c" : "currency", this.getCurrency());
        return jsonObject;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return this.sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public static void getItems(IBankAnalyticsManager bankAnalyticsManager, final ItemsCallback onComplete) {
        final NetworkClient networkManager;
        try {
            // The client comes from the provider tied to this visit id. A credentials
            // misconfiguration is logged and rethrown unchecked, so getItems throws to its caller
            // instead of reaching onComplete.onError.
            networkManager = Ralnevan.__private.getNetworkProvider(bankAnalyticsManager.getStorVisitId()).createClient(2);
        } catch (InvalidCredentialsConfigurationException ice) {
            Logger.info("BankCreditItem", "closeTrasaction exception:" + ice);
            ice.printStackTrace();
            throw new RuntimeException("Credentials are invalid");
        }
        // Credentials are built from the global configuration and app key and must be set on the
        // client before send.
        networkManager.setCredentials(RequestUtil.buildCredentials(Ralnevan.__private.getConfiguration(), Ralnevan.getInstance().getAppKey()));
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setMethod("GET");
        // The query string is fixed; no request parameter varies between calls.
        httpRequest.setPath("bank/items?product_id=0&os=Android");
        networkManager.send(httpRequest, new BankHttpResponseHandler(networkManager, httpRequest) {

            @Override
            public void onSuccess(JSONObject responseObject) {
                // Logs the entire response body at verbose level before parsing.
                String message = "BankCreditItem.getItems onSuccess " + responseObject.toString();
                Logger.v("BankCreditItem", message);
                try {
                    // A missing "items" array or any malformed entry throws JSONException, which
                    // abandons the whole list and reports INVALID_DATA instead.
                    JSONArray itemsJsonArray = responseObject.getJSONArray("items");
                    ArrayList<BankCreditItem> items = new ArrayList<BankCreditItem>();
                    for (int i = 0; i < itemsJsonArray.length(); i++) {
                        JSONObject itemJson = itemsJsonArray.getJSONObject(i);
                        // false selects the full key names ("sku", "display_origin_price",
                        // "value", "currency") that the server response uses.
                        BankCreditItem item = new BankCreditItem(itemJson, false);
                        items.add(item);
                    }
                    onComplete.onSuccess(items);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    onComplete.onError(new Error(ErrorMap.INVALID_DATA, jsonException));
                }
            }

            @Override
            public void onError(Error error, JSONObject responseObject) {
                // Transport or server errors are forwarded unchanged, and the response body is
                // dropped.
                onComplete.onError(error);
            }

        });
    }
}
