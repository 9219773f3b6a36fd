/*
 * Reads bank item data from the "bank/items" endpoints. getItem fetches one item by id and maps it
 * to ItemData with an int price. getItems fetches a list and maps each entry to USBankItem,
 * keeping price, currency and origin prices as strings. Both parse inside the response handler. A
 * parse failure becomes Error 500 "unable to parse response", while request errors pass through
 * unchanged.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.bank.Inventory;
import com.v1.ralnevan.android.bank.ItemData;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USBankInventoryImpl {
    private static String TAG = USBankInventoryImpl.class.getSimpleName();

    private static String getOSParam() {
        return "?os=Android";
    }

    /**
     * Callback for getItems; onSuccess receives every parsed entry, in the order of the response's
     * "items" array.
     */
    public interface OnGetItemsComplete {
        public void onSuccess(ArrayList<USBankItem> items);
        public void onError(Error error);
    }

    /**
     * Example: itemId "gem10" requests "bank/items/gem10?os=Android".
     */
    public static void getItem(String itemId, final Inventory.OnGetItemComplete onComplete) {
        String apiMethod = "bank/items/" + itemId + getOSParam();
        HashMap<String, String> params = new HashMap<String, String>();

        USSocialPFRequest.newBankRequest()
                .setHttpMethod("GET")
                .setApiMethod(apiMethod)
                .setParams(params)
                .sendWithRetrySession(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MLog.v(TAG, "getDebitItem onSuccess " + response.toString());

                        try {
                            JSONObject item = response.getJSONObject("item");

                            ItemData itemData = new ItemData();
                            itemData.setId(item.getString("sku"));
                            itemData.setPrice(item.getInt("value"));
                            // description and image_url use optString, so their absence does not
                            // fail parsing. sku, value (as an int) and display_name are required,
                            // and a missing one lands in the catch.
                            itemData.setDescription(item.optString("description"));
                            itemData.setImageUrl(item.optString("image_url"));
                            itemData.setName(item.getString("display_name"));

                            onComplete.onSuccess(itemData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onComplete.onError(new Error(500, "unable to parse response"));
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        MLog.v(TAG, "onError " + error.getCode());
                        onComplete.onError(error);
                    }
                });
    }


    public static void getItems(boolean isCredit, OnGetItemsComplete onComplete) {

        // '+' binds tighter than '?:', so the false branch is "bank/items" + getOSParam().
        // isCredit true gives "bank/items?product_id=0&os=Android"; false gives
        // "bank/items?os=Android".
        String apiMethod = (isCredit)?"bank/items?product_id=0&os=Android":"bank/items" + getOSParam();
        HashMap<String, String> params = new HashMap<String, String>();

        USSocialPFRequest.newBankRequest()
                .setHttpMethod("GET")
                .setApiMethod(apiMethod)
                .setParams(params)
                .sendWithRetrySession(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MLog.v(TAG, "getDebitItem onSuccess " + response.toString());

                        try {
                            JSONArray items = response.getJSONArray("items");

                            ArrayList<USBankItem> resultArray = new ArrayList<USBankItem>();
                            // A single malformed entry aborts the whole list: the catch reports an
                            // error and no partial list is delivered. An empty "items" array gives
                            // an empty list to onSuccess.
                            for (int i=0;i<items.length();i++) {
                                JSONObject item = items.getJSONObject(i);

                                USBankItem itemData = new USBankItem();
                                itemData.setId(item.getString("sku"));
                                // Read with getString, unlike getInt in getItem, so a numeric
                                // value is kept as text, for example "100" for 100. currency is
                                // required here as well; the origin prices are optional.
                                itemData.setPrice(item.getString("value"));
                                itemData.setDescription(item.optString("description"));
                                itemData.setImageUrl(item.optString("image_url"));
                                itemData.setName(item.getString("display_name"));
                                itemData.setCurrency(item.getString("currency"));
                                itemData.setOriginPrice(item.optString("origin_price"));
                                itemData.setDisplayOriginPrice(item.optString("display_origin_price"));

                                resultArray.add(itemData);
                            }

                            onComplete.onSuccess(resultArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onComplete.onError(new Error(500, "unable to parse response"));
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        MLog.v(TAG, "onError " + error.getCode());
                        onComplete.onError(error);
                    }
                });
    }
}
