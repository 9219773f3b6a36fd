/*
 * Places children at absolute pixel rectangles and can animate its scroll position. It is its own
 * hierarchy listener, so added and removed children are tracked in a set, and registration is
 * passed up through enclosing layouts of this class. Only tracked children are measured and laid
 * out. Its own position and size are set directly through setFrameRect, and a Scroller drives
 * animated scrolling through computeScroll.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

import java.util.HashSet;
import java.util.Iterator;

public class WGFAbsoluteLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    private static String TAG = "WGFAbsoluteLayout";

    protected int mX;
    protected int mY;

    /**
     * A set, so adding the same view twice has no effect.
     */
    private HashSet<View> mLayoutChildren = new HashSet<View>();

    // スクロール設定
    private Scroller mScroller;

    public WGFAbsoluteLayout(Context context) {
        super(context);
        setOnHierarchyChangeListener(this);

        // スクローラーをセット
        mScroller = new Scroller(context);
    }

    public WGFAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(this);
    }

    public void setFrameRect(int l, int t, int w, int h) {
        Log.v(TAG, "setFrameRect " + l + ":" + t + ":" + w + ":" + h);
        // The origin must be set before the size, because setSize lays out at the stored mX and
        // mY.
        setOrigin(l, t);
        setSize(w, h);
    }

    public void setSize(int w, int h) {
        setMeasuredDimension(w, h);

        // With mX=10, mY=20, w=100 and h=50 this calls layout(10, 20, 110, 70).
        layout(mX, mY, mX + w, mY + h);
        Log.v(TAG, "setSize layout " + mX + ":" + mY + ":" + (mX + w) + ":" + (mY + h));
    }

    public void setOrigin(int x, int y) {
        if (mX != x) {
            // Moves by the difference only: going from mX=10 to x=40 shifts the view by 30.
            offsetLeftAndRight(x - mX);
        }
        if (mY != y) {
            offsetTopAndBottom(y - mY);
        }

        mX = x;
        mY = y;
    }

    /**
     * Lays out every tracked child: nested layouts keep their bounds, children with
     * {@link LayoutParams} use them, and all others fill this view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mLayoutChildren.isEmpty()) {
            Iterator<View> iterator = mLayoutChildren.iterator();

            View v;
            while (iterator.hasNext()) {
                v = iterator.next();

                if (v instanceof WGFAbsoluteLayout) {
                    // Nested layouts keep the bounds they set through setFrameRect and are laid
                    // out again in place.
                    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else {
                    if (v.getLayoutParams() instanceof LayoutParams) {
                        LayoutParams lp = (LayoutParams) v.getLayoutParams();
                        v.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
                    } else {
                        // Child coordinates are relative to this view, so a layout spanning l=0 to
                        // r=480 gives the child a width of 480.
                        v.layout(0, 0, r - l, b - t);
                    }
                }
            }
        }
    }

    public void addLayoutChild(View view) {
        // Ancestors are walked only when the view is newly added, so repeat adds stop here.
        if (mLayoutChildren.add(view)) {
            if (getParent() instanceof WGFAbsoluteLayout) {
                ((WGFAbsoluteLayout) getParent()).addLayoutChild(this);
            }
        }
    }

    public void removeLayoutChild(View view) {
        mLayoutChildren.remove(view);
        // The parent drops this layout only once no tracked children remain; after that, the
        // parent's onMeasure and onLayout skip it until a child is added again.
        if (mLayoutChildren.isEmpty()) {
            if (getParent() instanceof WGFAbsoluteLayout) {
                ((WGFAbsoluteLayout) getParent()).removeLayoutChild(this);
            }

        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        addLayoutChild(child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        removeLayoutChild(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mLayoutChildren.isEmpty()) {
            Iterator<View> iterator = mLayoutChildren.iterator();

            View v;
            while (iterator.hasNext()) {
                v = iterator.next();
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return true;
    }

    @Override
    public void computeScroll() {
        // While an animation runs, each frame scrolls to the Scroller's current point and requests
        // another draw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate(); // Keep on drawing until the animation has finished.
        }
    }

	public void animationStart(int vx, int vy, int frame){
		// Starts from the Scroller's current point and moves by vx and vy over frame milliseconds:
		// from 0,0 with vx=480 and frame=300, it ends at x=480 after 300 ms.
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), vx, vy, frame);
		invalidate();
	}
	
    public int scrollerGetCurrX() {
        return mScroller.getCurrX();
    }
    
    public int scrollerGetCurrY() {
        return mScroller.getCurrY();
    }
    
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int left = 0;
        public int top = 0;

        public LayoutParams(int l, int t, int w, int h) {
            super(w, h);

            left = l;
            top = t;
        }
    }

}
