/*
 * Service host screen with a dark-blue body and a translucent title bar holding a logo button, a
 * spinner and a "Loading..." label, plus a thin line under the bar. The constructor builds and
 * styles the views once. layoutWidgets places them all as fractions of the current frame. The back
 * button is built and styled here but never placed, and callers reach it through backButton().
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.stylesheet.OldStyleSheet;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

public class ServiceHostView extends UIView {
    private static String TAG = "ServiceHostView";
    
	// High level wrapper views
	private UIView titleBarView = new UIView(getContext());
	private UIView titleBarLine;

	// Subviews
	private Button backButton;
	private ImageButton ralnevanButton;
	private UISpinner spinner;
	private TextView loadingLabel;

	public ServiceHostView(Context context) {
		super(context);

        addView(titleBarView);
        
		titleBarLine = new UIView(getContext());
        addView(titleBarLine);
		
        // Ralnevan Button
        ralnevanButton = new ImageButton(getContext());
        titleBarView.addView(ralnevanButton);
        
        // Back Button (created but not added to the title bar)
        backButton = new Button(getContext());
        
        // Wait Indicator
        spinner = new UISpinner(getContext(), false);
        titleBarView.addView(spinner);

        // Loading Label
        loadingLabel = new TextView(getContext());
        titleBarView.addView(loadingLabel);
        loadingLabel.setText(Localization.text("Loading..."));

        loadImages();
        loadStyles();
	}
	
    @Override
    public void layoutWidgets() {

    	ViewRect mainRect = getFrameRect();

    	ViewRect navRect = mainRect.clone();
    	MLog.d(TAG, "mainRect=" + mainRect.toString());
    	MLog.d(TAG, "navRect=" + mainRect.toString());
    	
    	// Slice off the primary wrapper
    	ViewRect titleRect = mainRect.sliceVerticalWithPercent(13.75);
    	titleBarView.setFrameRect(titleRect);

    	// Layout the border line
    	ViewRect titleBarLineRect = new ViewRect();
    	// The line starts one pixel left of the bar and is two pixels wider, so it overhangs each
    	// edge by one. It sits directly under the bar's bottom edge and is 2 pixels high.
    	titleBarLineRect.left = -1;
    	titleBarLineRect.top = titleRect.top + titleRect.height;
    	titleBarLineRect.width = titleRect.width+2;
    	titleBarLineRect.height = 2;
    	
    	titleBarLine.setFrameRect(titleBarLineRect);

    	MLog.d(TAG, "titleRect=" + titleRect.toString());
    	MLog.d(TAG, "titleBarLineRect=" + titleBarLineRect.toString());
    	
    	// Then the ralnevan button
    	ViewRect mbFrame=new ViewRect(navRect.width*0.01, navRect.height*0.0125,navRect.width*0.2375, navRect.height*0.1125);
    	MLog.d(TAG, "mbFrame=" + mbFrame.toString());
    	// The logo frame is given as fractions of the full frame. With a 480x800 frame the four
    	// values are 4.8, 10, 114 and 90.
    	ralnevanButton.setLayoutParams(mbFrame.getLayoutParams());
    	
    	// Back button
    	int backWidth = (int)(navRect.width * 0.18);
    	// Both values are truncated. A 480-wide frame gives a back width of 86, and a 110-high
    	// title gives an inset of 11.
    	int inset = (int)(titleRect.height * 0.10);
    	ViewRect bbRect = titleRect.sliceHorizontal(-backWidth);
    	bbRect.inset(inset, inset, inset, inset);
    	MLog.d(TAG, "bbRect=" + bbRect.toString());
    	backButton.setLayoutParams(bbRect.getLayoutParams());
    	
    	// Loading indicator next to the title
    	
    	// Wait indicator frame
    	ViewRect spinnerFrame = new ViewRect(navRect.width*0.41+navRect.width*0.018, navRect.height*0.04, navRect.height*0.05, navRect.height*0.05);
    	// Loading label where indicator is visible with game title.
    	ViewRect labelFrame = new ViewRect(navRect.width*0.45+navRect.width*0.018, navRect.height*0.03, navRect.width*0.18, navRect.height*0.07);
    	// Both sides of the spinner come from 5% of the height, so it stays square. The label
    	// starts at 46.8% of the width, just right of the spinner at 42.8%. Its text size is 2.9%
    	// of the height, for example 23 on an 800-high frame.
    	loadingLabel.setLayoutParams(labelFrame.getLayoutParams());
        loadingLabel.setTextSize((int)(navRect.height*0.029));
    	spinner.setLayoutParams(spinnerFrame.getLayoutParams());
    	
    }

    private void loadImages() {
        ralnevanButton.setBackgroundDrawable(new BitmapDrawable(loadImageBitmap("mobagelogotm.png")));
        ralnevanButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        backButton.setText(Localization.text("Back To\nGame"));
    }

    private void loadStyles() {
    	
    	OldStyleSheet serviceHostStyle = StyleSheets.oldStyleSheet("ServiceHostStyle");
    	setBackgroundColor(0xff061b3d);
    	
        // The sheet's entry is applied before the explicit arrow, padding, text size and typeface
        // below, so those later calls take precedence.
        serviceHostStyle.get("activeGameButton").applyTo(backButton);
    	
    	// TitleBar Backdrop
    	titleBarView.setBackgroundColor(0x80000000);
    	
        // Border line under the title bar
        GradientDrawable btnDrawable = new GradientDrawable();
    	btnDrawable.setStroke(1, 0x2ea3d9ff);
    	titleBarLine.setBackgroundDrawable(btnDrawable);

    	// Back button
        backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, createBackArrowDrawable(), null);
        backButton.setCompoundDrawablePadding(0);
        backButton.setPadding(0, 0, 20, 0);
        backButton.setTextSize(Utils.getDynamicFontSize(10));
        backButton.setTypeface(Typeface.DEFAULT_BOLD);
        
    }
    
    /**
     * Scales the arrow to 30x36 on a 480x800 reference screen, using the real screen's width and
     * height ratios separately. On 720x1280 the factors are 1.5 and 1.6, giving 45x57.6. Each
     * matrix scale is target size over source size.
     */
    private BitmapDrawable createBackArrowDrawable() {
    	
        final int screenWidth  = Utils.getScreenWidth();
        final int screenHeight = Utils.getScreenHeight();
        float WS = (float)screenWidth/480.0f;
        float HS = (float)screenHeight/800.0f;
    	float drawWidth = 30 * WS;
    	float drawHeight = 36 * HS;
    	
    	Matrix matrix = new Matrix();
    	
    	Bitmap loadBitmapImage = loadImageBitmap("backtogamearrow.png");
    	float scaleWidth  = (drawWidth / (float)loadBitmapImage.getWidth());
    	float scaleHeight = (drawHeight / (float)loadBitmapImage.getHeight());
    	matrix.postScale(scaleWidth, scaleHeight);
    	
    	Bitmap resizeBitmap = Bitmap.createBitmap(loadBitmapImage, 0, 0, loadBitmapImage.getWidth(), loadBitmapImage.getHeight(), matrix, true);
    	return new BitmapDrawable(resizeBitmap);
    }

    /**
     * @return the spinner
     */
    public UISpinner spinner() {
        return spinner;
    }

    /**
     * @return the loadingLabel
     */
    public TextView loadingLabel() {
        return loadingLabel;
    }

    /**
     * @return the backButton
     */
    public Button backButton() {
        // This class never adds the returned button to any view, so callers must place it for it
        // to appear.
        return backButton;
    }
}
