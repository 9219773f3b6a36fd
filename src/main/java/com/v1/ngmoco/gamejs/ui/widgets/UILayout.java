package com.v1.ngmoco.gamejs.ui.widgets;

import android.content.Context;

import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.v1.ralnevan.android.us.widgets.ViewRect;

/**
 * A view group whose children sit at absolute frames: the game's {@link WGFAbsoluteLayout} under
 * this version's name, with frames given as {@link ViewRect}s and an alpha of 0 to 255.
 */
public class UILayout extends WGFAbsoluteLayout implements UIWidget {

    public UILayout(Context context) {
        super(context);
    }

    public void setFrame_2(int left, int top, int width, int height) {
        setFrameRect(left, top, width, height);
    }

    public void setFrameRect(ViewRect rect) {
        setFrameRect(rect.left, rect.top, rect.width, rect.height);
    }

    public ViewRect getFrameRect() {
        return new ViewRect(mX, mY, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        setAlpha(alpha / 255f);
    }

    /** A child's frame within the layout. */
    public static class LayoutParams extends WGFAbsoluteLayout.LayoutParams {
        public LayoutParams(int left, int top, int width, int height) {
            super(left, top, width, height);
        }
    }
}
