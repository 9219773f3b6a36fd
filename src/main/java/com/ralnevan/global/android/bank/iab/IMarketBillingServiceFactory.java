package com.ralnevan.global.android.bank.iab;

import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.io.Serializable;

/**
 * Makes the market billing service from the binder that binding to the market gave; a bank screen
 * may be handed another market this way.
 */
public interface IMarketBillingServiceFactory extends Serializable {
    IMarketBillingService create(IBinder binder);
}
