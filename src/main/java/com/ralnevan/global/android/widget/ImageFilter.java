package com.ralnevan.global.android.widget;

import android.graphics.Bitmap;

/**
 * Turns a downloaded picture into the one that is shown.
 */
public interface ImageFilter {
    Bitmap apply(Bitmap bitmap);
}
