package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.bank.iab.BillingObserver;

/**
 * Where an inventory registers the observer that its market's billing answers go to.
 */
public interface IResponseHandler {
    void register(BillingObserver observer);
}
