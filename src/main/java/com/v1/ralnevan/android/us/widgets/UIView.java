/*
 * Base layout view for these widgets. Subclasses override the empty layoutWidgets hook and use
 * loadImageBitmap to decode bitmaps from the app's assets under a fixed images folder.
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.io.IOException;
import java.io.InputStream;

public class UIView extends UILayout {
    private static String TAG = "UIView";
	
	public UIView(Context context) {
		super(context);
	}

    public void layoutWidgets() { }

	private static String RESOURCE_PATH_IMAGE = "ralnevan/us/images/";
	
	protected Bitmap loadImageBitmap(String fileName) {
		// Stays null when the asset cannot be opened or read, so callers can receive null.
		Bitmap bm = null;
		try {
	        InputStream     is      = getContext().getResources().getAssets().open(RESOURCE_PATH_IMAGE+fileName);
	        bm = BitmapFactory.decodeStream(is);
	        is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bm;
	}
}
