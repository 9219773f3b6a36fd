package com.v1.ralnevan.android.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A button that shows the player's balance; each region draws its own. */
public abstract class BalanceButton extends ImageButton {

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sizes the button and shows the balance once it is known. */
    public abstract void initialize(int width, int height);

    /** Asks for the balance again and shows it. */
    public abstract void update();

    /** The button's current picture. */
    public abstract Bitmap getImage();
}
