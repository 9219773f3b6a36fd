package com.ralnevan.ww.android.bank.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * {@link USBankItemButton} under the name that the bank screen uses, with its price and coin
 * labels under the screen's names.
 */
public class BankItemView extends USBankItemButton {

    public final TextView priceLabel;
    public final TextView valueLabel;

    public BankItemView(Context context) {
        super(context);
        priceLabel = priceView;
        valueLabel = currencyView;
    }
}
