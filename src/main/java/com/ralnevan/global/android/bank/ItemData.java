/*
 * Holds one coin-priced item and converts it in two separate ways: to and from the bank's JSON
 * keys, and to and from the tunnel payload with its own key names. The fields start as "" and 0,
 * so neither output carries null unless a setter is given null.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.codec.PayloadCodec;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the app that is bought with coins, as the bank answers it: "sku", "value" (the price
 * in coins), "display_name", "description" and "image_url".
 */
public class ItemData implements Serializable, TunnelTransmittable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private int price;
    private String name = "";
    private String description = "";
    private String imageUrl = "";

    public ItemData() {
    }

    /** The item that an answer's JSON describes; null for null. */
    public static ItemData createFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ItemData item = new ItemData();
        // optString gives "" and optInt gives 0 for missing keys, so an answer missing fields
        // still makes an item, with empty text and price 0.
        item.setId(json.optString("sku"));
        item.setPrice(json.optInt("value"));
        item.setName(json.optString("display_name"));
        item.setDescription(json.optString("description"));
        item.setImageUrl(json.optString("image_url"));
        return item;
    }

    public JSONObject toJsonObject() {
        try {
            // These keys are the ones createFromJson reads, so toJsonObject followed by
            // createFromJson gives the same values back.
            return new JSONObject().put("sku", id).put("value", price).put("display_name", name)
                    .put("description", description).put("image_url", imageUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toJsonStringForTunnel() {
        // The tunnel keys differ from the bank keys ("id" rather than "sku", "price" rather than
        // "value", and so on). They must stay the same as the ones updateWithJsonObjectFromTunnel
        // reads.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("id", id);
        values.put("price", price);
        values.put("name", name);
        values.put("description", description);
        values.put("imageUrl", imageUrl);
        return PayloadCodec.toJsonString("ItemData", values);
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject json) {
        // Every field is overwritten, so a key missing from the tunnel JSON resets that field to
        // "" or 0 instead of keeping its old value.
        id = json.optString("id");
        price = json.optInt("price");
        name = json.optString("name");
        description = json.optString("description");
        imageUrl = json.optString("imageUrl");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
