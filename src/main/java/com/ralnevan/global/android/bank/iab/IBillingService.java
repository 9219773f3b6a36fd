package com.ralnevan.global.android.bank.iab;

/**
 * A billing service of the SDK.
 */
public interface IBillingService {
}
