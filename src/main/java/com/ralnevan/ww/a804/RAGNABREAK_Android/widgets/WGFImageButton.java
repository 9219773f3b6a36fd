/*
 * Image button whose background is one StateListDrawable built up across calls: each loadImage
 * decodes an asset from sphybrid/us/images/ and adds it for one button state.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WGFImageButton extends ImageButton {

	/**
	 * Kept for the button's lifetime, so states accumulate. The list uses the first added entry
	 * that matches, so call order matters: NoPress, which matches any enabled button, also catches
	 * pressed ones if it is added before Pressed.
	 */
	private StateListDrawable stateList = new StateListDrawable();
	
	public WGFImageButton(Context context){
		super(context);
	}

	public void loadImage(String imageName, State state) throws UnsupportedStateException, IOException{
		AssetManager assetManager = this.getContext().getResources().getAssets();
		InputStream is = assetManager.open("sphybrid/us/images/"+imageName);
		BitmapDrawable bitmapDrawable;
		try {
			bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
		} finally {
			is.close();
		}
		
		int[] controlState;
		switch(state){
		case Normal:
			// Normal means enabled and not pressed; a minus sign marks a state that must be
			// absent.
			controlState = new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed};
			break;
		case Pressed:
			controlState = new int[]{android.R.attr.state_pressed};
			break;
		case Disabled:
			controlState = new int[]{-android.R.attr.state_enabled};			
			break;
		case NoPress:
			controlState = new int[]{android.R.attr.state_enabled};			
			break;
		default:
			// Focused, Selected, Checked and Custom land here, after the asset has already been
			// decoded and its stream closed.
			throw new UnsupportedStateException("unsupported control state"+state);
		}
		
		stateList.addState(controlState, bitmapDrawable);
		this.setBackgroundDrawable(stateList);
	}
	
	public class UnsupportedStateException extends Exception{
		public UnsupportedStateException(String name){ super(name); }

		private static final long serialVersionUID = 273433377901363739L;
	}
	
	public enum State {
		Normal,
		Focused,
		Selected,
		Pressed,
		Checked,
		Custom,
		Disabled,
		NoPress;			
	}
}
