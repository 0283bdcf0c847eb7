/*
 * Draws circular progress: a background circle first, then an arc in the progress colour starting
 * at 12 o'clock whose sweep is proportional to progress / max. Style 0 draws an outline ring and
 * style 1 a filled pie. Nothing is drawn until setShown(true) is called or setProgress has been
 * called at least once.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalronor.android.R;

public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	private int backgroundColor; 
	private int progressColor;
	private float strokeWidth;
	private float max;
	private float progress;
	private boolean shown;
	private int style;
	
	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setAntiAlias(true);
		// Attributes are read by their index in the RoundProgressBar styleable, in declaration
		// order, each with a fallback default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		backgroundColor = ta.getColor(0, 0xFFFF0000); 
		progressColor = ta.getColor(1, 0xFF00FF00);
		strokeWidth = ta.getDimension(2, 5);
		max = ta.getFloat(3, 100);
		style = ta.getInt(4, 0);
		ta.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if(!shown){
			return;
		}
			
		int w = this.getWidth(); // Width
		int center = w / 2; // Centre point
		// Geometry comes from the width alone. The radius is inset by the stroke width so the
		// stroke stays inside the view.
		float radius = center - strokeWidth; // Radius

		paint.setColor(backgroundColor); // Background ring color
		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE); // Hollow
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE); // Set solid
			break;
		}
		
		paint.setStrokeWidth(strokeWidth); // Setting stroke width

		canvas.drawCircle(center, center, radius, paint); // Draw the background circle

		// A stroke width of 0 makes Paint draw a hairline, so the progress arc does not use the
		// background stroke width.
		paint.setStrokeWidth(0); // Set the width to 0
		paint.setColor(progressColor); // Progress color

		float left = center - radius;
		float top = center - radius;
		float right = center + radius;
		float bottom = center + radius;
		RectF oval = new RectF(left, top, right, bottom); // Bounds of the progress arc

		// Very small non-zero progress is widened to 5 degrees so it stays visible. Example: 1 of
		// 100 gives 3.6, which becomes 5, while 0 stays 0.
		float angle = (360 * progress) / max;
		if(angle > 0 && angle < 5){
			angle = 5;
		}
		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, angle, false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if(progress != 0){
				canvas.drawArc(oval, -90, angle, true, paint);
			}
			break;
		}
	}
	
	public final void setShown(boolean shown){
		this.shown = shown;
	}

	/**
	 * Negative values are ignored and values above max are clamped. postInvalidate lets this be
	 * called from a non-UI thread.
	 */
	public final synchronized void setProgress(float progress) {
		if(progress < 0){
			return;
		}
		if(progress > max){
			progress = max;
		}
		if(progress <= max){
			this.progress = progress;
			this.shown = true;
			this.postInvalidate();
		}			
	}
}
