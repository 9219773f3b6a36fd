/*
 * Builds the game screen's header strip: image buttons and frame images placed on an absolute
 * layout, plus a news mark and a two-digit count badge. The constructor creates every widget,
 * loads its images and attaches only the always-visible ones. layoutSubviews then positions all of
 * them and fills rects, which reloadNewsNum reads later. Taps are forwarded to the
 * GameViewController passed in. Two slots switch between an inert image and a clickable button by
 * swapping children, and the badge is driven by calling loadNewsNum to pick digit images, then
 * reloadNewsNum to show them.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImage;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class GameHeaderView extends WGFAbsoluteLayout {
	
	private static String TAG = "DashboardHeaderView";
	
	// KEYS
	private static String KEY_HEADERBUTTON1 = "headerbutton1";
	private static String KEY_HEADERBUTTON2 = "headerbutton2";
	private static String KEY_HEADERBUTTON3 = "headerbutton3";
	private static String KEY_LEFTFRAME = "leftframe";
	private static String KEY_RIGHTFRAME = "rightframe";
	private static String KEY_RALNEVAN = "ralnevan";
	private static String KEY_NEWBUTTON = "newbutton";
	private static String KEY_NEWS_NUM1 = "newsNum1";
	private static String KEY_NEWS_NUM2 = "newsNum2";
	private static String KEY_NEWS_NUM3 = "newsNum3";
	private static String KEY_NEWS_NUM1_BG = "newsNum1Bg";
	private static String KEY_NEWS_NUM2_BG = "newsNum2Bg";
	private static String KEY_HEADERBUTTON2_OFF = "headerbutton2off";
	
	/**
	 * Screen-sized rects keyed by the KEY_ constants; null until layoutSubviews runs, and read
	 * again by reloadNewsNum to move the ones digit.
	 */
	HashMap<String, WGFViewRect> rects;

	// WIDGET
	private WGFImageButton headerButton1;
	private WGFImageButton headerButton2;
	private WGFImageButton headerButton3;
	private WGFImage leftFrame;
	private WGFImage rightFrame;
	private WGFImageButton ralnevanButton;
	private WGFImage newButtonOff;
	private WGFImageButton newButtonOn;
	
	private GameViewController dashboardVC;
	
	/**
	 * Last count given to loadNewsNum; reloadNewsNum shows the badge only when this is above zero.
	 */
	private int newsNum;
	private WGFImage newsNum1;
	private WGFImage newsNum2;
	private WGFImage newsNum1Bg;
	private WGFImage newsNum2Bg;
	private WGFImage headerButton2off;
	
	/**
	 * Starts false (HEADER_BUTTON_OFF), matching createView attaching headerButton2off rather than
	 * headerButton2.
	 */
	private boolean headerButtonStatus;
	private boolean newButtonStatus;
	
	public final boolean NEW_BUTTON_OFF = false;
	public final boolean NEW_BUTTON_ON = true;
	public final boolean HEADER_BUTTON_OFF = false;
	public final boolean HEADER_BUTTON_ON = true;
	
	
	public GameHeaderView(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
		// Set after createView has attached newButtonOff, so the flag starts in step with the
		// attached view.
		newButtonStatus = NEW_BUTTON_OFF;
	}
	
	protected void createView(Context context) {

		headerButton1 = new WGFImageButton(context);
		headerButton2 = new WGFImageButton(context);
		headerButton3 = new WGFImageButton(context);
		leftFrame = new WGFImage(context);
		rightFrame = new WGFImage(context);
		ralnevanButton = new WGFImageButton(context);
		newButtonOff = new WGFImage(context);
		newButtonOn = new WGFImageButton(context);
		
		newsNum1 = new WGFImage(context);
		newsNum2 = new WGFImage(context);
		newsNum1Bg = new WGFImage(context);
		newsNum2Bg = new WGFImage(context);
		headerButton2off = new WGFImage(context);
		
		
		// All loads share one try block, so the first failure is only printed and skips every
		// later load; the widgets are still attached with whatever images did load.
		try {
			headerButton1.loadImage("header_menu_2_on.png", WGFImageButton.State.Normal);
			headerButton1.loadImage("header_menu_2_off.png", WGFImageButton.State.Pressed);
			headerButton2.loadImage("header_menu_3_on.png", WGFImageButton.State.Normal);
			headerButton2.loadImage("header_menu_3_off.png", WGFImageButton.State.Pressed);
			headerButton3.loadImage("header_menu_4_on.png", WGFImageButton.State.Normal);
			headerButton3.loadImage("header_menu_4_off.png", WGFImageButton.State.Pressed);
			leftFrame.loadImage("header_menu_1.png");
			rightFrame.loadImage("header_menu_5.png");
			ralnevanButton.loadImage("moba_mark.png", WGFImageButton.State.Normal);
			ralnevanButton.loadImage("moba_mark.png", WGFImageButton.State.Pressed);
			newButtonOff.loadImage("new_mark_off.png");
			newButtonOn.loadImage("new_mark_on.png", WGFImageButton.State.Normal);
			newButtonOn.loadImage("new_mark_on.png", WGFImageButton.State.Pressed);
			newsNum1.loadImage("num_0.png");
			newsNum2.loadImage("num_0.png");
			newsNum1Bg.loadImage("new_badge_bg_10.png");
			newsNum2Bg.loadImage("new_badge_bg_1.png");
			headerButton2off.loadImage("header_menu_3_off.png");
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (WGFImage.UnsupportedImageException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Only the always-present widgets are attached here; headerButton2, newButtonOn and the
        // badge parts are added later by the change and reload methods. Attach order sets drawing
        // order, so ralnevanButton draws over leftFrame and newButtonOff over rightFrame, whose
        // rects overlap.
        setOnClickListener();
		addView(headerButton1);
		addView(headerButton3);
		addView(leftFrame);
		addView(rightFrame);
		addView(ralnevanButton);
		addView(newButtonOff);
		addView(headerButton2off);
	}
	
	private void setOnClickListener() {
        // Each handler reaches dashboardVC at tap time; newButtonOff and headerButton2off are
        // plain images with no handler, so those slots ignore taps while off.
        headerButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.getWebView().goBack();
            }
        });
        headerButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.loadURL(AppConfig.getCustomButtonURL(0));
            }
        });
        headerButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.getWebView().reload();
            }
        });
        ralnevanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.showCommunity();
            }
        });
        newButtonOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dashboardVC.setNewsInfo();
            }
        });
    }
	public GameViewController dashboardVC() {
		return dashboardVC;
	}
	
	public void layoutSubviews() {
		
		Log.i(TAG, "layoutWidgets");
		
		// Rects are in design units and scaled to the screen below. Pairs that share a rect
		// (KEY_NEWBUTTON for both news-mark views, HEADERBUTTON2 and HEADERBUTTON2_OFF) swap in
		// place. NEWS_NUM3 lies between NUM1 and NUM2 horizontally (452 against 446 and 459) and
		// is used for the lone digit when the count is below 10.
		final HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
            {
            	put(KEY_RALNEVAN,			new WGFViewRect(  0,   0, 64, 64));
            	put(KEY_LEFTFRAME,		new WGFViewRect(  0,   0, 81, 96));
            	put(KEY_HEADERBUTTON1,	new WGFViewRect( 81,   0, 92, 96));
            	put(KEY_HEADERBUTTON2,	new WGFViewRect(172,   0, 136, 96));
            	put(KEY_HEADERBUTTON3,	new WGFViewRect(308,   0, 91, 96));
            	put(KEY_RIGHTFRAME,		new WGFViewRect(399,   0, 81, 96));
            	put(KEY_NEWBUTTON,		new WGFViewRect(399,   0, 80, 80));
            	put(KEY_NEWS_NUM1,		new WGFViewRect(446,  8, 13, 19));
            	put(KEY_NEWS_NUM2,		new WGFViewRect(459,  8, 13, 19));
            	put(KEY_NEWS_NUM3,		new WGFViewRect(452,  8, 13, 19));
            	put(KEY_NEWS_NUM1_BG,		new WGFViewRect(437,  4, 43, 28));
            	put(KEY_NEWS_NUM2_BG,		new WGFViewRect(444,  4, 28, 28));
            	put(KEY_HEADERBUTTON2_OFF,	new WGFViewRect(172,   0, 136, 96));
            }
        };
        
        // Kept in the field rather than a local because reloadNewsNum needs these rects later.
        rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
        
        ralnevanButton.setLayoutParams(rects.get(KEY_RALNEVAN).getLayoutParams());
        leftFrame.setLayoutParams(rects.get(KEY_LEFTFRAME).getLayoutParams());
        headerButton1.setLayoutParams(rects.get(KEY_HEADERBUTTON1).getLayoutParams());
        headerButton2.setLayoutParams(rects.get(KEY_HEADERBUTTON2).getLayoutParams());
        headerButton3.setLayoutParams(rects.get(KEY_HEADERBUTTON3).getLayoutParams());
        rightFrame.setLayoutParams(rects.get(KEY_RIGHTFRAME).getLayoutParams());
        // Both news-mark variants get the same rect so changeNewsButton can swap them without
        // anything moving.
        newButtonOff.setLayoutParams(rects.get(KEY_NEWBUTTON).getLayoutParams());
        newButtonOn.setLayoutParams(rects.get(KEY_NEWBUTTON).getLayoutParams());
        newsNum1.setLayoutParams(rects.get(KEY_NEWS_NUM1).getLayoutParams());
        newsNum2.setLayoutParams(rects.get(KEY_NEWS_NUM2).getLayoutParams());
        newsNum1Bg.setLayoutParams(rects.get(KEY_NEWS_NUM1_BG).getLayoutParams());
        newsNum2Bg.setLayoutParams(rects.get(KEY_NEWS_NUM2_BG).getLayoutParams());
        headerButton2off.setLayoutParams(rects.get(KEY_HEADERBUTTON2_OFF).getLayoutParams());
	}

	
	/**
	 * Swaps which news-mark view is attached. The status check makes repeated calls no-ops, so the
	 * same view is never added twice, which Android rejects for a child that already has a parent.
	 */
	public void changeNewsButton(boolean status) {
		if(newButtonStatus != status) {
			if(status == NEW_BUTTON_ON) {
				addView(newButtonOn);
				removeView(newButtonOff);
				newButtonStatus = NEW_BUTTON_ON;
			} else {
				addView(newButtonOff);
				removeView(newButtonOn);
				newButtonStatus = NEW_BUTTON_OFF;
			}
		}
	}
	
	/**
	 * Rebuilds the badge from newsNum; every part is removed first, so the method can run any
	 * number of times without double-adding.
	 */
	public void reloadNewsNum() {
		removeView(newsNum1);
		removeView(newsNum2);
		removeView(newsNum1Bg);
		removeView(newsNum2Bg);
		if(newsNum > 0) {
			// Two digits (10 and up, including the capped 99): wide background, tens at NUM1 and
			// ones back at NUM2, undoing any earlier move to NUM3. For 42 the 4 sits at 446 and
			// the 2 at 459, over the background at 437.
			if(newsNum >= 10) {
				addView(newsNum1Bg);
				addView(newsNum1);
				newsNum2.setLayoutParams(rects.get(KEY_NEWS_NUM2).getLayoutParams());
			} else {
				addView(newsNum2Bg);
				newsNum2.setLayoutParams(rects.get(KEY_NEWS_NUM3).getLayoutParams());
			}
			addView(newsNum2);
		}
	}
	
	/**
	 * Only stores the count and picks digit images; nothing changes on screen until reloadNewsNum
	 * is called. Counts over 99 show as 99, and zero or negative counts leave the old images in
	 * place because reloadNewsNum hides the badge for them.
	 */
	public void loadNewsNum(int num) {
		this.newsNum = num;
		if(num>99) {
			newsNum1.releaseImage();
			newsNum2.releaseImage();
			try {
				newsNum1.loadImage("num_9.png");
				newsNum2.loadImage("num_9.png");
			} catch (WGFImage.UnsupportedImageException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(num > 0) {
			// For 42 this gives 4 and 2, loading num_4 and num_2; for 7 it gives 0 and 7.
			int num1 = num/10;
			int num2 = num%10;
			newsNum1.releaseImage();
			newsNum2.releaseImage();
			try {
				newsNum1.loadImage("num_"+num1+".png");
				newsNum2.loadImage("num_"+num2+".png");
			} catch (WGFImage.UnsupportedImageException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Requests a collection after the old digit images were released; this runs on every call,
		// including counts of zero.
		System.gc();
	}
	
	/**
	 * Same swap pattern as changeNewsButton: ON attaches the clickable headerButton2, OFF the
	 * inert headerButton2off in the same rect, and repeated calls with the current status do
	 * nothing.
	 */
	public void changeHeaderButton(boolean status) {
		if(headerButtonStatus != status) {
			if(status == HEADER_BUTTON_ON) {
				addView(headerButton2);
				removeView(headerButton2off);
				headerButtonStatus = HEADER_BUTTON_ON;
			} else {
				addView(headerButton2off);
				removeView(headerButton2);
				headerButtonStatus = HEADER_BUTTON_OFF;
			}
		}
	}
}
