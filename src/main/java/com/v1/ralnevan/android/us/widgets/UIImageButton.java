/*
 * Image button whose backgrounds are decoded from asset images under a fixed folder. loadImage
 * sets a single background outright. loadImageForState adds each image to one shared state list
 * for the Normal, Pressed or Disabled state and throws for any other state.
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class UIImageButton extends ImageButton {
	
	public enum State { Normal, Focused, Selected, Pressed, Checked, Custom, Disabled };
	
	public class UnsupportedStateException extends Exception {
		private static final long serialVersionUID = 1L;
		public UnsupportedStateException(String string) {
		}
	}

	private static String BASE_IMAGE_PATH = "ralnevan/us/images/";
	/**
	 * One list per button accumulates across calls. StateListDrawable uses the first added entry
	 * that matches, so the order of loadImageForState calls decides overlaps.
	 */
	private StateListDrawable stateList = new StateListDrawable();
	
	public UIImageButton(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the background outright, discarding any state list set earlier by
	 * loadImageForState.
	 */
	public void loadImage(String imageName) throws IOException {
	    InputStream     is      = getContext().getResources().getAssets().open(BASE_IMAGE_PATH+imageName);
	    BitmapDrawable  bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
	    is.close();
	    setBackgroundDrawable(bitmapDrawable);
	}
	
	public void loadImageForState(String imageName, State state) throws UnsupportedStateException, IOException {
        InputStream     is      = getContext().getResources().getAssets().open(BASE_IMAGE_PATH+imageName);
        BitmapDrawable  bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
        is.close();
	    
	    int[]				controlState;
	    switch (state) {
	        case Normal:
	            // Normal matches only when the button is enabled and not pressed, so it does not
	            // hide the Pressed image even if added first.
	            controlState = new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed };
	            break;
	        case Pressed:
	            controlState = new int[] { android.R.attr.state_pressed };
	            break;
	        case Disabled:
	            controlState = new int[] { -android.R.attr.state_enabled };
	            break;
	        default:
	            throw new UnsupportedStateException("unsupported control state"+state);
	    }
	    
	    stateList.addState(controlState, bitmapDrawable);
	    setBackgroundDrawable(stateList);
	}
	
}
