/*
 * Horizontal scroller for a row of tiles that changes how far it scrolls to bring a focused child
 * on screen. Once a TileContainerView is set, a target near the first tile snaps the scroll to the
 * start and one near the last tile widens the target toward the end; the other overrides only call
 * the base class.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class IndexScrollView extends HorizontalScrollView
{
	public IndexScrollView(Context context)
	{
		this(context, null);
	}

	public IndexScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public IndexScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// The scroller draws nothing itself; its children do the drawing.
		setWillNotDraw(true);
		setSmoothScrollingEnabled(true);
	}
	
	@Override
	public boolean arrowScroll(int direction)
	{
		return super.arrowScroll(direction);
	}
	
	@Override
	public void computeScroll()
	{
		super.computeScroll();
	}
	
	@Override
	public boolean fullScroll(int direction)
	{
		return super.fullScroll(direction);
	}
	
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
	{
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}
	
	@Override
	public boolean pageScroll(int direction)
	{
		return super.pageScroll(direction);
	}
	
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate)
	{
		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}
	
	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
	}
	
	private TileContainerView tileContainer;// 可能为空
	public final void setTileContainer(TileContainerView tileContainer)
	{
		this.tileContainer = tileContainer;
	}
	
	/**
	 * rect is changed in place before the base class turns it into a scroll delta.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect)
	{
		if(tileContainer != null)
		{
			View first = tileContainer.getFirstTile();
			View last = tileContainer.getLastTile();
			// Example: first tile at left 40 and width 200 gives a midpoint of 140; a rect
			// starting at 100 gets left 0, so the delta brings the start fully into view.
			if(rect.left < first.getLeft() + first.getWidth() / 2)
			{
				rect.left = 0;
			}
			else if(rect.right > last.getLeft() + last.getWidth() / 2)
			{
				// Example: last tile with left 1000, width 200 and right 1200 moves rect.right to
				// 2400, past the last tile's edge, so the scroll is pushed toward the end.
				rect.right = last.getLeft() + last.getWidth() + last.getRight();
			}
		}
		return super.computeScrollDeltaToGetChildRectOnScreen(rect);
	}

	@Override
	public void requestChildFocus(View child, View focused)
	{
		super.requestChildFocus(child, focused);
	}

}
