package com.ralnevan.global.android.bank.iab;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads the market's signed purchase data and keeps the nonces of the requests that asked for it.
 */
public interface IPurchaseVerifier {

    void removeNonce(long nonce);

    boolean isNonceKnown(long nonce);

    ArrayList<PurchaseVerifier.VerifiedPurchase> decodePurchase(String signedData);

    ArrayList<PurchaseVerifier.VerifiedPurchase> verifyPurchase(String signedData, String signature);

    void setKnownNonces(HashSet<Long> knownNonces);

    long generateNonce();

    void addToKnownNonces(long knownNonce);
}
