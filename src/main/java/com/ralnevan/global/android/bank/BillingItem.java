/*
 * Holds one item and a quantity, and converts them to and from the bank's JSON shape; a missing
 * item stays null and a missing quantity reads as 0.
 */
package com.ralnevan.global.android.bank;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item and how many of it a debit transaction buys: {"item": {...}, "quantity": n}.
 */
public class BillingItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ItemData item;
    private int quantity;

    public BillingItem() {
    }

    public static BillingItem createFromJson(JSONObject json) {
        BillingItem billingItem = new BillingItem();
        // optJSONObject gives null when "item" is absent, and createFromJson passes that through,
        // so the item may be null.
        billingItem.setItem(ItemData.createFromJson(json.optJSONObject("item")));
        billingItem.setQuantity(json.optInt("quantity"));
        return billingItem;
    }

    public JSONObject toJsonObject() {
        try {
            // A null item is put as null, which in org.json drops the key, so the output then has
            // only "quantity".
            return new JSONObject().put("item", item == null ? null : item.toJsonObject()).put("quantity", quantity);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ItemData getItem() {
        return item;
    }

    public void setItem(ItemData item) {
        this.item = item;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public Object clone() {
        try {
            // This is a shallow copy: the clone and the original share the same ItemData, so a
            // change made through one shows in the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
