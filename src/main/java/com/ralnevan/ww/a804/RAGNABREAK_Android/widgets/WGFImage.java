/*
 * Shows a picture from the app's assets under sphybrid/us/images/ as the view's background, either
 * whole or inset by pixel margins, and can clear it again. Both loaders open the asset, decode it
 * into a BitmapDrawable and close the stream in a finally block, so the stream is closed even when
 * decoding throws.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class WGFImage extends ImageView  {

    public WGFImage(Context context){
		super(context);
	}
	
	public void loadImage(String imageName) throws UnsupportedImageException, IOException{
		AssetManager assetManager = this.getContext().getResources().getAssets();
		InputStream is = assetManager.open("sphybrid/us/images/"+imageName);
		
		if(is == null){
			throw new UnsupportedImageException("InputStream Null");
		}
		
		BitmapDrawable bitmapDrawable;
		try {
			bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
		} finally {
			is.close();
		}
		this.setBackgroundDrawable(bitmapDrawable);
		
	}
	
	
	public void insetLoadImage(String imageName, int l, int t, int r, int b) throws UnsupportedImageException, IOException{
		AssetManager assetManager = this.getContext().getResources().getAssets();
		InputStream is = assetManager.open("sphybrid/us/images/"+imageName);
		
		if(is == null){
			throw new UnsupportedImageException("InputStream Null");
		}
		
		BitmapDrawable bitmapDrawable;
		try {
			bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
		} finally {
			is.close();
		}
		// Insets are pixels from each edge: l=10 draws the bitmap 10 pixels in from the left.
		InsetDrawable insetDrawable = new InsetDrawable(bitmapDrawable, l, t, r, b);
		this.setBackgroundDrawable(insetDrawable);
	}	

    public void releaseImage() {
        // Clearing the background drops the view's reference to the drawable.
        this.setBackgroundDrawable(null);
    }
	
	public class UnsupportedImageException extends Exception{
		public UnsupportedImageException(String name){ }

		private static final long serialVersionUID = 273433377901363739L;
	}
}
