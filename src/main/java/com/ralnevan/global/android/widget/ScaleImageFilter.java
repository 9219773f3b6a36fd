/*
 * Fits a bitmap into a square of fixed side, keeping its aspect ratio, centering it and rotating
 * it about the square's center. The result is a new ARGB_8888 bitmap whose uncovered area is
 * opaque white; the input bitmap is only read.
 */
package com.ralnevan.global.android.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ScaleImageFilter implements ImageFilter {
    private int mWidth;
    private int mHeight;
    private int mRotation;
    
    /**
     * Width and height are both set to newSize, and apply reads only mWidth.
     */
    public ScaleImageFilter(int newSize, int rotation) {
        mHeight = newSize;
        mWidth = newSize;
        mRotation = rotation;
    }
    
    @Override
    public Bitmap apply(Bitmap bm) {
        // Scale desired size to square
        int newSize = mWidth;
        
        int nativeWidth = bm.getWidth();
        int nativeHeight = bm.getHeight();
        
        float ratio;
        
        // The longer side sets the scale so the whole image fits; for example, a 200x100 bitmap
        // fitted to a 50 square gives ratio 0.25 and a 50x25 image.
        if (nativeWidth > nativeHeight) {
            ratio = (float) newSize / nativeWidth;
        } else {
            ratio = (float) newSize / nativeHeight;
        }
        
        // Center the scaled bitmap in the square
        float dx = (newSize - (nativeWidth * ratio)) / 2;
        // In that example dx is 0 and dy is (50 - 25) / 2 = 12.5, which leaves equal white bands
        // above and below.
        float dy = (newSize - (nativeHeight * ratio)) / 2;
        Matrix m = new Matrix();
        m.postScale(ratio, ratio);
        m.postTranslate(dx, dy);
        // Rotation is applied last, so it turns the already centered image, in degrees, about the
        // square's middle; any part that leaves the square is clipped.
        m.postRotate(mRotation, newSize / 2f, newSize / 2f);
        
        // Paint the bitmap (bm) onto our new bitmap
        Bitmap retBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(retBitmap);
        c.drawARGB(255, 255, 255, 255);
        c.drawBitmap(bm, m, new Paint());
        
        return retBitmap;
    }
}
