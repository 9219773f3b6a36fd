/*
 * Builds the news window: a title image and a close button whose fixed reference rects pass
 * through ScreenUtils.convertRectsToScreenSize before being applied. Pressing close calls
 * delNewsInfo on the owning controller, which detaches this window along with the mask and the
 * news list. The controller sets this view's frame and then calls layoutSubviews, so the child
 * rects are relative to the window.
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

/**
 * News window layout with title and close button
 */

public class GameWindowView extends WGFAbsoluteLayout {

    private static String TAG = "GameWindowView";

    private static String KEY_WINDOW_TITLE = "windowtitle";
    private static String KEY_BACK_BUTTON = "backbutton";
    
    private WGFImage windowTitle;
    private WGFImageButton backButton;

    private GameViewController dashboardVC;

    public GameWindowView(Context context, GameViewController dvc) {
        super(context);
        dashboardVC = dvc;
        createView(context);
    }

    /**
     * Image load failures are caught and printed, so the window is still built and attached with
     * whatever images did load.
     */
    protected void createView(Context context) {
        windowTitle = new WGFImage(context);
        backButton = new WGFImageButton(context);

        try {
            windowTitle.loadImage("ttl_new.png");
            // The same image serves both states, so the button has no separate pressed look.
            backButton.loadImage("btn_close.png", WGFImageButton.State.Normal);
            backButton.loadImage("btn_close.png", WGFImageButton.State.Pressed);
        } catch (WGFImageButton.UnsupportedStateException e) {
            e.printStackTrace();
        } catch (WGFImage.UnsupportedImageException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setOnClickListener();

        // add widgets
        addView(windowTitle);
        addView(backButton);
    }

    private void setOnClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // Closing removes the news list, this window and the mask from the controller's
                 // frame.
                 dashboardVC.delNewsInfo();
            }
        });
    }

    public GameViewController dashboardVC() {
        return dashboardVC;
    }

    public void layoutSubviews() {

        Log.i(TAG, "layoutWidgets");

        // The rect map is rebuilt on each call; the button's rect (x 407 to 463) overlaps the
        // right end of the title (x 28 to 433) at the window's top edge.
        @SuppressWarnings("serial")
        HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>(){
            {
                put(KEY_WINDOW_TITLE, new WGFViewRect(28, 25, 405, 53));
				put(KEY_BACK_BUTTON, new WGFViewRect(407, 0, 56, 56));
            }
        };
        // Lookups below use the same keys, so each get returns the converted rect for that widget.
        HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

        windowTitle.setLayoutParams(rects.get(KEY_WINDOW_TITLE).getLayoutParams());
		backButton.setLayoutParams(rects.get(KEY_BACK_BUTTON).getLayoutParams());

    }
}
