package com.v1.ralnevan.android.jp.widget;

import android.content.Context;

import com.v1.ralnevan.android.us.widgets.USBalanceButton;

/** The JP region's balance button: the bank balance drawn as the US button draws it. */
public class JPBalanceButton extends USBalanceButton {

    public JPBalanceButton(Context context) {
        super(context);
    }
}
