/*
 * Holds an integer rectangle (left, top, width, height) and carves it into smaller rectangles for
 * laying out views. The slice methods cut a strip off one edge. They shrink this rect in place and
 * return the strip as a clone, so repeated slicing walks across the remaining space. Float and
 * double inputs are cast, which truncates them to int. The static helpers take a map from views to
 * rects and push each rect onto its view: UILayout views get it through setFrameRect, and other
 * views get it as layout params. The WVGA helper first rescales each stored rect in place from a
 * 480 by 800 reference to the screen size.
 */
package com.v1.ralnevan.android.us.widgets;

import android.view.View;

import com.v1.ngmoco.gamejs.ui.Utils;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.util.HashMap;
import java.util.Iterator;

public class ViewRect implements Cloneable
{
	private static String TAG = "ViewRect";

	// ------------
	// member variables
	// ------------
	public int left,top,width,height;

	// ------------
	// constructor
	// ------------
	public ViewRect()
	{
		left = 0;
		top = 0;
		width = 0;
		height = 0;

	}

	// ------------
	// overloaded constructors
	// ------------
	public ViewRect (int x, int y, int w, int h)
	{
		left = x;
		top = y;
		width = w;
		height = h;
	}

	public ViewRect (float x, float y, float w, float h)
	{
		left = (int)x;
		top = (int)y;
		width = (int)w;
		height = (int)h;
	}

	public ViewRect (double x, double y, double w, double h)
	{
		this.left = (int)x;
		this.top = (int)y;
		this.width = (int)w;
		this.height = (int)h;
	}

	// ------------
	// clone
	// ------------
	@Override
	public ViewRect clone()
	{
		ViewRect r = null;
		try {
			r = (ViewRect)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		r.setFrame (left,top,width,height);
		return r;
	}

	// ------------
	// setFrame
	// ------------
	public void setFrame(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	// ------------
	// getRectWithFloatArray
	// ------------
	public Float[] getRectWithFloatArray ()
	{
		return new Float[]{
				(float)left,
				(float)top,
				(float)width,
				(float)height
		};
	}

	// ------------
	// inset
	// ------------
	public ViewRect inset (int top, int right, int bottom, int left)
	{
		// Each argument moves its side inward. Top and left shift the origin, and the size shrinks
		// by the sum of the opposite insets: top 10 and bottom 5 on a height of 100 give top plus
		// 10 and height 85. Negative values grow the rect. The method returns this so calls can be
		// chained.
		this.top += top;
		this.height -= (top + bottom);

		this.left += left;
		this.width -= (left + right);

		return this;
	}

	public ViewRect inset (float top, float right, float bottom, float left)
	{
		return inset ((int)top, (int)right, (int)bottom, (int)left);
	}

	public ViewRect inset (double top, double right, double bottom, double left)
	{
		return inset ((int)top, (int)right, (int)bottom, (int)left);
	}

	// ------------
	// sliceVertical
	// ------------
	public ViewRect sliceVertical (int h)
	{
		ViewRect newRect = this.clone();
		// A negative h cuts the strip from the bottom edge instead of the top. With top 0, height
		// 100 and h -30, this rect keeps height 70 and the returned strip has top 70 and height
		// 30.
		if (h < 0) {
			newRect.height = -h;
			this.height += h;

			// This uses the already reduced height, so the strip starts exactly where the
			// remaining rect now ends.
			newRect.top += this.height;
		}
		else {
			// With a positive h the strip keeps the original top and has height h, and this rect
			// moves down by h. With top 0, height 100 and h 30, the strip spans 0 to 30 and this
			// becomes top 30, height 70. h is not clamped, so an h larger than the height leaves
			// this rect with a negative height.
			newRect.height = h;
			this.top += h;
			this.height -= h;
		}

		return newRect;
	}

	public ViewRect sliceVertical (double h)
	{
		return sliceVertical ((int)h);
	}

	// ------------
	// sliceVerticalWithPercent
	// vertical slice for current rect with percentage to be sliced
	// ------------
	public ViewRect sliceVerticalWithPercent (double heightPercent)
	{
		// This floors a percentage of the current height: 25 percent of 90 is 22.5, floored to 22.
		// A negative percent gives a negative slice, which cuts from the bottom.
		int sliceHeight = (int)Math.floor (heightPercent/100.0 * this.height);
		return sliceVertical (sliceHeight);
	}

	// ------------
	// getLayoutParams
	// ------------
	public UILayout.LayoutParams getLayoutParams ()
	{
		return new UILayout.LayoutParams (left, top, width, height);
	}

	// ------------
	// sliceHorizontal
	// ------------
	public ViewRect sliceHorizontal (double w)
	{
		return sliceHorizontal ((int)w);
	}

	public ViewRect sliceHorizontal (int w)
	{
		ViewRect newRect = this.clone();
		// Same rules as sliceVertical, along the x axis: a negative w takes the strip from the
		// right edge and a positive w takes it from the left.
		if (w < 0) {
			newRect.width = -w;
			this.width += w;
			
			newRect.left += this.width;
		}
		else
		{
			newRect.width = w;
			this.left += w;
			this.width -= w;
		}
		return newRect;
	}

	public ViewRect convertWVGAtoScreenSize ()
	{
		int W = Utils.getScreenWidth();
		int H = Utils.getScreenHeight();
		int SW = 480;
		int SH = 800;
		
		// The scale factors are the screen size divided by the 480 by 800 reference. A screen 720
		// wide gives 1.5, so left 100 becomes 150. Results are floored, and this rect itself is
		// changed and returned.
		float WS = (float)W/(float)SW;
		float HS = (float)H/(float)SH;
		
		this.left = (int)Math.floor (this.left * WS);
		this.top = (int)Math.floor (this.top * HS);
		this.width = (int)Math.floor (this.width * WS);
		this.height = (int)Math.floor (this.height * HS);
		
		return this;
	}

	@Override
	public String toString ()
	{
		return "ViewRect (" + left + "," + top + "-" + width + "," + height + ")";
	}

	public static void applyLayoutParamsWithViewRects (HashMap<View, ViewRect> rects)
	{
		Iterator<View> it = rects.keySet ().iterator ();
		while (it.hasNext ())
		{
			View view = it.next ();
			// Every view first gets layout params from its rect, and UILayout views then also get
			// the rect through setFrameRect. Each key needs a non-null rect in the map.
			view.setLayoutParams (rects.get (view).getLayoutParams ());

			if (view instanceof UILayout) {
				((UILayout)view).setFrameRect (rects.get(view));
			}
			else {
				view.setLayoutParams (rects.get (view).getLayoutParams ());
			}
		}
	}
	
	public static void applyLayoutParamsWithWVGARects (HashMap<View, ViewRect> rects)
	{
		Iterator<View> it = rects.keySet ().iterator ();
		while (it.hasNext ())
		{
			View view = it.next ();
			// convertWVGAtoScreenSize changes the rect stored in the map, so applying this twice
			// to the same map scales its rects twice.
			ViewRect convertedRect = rects.get(view).convertWVGAtoScreenSize();
			if (view instanceof UILayout) {
				((UILayout)view).setFrameRect (convertedRect);
			}
			else {
				view.setLayoutParams (convertedRect.getLayoutParams ());
			}
		}
	}
}
