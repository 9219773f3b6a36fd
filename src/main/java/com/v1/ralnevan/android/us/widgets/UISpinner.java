/*
 * Indeterminate large progress indicator with a transparent background. The boolean picks the
 * inverse large style when true and the plain large style otherwise.
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Creates a spinner using the ProgressBar style.
 */
public class UISpinner extends ProgressBar {
    public UISpinner(Context context, boolean progressBarStyle) {
        super(context, null, progressBarStyle
                ? android.R.attr.progressBarStyleLargeInverse
                : android.R.attr.progressBarStyleLarge);

        setIndeterminate(true);
        setBackgroundColor(0x00000000);
    }
}
