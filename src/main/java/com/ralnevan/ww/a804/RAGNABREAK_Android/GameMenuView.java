/*
 * Builds a fixed menu screen with two groups of image buttons: ten menu buttons under one title
 * image and four history buttons under another. The constructor creates every widget, loads its
 * image asset, attaches click handlers and adds it to this layout, but sets no sizes.
 * layoutSubviews must be called afterwards to place each widget from a hard-coded design grid
 * scaled to the screen. Most buttons ask the shared GameViewController to remove the menu and then
 * load a URL that AppConfig selects by a numeric index. The tenth button instead calls
 * changeActivitySetting.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.Context;
import android.view.View;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImage;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class GameMenuView extends WGFAbsoluteLayout {

	/**
	 * Map keys that tie each widget to its rectangle in layoutSubviews; each must be distinct, or
	 * a later put would overwrite an earlier rectangle.
	 */
	private static String KEY_MENU_TITLE = "menuTitle";
	private static String KEY_HISTORY_TITLE = "historyTitle";
	private static String KEY_MENU1 = "menuButton1";
	private static String KEY_MENU2 = "menuButton2";
	private static String KEY_MENU3 = "menuButton3";
	private static String KEY_MENU4 = "menuButton4";
	private static String KEY_MENU5 = "menuButton5";
	private static String KEY_MENU6 = "menuButton6";
	private static String KEY_MENU7 = "menuButton7";
	private static String KEY_MENU8 = "menuButton8";
	private static String KEY_MENU9 = "menuButton9";
	private static String KEY_MENU10 = "menuButton10";
	private static String KEY_HISTORY1 = "historyButton1";
	private static String KEY_HISTORY2 = "historyButton2";
	private static String KEY_HISTORY3 = "historyButton3";
	private static String KEY_HISTORY4 = "historyButton4";

	private WGFImage menuTitle;
	private WGFImageButton menuButton1;
	private WGFImageButton menuButton2;
	private WGFImageButton menuButton3;
	private WGFImageButton menuButton4;
	private WGFImageButton menuButton5;
	private WGFImageButton menuButton6;
	private WGFImageButton menuButton7;
	private WGFImageButton menuButton8;
	private WGFImageButton menuButton9;
	private WGFImageButton menuButton10;
	private WGFImage historyTitle;
	private WGFImageButton historyButton1;
	private WGFImageButton historyButton2;
	private WGFImageButton historyButton3;
	private WGFImageButton historyButton4;
	
	/**
	 * Controller that every click handler reads when a click arrives, not when the handler is
	 * created, so it must be non-null by then.
	 */
	private GameViewController dashboardVC;

	public GameMenuView(Context context, GameViewController vc) {
		super(context);
		dashboardVC = vc;
		// Runs only after super(context) and after dashboardVC is assigned, so the handlers
		// created inside refer to a set controller.
		createView(context);
	}


	protected void createView(Context context) {
		
		menuTitle = new WGFImage(context);
		menuButton1 = new WGFImageButton(context);
		menuButton2 = new WGFImageButton(context);
		menuButton3 = new WGFImageButton(context);
		menuButton4 = new WGFImageButton(context);
		menuButton5 = new WGFImageButton(context);
		menuButton6 = new WGFImageButton(context);
		menuButton7 = new WGFImageButton(context);
		menuButton8 = new WGFImageButton(context);
		menuButton9 = new WGFImageButton(context);
		menuButton10 = new WGFImageButton(context);
		historyTitle = new WGFImage(context);
		historyButton1 = new WGFImageButton(context);
		historyButton2 = new WGFImageButton(context);
		historyButton3 = new WGFImageButton(context);
		historyButton4 = new WGFImageButton(context);
		
		// All loads share one try block, so the first failure skips every later load. The
		// exception is only printed, and the remaining widgets are still wired and added, just
		// without images.
		try {
			menuTitle.loadImage("ttl_menu.png");
			menuButton1.loadImage("btn_item.png", WGFImageButton.State.NoPress);
			menuButton2.loadImage("btn_market.png", WGFImageButton.State.NoPress);
			menuButton3.loadImage("btn_material.png", WGFImageButton.State.NoPress);
			menuButton4.loadImage("btn_cards.png", WGFImageButton.State.NoPress);
			menuButton5.loadImage("btn_fmedal.png", WGFImageButton.State.NoPress);
			menuButton6.loadImage("btn_deck.png", WGFImageButton.State.NoPress);
			menuButton7.loadImage("btn_profile.png", WGFImageButton.State.NoPress);
			menuButton8.loadImage("btn_allies.png", WGFImageButton.State.NoPress);
			menuButton9.loadImage("btn_wishlist.png", WGFImageButton.State.NoPress);
			menuButton10.loadImage("btn_sound.png", WGFImageButton.State.NoPress);
			historyTitle.loadImage("ttl_history.png");
			historyButton1.loadImage("btn_treasure.png", WGFImageButton.State.NoPress);
			historyButton2.loadImage("btn_archive.png", WGFImageButton.State.NoPress);
			historyButton3.loadImage("btn_record.png", WGFImageButton.State.NoPress);
			historyButton4.loadImage("btn_killhistory.png", WGFImageButton.State.NoPress);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (WGFImage.UnsupportedImageException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Children are added in this order, which is also their drawing order. None of the
		// rectangles in layoutSubviews overlap, so the order has no visible effect today.
		setCustomEventHandlers();
		this.addView(menuTitle);
		this.addView(menuButton1);
		this.addView(menuButton2);
		this.addView(menuButton3);
		this.addView(menuButton4);
		this.addView(menuButton5);
		this.addView(menuButton6);
		this.addView(menuButton7);
		this.addView(menuButton8);
		this.addView(menuButton9);
		this.addView(menuButton10);
		this.addView(historyTitle);
		this.addView(historyButton1);
		this.addView(historyButton2);
		this.addView(historyButton3);
		this.addView(historyButton4);
	}

	/**
	 * Except for menuButton10, each handler calls delMenu before loadURL. Indexes are not in
	 * button order: for example, button1 uses 2, button2 uses 5 and button5 uses 15.
	 */
	private void setCustomEventHandlers() {
		menuButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(2));
			}
		});
		menuButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(5));
			}
		});
		menuButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(4));
			}
		});
		menuButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(7));
			}
		});
		menuButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(15));
			}
		});
		menuButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(6));
			}
		});
		menuButton7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(20));
			}
		});
		menuButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(9));
			}
		});					
		menuButton9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(12));
			}
		});
		// Unlike every other button, this one does not call delMenu or load a URL; it only calls
		// changeActivitySetting.
		menuButton10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.changeActivitySetting();
			}
		});
		historyButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(22));
			}
		});
		historyButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(10));
			}
		});
		historyButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(11));
			}
		});
		historyButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dashboardVC.delMenu();
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(14));
			}
		});
		
	}


	/**
	 * Returns the controller passed to the constructor.
	 */
	public GameViewController dashboardVC() {
		return dashboardVC;
	}

	
	/**
	 * Places every widget, and must run after createView because it dereferences each widget
	 * field. Rectangles use a design space 480 units wide, where the titles span x 0 to 480.
	 * ScreenUtils.convertRectsToScreenSize then scales them to the device.
	 */
	public void layoutSubviews() {
		// Rebuilt on each call. Buttons form two columns at x 30 and 255, each 195 wide. Rows step
		// by 61 units with a height of 51, leaving 10-unit gaps, e.g. 175 + 61 = 236.
		final HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
			{
				put(KEY_MENU_TITLE, new WGFViewRect(0, 110, 480, 52));
				put(KEY_MENU1, new WGFViewRect(30, 175, 195, 51));
				put(KEY_MENU2, new WGFViewRect(255, 175, 195, 51));
				put(KEY_MENU3, new WGFViewRect(30, 236, 195, 51));
				put(KEY_MENU4, new WGFViewRect(255, 236, 195, 51));
				put(KEY_MENU5, new WGFViewRect(30, 297, 195, 51));
				put(KEY_MENU6, new WGFViewRect(255, 297, 195, 51));
				put(KEY_MENU7, new WGFViewRect(30, 358, 195, 51));
				put(KEY_MENU8, new WGFViewRect(255, 358, 195, 51));
				put(KEY_MENU9, new WGFViewRect(30, 419, 195, 51));
				put(KEY_MENU10, new WGFViewRect(255, 419, 195, 51));
				// The history title starts 19 units below the last menu row, which ends at 419 +
				// 51 = 470. Its buttons reuse the same 61-unit row step (560, 621).
				put(KEY_HISTORY_TITLE, new WGFViewRect(0, 489, 480, 52));
				put(KEY_HISTORY1, new WGFViewRect(30, 560, 195, 51));
				put(KEY_HISTORY2, new WGFViewRect(255, 560, 195, 51));
				put(KEY_HISTORY3, new WGFViewRect(30, 621, 195, 51));
				put(KEY_HISTORY4, new WGFViewRect(255, 621, 195, 51));
			}
		};
		HashMap<String, WGFViewRect> rects = ScreenUtils
				.convertRectsToScreenSize(LAYOUT_RECTS);
		
		// Relies on the converted map keeping an entry for every key; a missing key would make
		// rects.get return null and throw here.
		menuTitle.setLayoutParams(rects.get(KEY_MENU_TITLE).getLayoutParams());
		menuButton1.setLayoutParams(rects.get(KEY_MENU1).getLayoutParams());
		menuButton2.setLayoutParams(rects.get(KEY_MENU2).getLayoutParams());
		menuButton3.setLayoutParams(rects.get(KEY_MENU3).getLayoutParams());
		menuButton4.setLayoutParams(rects.get(KEY_MENU4).getLayoutParams());
		menuButton5.setLayoutParams(rects.get(KEY_MENU5).getLayoutParams());
		menuButton6.setLayoutParams(rects.get(KEY_MENU6).getLayoutParams());
		menuButton7.setLayoutParams(rects.get(KEY_MENU7).getLayoutParams());
		menuButton8.setLayoutParams(rects.get(KEY_MENU8).getLayoutParams());
		menuButton9.setLayoutParams(rects.get(KEY_MENU9).getLayoutParams());
		menuButton10.setLayoutParams(rects.get(KEY_MENU10).getLayoutParams());
		historyTitle.setLayoutParams(rects.get(KEY_HISTORY_TITLE).getLayoutParams());
		historyButton1.setLayoutParams(rects.get(KEY_HISTORY1).getLayoutParams());
		historyButton2.setLayoutParams(rects.get(KEY_HISTORY2).getLayoutParams());
		historyButton3.setLayoutParams(rects.get(KEY_HISTORY3).getLayoutParams());
		historyButton4.setLayoutParams(rects.get(KEY_HISTORY4).getLayoutParams());
		
	}

}
