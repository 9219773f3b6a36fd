package com.v1.ngmoco.gamejs.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;

/**
 * The screen's size and density for this version's screens: the game's {@link ScreenUtils} under
 * this version's name, with the font scaling and colour parsing that its style sheets use.
 */
public class Utils extends ScreenUtils {

    /** The width of the screen that the style sheets' sizes were made for. */
    private static final float BASE_WIDTH = 480f;

    /** The status bar's height: the window's visible top, or the density's usual height before layout. */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top > 0 ? frame.top : getStatusBarHeight();
    }

    /** A font size for the style sheets' 480-wide screen, scaled to this screen's width. */
    public static float getDynamicFontSize(float size) {
        return size * Math.min(getScreenWidth(), getScreenHeight()) / BASE_WIDTH;
    }

    /** A style sheet colour: "#rrggbb", "#aarrggbb" or a colour name Android knows; transparent when unreadable. */
    public static int colorFromString(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
