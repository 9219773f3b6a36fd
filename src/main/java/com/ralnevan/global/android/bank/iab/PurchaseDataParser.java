package com.ralnevan.global.android.bank.iab;

import com.ralnevan.global.android.bank.BankCreditInventoryImpl;

import java.util.ArrayList;

/**
 * The purchases in the market's signed data, each with the store visit of the bank screen that
 * bought it (from its developer payload).
 */
public class PurchaseDataParser {

    public static class PurchaseEntry {
        public Consts.PurchaseState purchaseState;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
        /** The market's signature of this purchase alone; this billing version signs only the whole data, so none. */
        public String signature;
    }

    public interface ReceiptCallback {
        void onEntry(PurchaseEntry entry, String storVisitId);
    }

    /** The purchases, or null when the data cannot be read. */
    public ArrayList<PurchaseEntry> parse(String signedData) {
        ArrayList<PurchaseVerifier.VerifiedPurchase> purchases = new PurchaseVerifier().verifyPurchase(signedData, null);
        if (purchases == null) {
            return null;
        }
        ArrayList<PurchaseEntry> entries = new ArrayList<PurchaseEntry>();
        for (PurchaseVerifier.VerifiedPurchase purchase : purchases) {
            PurchaseEntry entry = new PurchaseEntry();
            entry.purchaseState = purchase.purchaseState;
            entry.productId = purchase.productId;
            entry.orderId = purchase.orderId;
            entry.purchaseTime = purchase.purchaseTime;
            entry.developerPayload = purchase.developerPayload;
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Hands each purchase to the callback.
     *
     * @return false when the data cannot be read
     */
    public static boolean parse(String signedData, ReceiptCallback callback) {
        ArrayList<PurchaseEntry> entries = new PurchaseDataParser().parse(signedData);
        if (entries == null) {
            return false;
        }
        for (PurchaseEntry entry : entries) {
            callback.onEntry(entry, BankCreditInventoryImpl.decodePayload(entry.developerPayload).first);
        }
        return true;
    }
}
