/*
 * Contract for widgets that can be positioned, sized, faded and asked to redraw or relayout.
 */
package com.v1.ngmoco.gamejs.ui.widgets;

public interface UIWidget 
{
	public abstract void setOrigin(int originX, int originY);
	public abstract void setSize(int w, int h);
	public abstract void setAlpha(int alpha);

	public abstract void invalidate();
	public abstract void requestLayout();
}
