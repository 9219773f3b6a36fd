package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button that shows the player's coin balance and opens the bank when tapped.
 */
public abstract class BalanceButton extends ImageView {

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sizes the button and shows the balance as soon as it is read. */
    public abstract void initialize(int width, int height);

    /** Reads the balance and shows it. */
    public abstract void update();

    /** The button's picture. */
    public abstract Bitmap getImage();
}
