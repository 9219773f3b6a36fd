/*
 * Builds a footer bar holding a single image button whose tap calls delMenu on the
 * GameViewController passed in. The constructor loads and attaches the button, and layoutSubviews
 * must run afterward to give it its screen-scaled position.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class GameMenuFooter extends WGFAbsoluteLayout {

	private static String TAG = "GameMenuFooter";
	
	// KEYS
		private static String KEY_BACK_BUTTON = "backButton";
		
	// WIDGET
	private WGFImageButton backButton;
	
	private GameViewController dashboardVC;
	
	public GameMenuFooter(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
	}
	
	protected void createView(Context context) {

		backButton = new WGFImageButton(context);
		
		try {
			// Same image for both states, so a press shows no visual change; a load failure is
			// only printed and the button is still attached.
			backButton.loadImage("footer_menu_7_on.png", WGFImageButton.State.Normal);
			backButton.loadImage("footer_menu_7_on.png", WGFImageButton.State.Pressed);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setOnClickListener();
		addView(backButton);
	}
	
	private void setOnClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.delMenu();
            }
        });
    }
	
	public GameViewController dashboardVC() {
		return dashboardVC;
	}
	
	public void layoutSubviews() {
		
		Log.i(TAG, "layoutWidgets");

		final HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
            {
            	// One rect in design units, scaled by ScreenUtils below; the result stays local
            	// because nothing else reads it.
            	put(KEY_BACK_BUTTON, new WGFViewRect( 401,  0, 81, 67));
            }
        };

        HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
        backButton.setLayoutParams(rects.get(KEY_BACK_BUTTON).getLayoutParams());
	}

}
