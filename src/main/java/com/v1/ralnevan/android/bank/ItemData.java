package com.v1.ralnevan.android.bank;

import org.json.JSONObject;

/**
 * An item that coins buy: the current version's {@link com.ralnevan.global.android.bank.ItemData},
 * in the package where this version's bank reads it.
 */
public class ItemData extends com.ralnevan.global.android.bank.ItemData {
    private static final long serialVersionUID = 1L;

    /** Reads an item as the bank answers it; a missing item gives an empty one. */
    public static ItemData createFromJson(JSONObject json) {
        com.ralnevan.global.android.bank.ItemData read = com.ralnevan.global.android.bank.ItemData.createFromJson(json);
        ItemData item = new ItemData();
        item.setId(read.getId());
        item.setPrice(read.getPrice());
        item.setName(read.getName());
        item.setDescription(read.getDescription());
        item.setImageUrl(read.getImageUrl());
        return item;
    }
}
