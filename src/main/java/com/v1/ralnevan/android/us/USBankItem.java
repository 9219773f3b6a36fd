/*
 * Holds one bank item as a set of text fields that start as null and take whatever their setters
 * are given, with no parsing or checks. Every field, the prices included, stays a String, so any
 * number work is left to the caller.
 */
package com.v1.ralnevan.android.us;

/** A coin pack of the US bank as the bank's item list gives it; the price is a whole number of coins as text. */
public class USBankItem {
    private String id;
    private String price;
    private String description;
    private String imageUrl;
    private String name;
    private String currency;
    private String originPrice;
    private String displayOriginPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The price is returned exactly as it was set; nothing here turns it into a number or checks
     * that it is a whole count.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * originPrice and displayOriginPrice are set and read on their own; neither is derived from
     * the other or from price.
     */
    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getDisplayOriginPrice() {
        return displayOriginPrice;
    }

    public void setDisplayOriginPrice(String displayOriginPrice) {
        this.displayOriginPrice = displayOriginPrice;
    }
}
