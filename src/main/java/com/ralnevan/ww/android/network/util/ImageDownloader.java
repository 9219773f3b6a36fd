/*
 * Each download call tags the view with its URL and shows the placeholder at once. A new thread
 * then fetches and decodes the bitmap, applies the optional filter and posts the result to the
 * main looper. There, the tag check drops the bitmap if the view has since been tagged with
 * another URL. A failed fetch logs a warning and returns null, so nothing is posted.
 */
package com.ralnevan.ww.android.network.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.widget.ImageFilter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into an ImageView in the background. The view shows the placeholder until
 * the picture has arrived, and keeps it when the download fails; a view reused for another URL
 * meanwhile is left alone.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ImageDownloader() {
    }

    public void download(final String url, final ImageView view, Bitmap placeholder, final ImageFilter filter) {
        // The tag marks the view's current URL and is compared on the main thread before the
        // bitmap is set, so it must be set before the thread starts.
        view.setTag(url);
        if (placeholder != null) {
            view.setImageBitmap(placeholder);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap picture = fetch(url, filter);
                if (picture != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // For a reused grid cell: if download was called with URL B before A's
                            // bitmap arrived, the tag is B and A's bitmap is dropped.
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(picture);
                            }
                        }
                    });
                }
            }
        }, "image download").start();
    }

    /** The same as {@link #download}. */
    public void loadImage(String url, ImageView view, Bitmap placeholder, ImageFilter filter) {
        download(url, view, placeholder, filter);
    }

    private static Bitmap fetch(String url, ImageFilter filter) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // A null decode, such as a response that is not an image, is returned as null, so
            // nothing is posted; the filter only sees decoded bitmaps.
            return bitmap == null || filter == null ? bitmap : filter.apply(bitmap);
        } catch (Exception e) {
            MLog.w(TAG, "Cannot download " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
