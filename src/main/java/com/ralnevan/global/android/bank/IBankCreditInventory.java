/*
 * Defines an inventory of purchasable credit items tied to a market billing service. Callers fetch
 * BankCreditItem lists through ItemListCallback, bind to the billing service (optionally with a
 * supplied IMarketBillingServiceFactory), buy an item with purchaseItem and unbind afterwards.
 * PurchaseCallback reports success, cancellation or an Error.
 */
package com.ralnevan.global.android.bank;

import android.content.Context;

import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.lang.Error;

import java.io.Serializable;
import java.util.ArrayList;

public interface IBankCreditInventory extends Serializable {

    public interface ItemListCallback {
        public void onSuccess(ArrayList<BankCreditItem> items);

        public void onError(Error error);
    }

    public interface PurchaseCallback {
        public void onSuccess();

        public void onCancel();

        public void onError(Error error);
    }

    public void getItems(final ItemListCallback onComplete);

    public void bindToBillingService();

    /**
     * Binds through the given IMarketBillingServiceFactory instead of whatever factory the
     * no-argument overload uses.
     */
    public void bindToBillingService(final IMarketBillingServiceFactory factory);

    public void unbindFromBillingService();

    public void purchaseItem(final Context context, final BankCreditItem item, final PurchaseCallback onComplete);
}
