package com.ralnevan.global.android.image;

/**
 * The size that a downloaded picture is scaled to.
 */
public class ImageOptions {

    private final int width;
    private final int height;

    public ImageOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
