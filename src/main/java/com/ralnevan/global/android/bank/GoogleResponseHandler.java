package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.bank.iab.BillingObserver;
import com.ralnevan.global.android.bank.iab.ResponseHandler;

/**
 * Google market billing's answers: the observer is registered with the IAB {@link ResponseHandler}.
 */
public class GoogleResponseHandler implements IResponseHandler {

    @Override
    public void register(BillingObserver observer) {
        ResponseHandler.register(observer);
    }
}
