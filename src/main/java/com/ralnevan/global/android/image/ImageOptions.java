package com.ralnevan.global.android.image;

import android.graphics.Bitmap;

import com.ralnevan.global.android.widget.ImageFilter;
import com.ralnevan.global.android.widget.ScaleImageFilter;

/**
 * How a downloaded picture is shown: scaled into a square of the given size and turned by the
 * given degrees, as {@link ScaleImageFilter} does.
 */
public class ImageOptions implements ImageFilter {

    private final ScaleImageFilter filter;

    public ImageOptions(int size, int rotation) {
        filter = new ScaleImageFilter(size, rotation);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
