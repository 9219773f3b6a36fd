package com.ralnevan.ww.a804.RAGNABREAK_Android.widgets;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;

public class WGFViewRect implements Cloneable {

    public int left;
    public int top;
    public int width;
    public int height;

    public WGFViewRect() {
        left = 0;
        top = 0;
        width = 0;
        height = 0;
    }
    
    public WGFViewRect(int left, int top, int width,  int height) {
        this.left   = left;
        this.top    = top;
        this.width  = width;
        this.height = height;
    }	

    public WGFViewRect(float left, float top, float width,  float height) {
        this.left   = (int)left;
        this.top    = (int)top;
        this.width  = (int)width;
        this.height = (int)height;
    }   

    @Override
    public WGFViewRect clone() {
        WGFViewRect r = null;
        try {
            r = (WGFViewRect) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        r.setFrame(left, top, width, height);
        return r;
    }

    public void setFrame(int left, int top, int width,  int height) {
        this.left   = left;
        this.top    = top;
        this.width  = width;
        this.height = height;
    }

    public Float[] getRectWithFloatArray(){
        return new Float[]{(float)this.left, (float)this.top, (float)this.width, (float)this.height};
    }

    public WGFViewRect inset(float t, float r, float b, float l) {
        this.top = (int)(this.top + t);
        this.height = (int)(this.height - (t + b));
        this.left = (int)(this.left + l);
        this.width = (int)(this.width - (l + r));
        return this;
    }

	/**
	 * returns a slice of the given height, taken from the top if positive or from the
	 * bottom if negative; this rect keeps the rest
	 * 
	 * @param height
	 */
    public WGFViewRect sliceVertical(int height) {
        WGFViewRect newRect = this.clone();

        if (height < 0) {
            newRect.height = -height;

            this.height += height;
            newRect.top += this.height;
        } else {
            newRect.height = height;

            this.top += height;
            this.height -= height;
        }
        return newRect;
    }

    public WGFAbsoluteLayout.LayoutParams getLayoutParams() {
        return new WGFAbsoluteLayout.LayoutParams(this.left, this.top, this.width, this.height);
    }

	/**
	 * returns a slice of the given width, taken from the left if positive or from the
	 * right if negative; this rect keeps the rest
	 * 
	 * @param width
	 */
    public WGFViewRect sliceHorizontal(int width) {
        WGFViewRect newRect = this.clone();

        if (width < 0) {
            newRect.width = -width;

            this.width += width;
            newRect.left += this.width;
        } else {
            newRect.width = width;

            this.left += width;
            this.width -= width;
        }

        return newRect;
    }

	/**
	 * convert a rect authored in WVGA to actual screen size. all members of the rect will be scaled.
	 */
    public WGFViewRect convertWVGAtoScreenSize() {
        // 基準：480×800.

        int W = ScreenUtils.getScreenWidth();
        int H = ScreenUtils.getScreenHeight();

        float WS = W / 480.0f;
        float HS = H / 800.0f;

        this.left = (int)Math.floor(this.left * WS);
        this.top = (int)Math.floor(this.top * HS);
        this.width = (int)Math.floor(this.width * WS);
        this.height = (int)Math.floor(this.height * HS);

        return this;
    }

    @Override
    public String toString() {
        return "WGFViewRect ("+left+","+top+"-"+width+","+height+")";
    }
}
