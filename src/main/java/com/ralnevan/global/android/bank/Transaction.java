package com.ralnevan.global.android.bank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A debit transaction as the bank answers it: "id", "items", "comment", "state", "published" and
 * "updated". Its state goes from "open" to "authorized" to "closed", or to "cancel".
 */
public class Transaction {

    private String id = "";
    private List<BillingItem> items = new ArrayList<BillingItem>();
    private String comment = "";
    private String state = "";
    private String published = "";
    private String updated = "";

    public static Transaction createFromJson(JSONObject json) throws JSONException {
        Transaction transaction = new Transaction();
        transaction.setFromJson(json);
        return transaction;
    }

    /** Reads the transaction; an answer without an id is not one and throws. */
    public void setFromJson(JSONObject json) throws JSONException {
        id = json.getString("id");
        comment = json.optString("comment");
        state = json.optString("state");
        published = json.optString("published");
        updated = json.optString("updated");
        items = new ArrayList<BillingItem>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(BillingItem.createFromJson(array.getJSONObject(i)));
        }
    }

    public JSONObject toJsonObject() {
        try {
            JSONArray array = new JSONArray();
            for (BillingItem item : items) {
                array.put(item.toJsonObject());
            }
            return new JSONObject().put("id", id).put("items", array).put("comment", comment).put("state", state)
                    .put("published", published).put("updated", updated);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public List<BillingItem> getItems() {
        return items;
    }

    public String getState() {
        return state;
    }
}
