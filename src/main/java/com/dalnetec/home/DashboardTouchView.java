/*
 * Draws an anchor view centered on the latest touch point, as a floating image of a dragged item.
 * setAnchorView caches half the anchor's size, setTouchPoint stores the point and redraws, and
 * onDraw shifts the canvas so the anchor's center lands on that point.
 */
package com.dalnetec.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalnetec.units.AppUtils;

public class DashboardTouchView extends View{

	private int halfWidth = 0;
	private int halfHeight = 0;
	private View anchorView = null;
	private int touchX = 0;
	private int touchY = 0;

	
	public DashboardTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTouchPoint(float x, float y) {
		touchX = (int) x;
		touchY = (int) y;
		invalidate();
	}

	public final void setAnchorView(View view) {
		anchorView = view;
		if (anchorView != null) {
			// Half sizes are taken once here, so the anchor must already be measured; a 120x80
			// anchor gives offsets of 60 and 40.
			halfWidth = anchorView.getWidth()/2;
			halfHeight = anchorView.getHeight()/2;				
		}
	}
	
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();    	
    	clearFocus();
    	
    	AppUtils.releaseViewTree(anchorView);
    }

	@Override
	public void onDraw(Canvas c) {
		if (anchorView != null) {
			// With a touch at (200, 300) and a 120x80 anchor, the anchor's top-left corner is
			// drawn at (140, 260).
			c.translate(touchX - halfWidth, touchY - halfHeight);
			anchorView.draw(c);
		}
	}

}
