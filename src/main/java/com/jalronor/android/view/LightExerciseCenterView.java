/*
 * Draws a single faint white vertical hairline down the horizontal middle of the layout, as a
 * center marker over its children.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LightExerciseCenterView extends RelativeLayout {

	public LightExerciseCenterView(Context context) {
		this(context, null);
	}

	public LightExerciseCenterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightExerciseCenterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setAlpha(76);
		centerPaint.setStrokeWidth( 0);
		centerPaint.setStyle(Style.STROKE);
	}
	
	private Paint centerPaint = new Paint();
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();
		if(width > 0 && height > 0)
		{
			// Integer division puts the line at x 50 for a width of 101; nothing is drawn until
			// the view has a size.
			canvas.drawLine(width / 2, 0, width / 2, height, centerPaint);
		}
		super.onDraw(canvas);
	}

}
