/*
 * Header panel that shows a sunburst image stretched over a rounded, outlined, translucent
 * dark-blue background. The constructor adds the image and applies the panel style, and
 * layoutSubviews then sizes the image to this view's frame.
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.v1.ralnevan.android.utils.MLog;

public class DisaggregatedCredentialsHeaderView extends UIView {
    private static String TAG = "DisaggregatedCredentialsHeaderView";

	private ImageView backgroundImage = new ImageView(this.getContext());
	
	public DisaggregatedCredentialsHeaderView(Context context) {
		super(context);
		
		// Background image
		addView(backgroundImage);
		backgroundImage.setImageBitmap(loadImageBitmap("credentials_sunburst.png"));
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		loadStyle();
	}

    public void layoutSubviews() {
    	ViewRect mainRect = getFrameRect();
    	
    	// Zeroing the origin puts the image at this view's top-left corner and keeps the frame's
    	// width and height.
    	mainRect.left = 0;
    	mainRect.top = 0;
    	
    	MLog.v (TAG, "mainRect for bg=" + mainRect.toString());

    	backgroundImage.setLayoutParams(mainRect.getLayoutParams());
    	backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    
    private void loadStyle() {
    	// Both stops share one color, so the fill is flat, and the E5 alpha byte makes it about
    	// 90% opaque.
    	GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xE5011E4C, 0xE5011E4C});
    	float cr = 10;
    	gradient.setCornerRadius(cr);

    	gradient.setStroke(2, 0xff666666);
    	
    	setBackgroundDrawable(gradient);
    }
}
