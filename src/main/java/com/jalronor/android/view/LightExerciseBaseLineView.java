/*
 * Draws a bordered frame with two horizontal rules at one third and two thirds of its height, each
 * labelled with a ten- or five-minute text. Each rule is a short tick on the left edge, a long
 * segment reaching the right edge, and its label centered in the gap between them.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

public class LightExerciseBaseLineView extends RelativeLayout{
	private int edgeLength = 0;
	private int centerGapLength = 0;
	private int textBaselineOffset = 0;
	private Path linePath = new Path();
	private Paint linePaint = new Paint();
	private Paint textPaint;
	private String tenMinutesLabel;
	private String fiveMinutesLabel;

	public LightExerciseBaseLineView(Context context) {
		this(context, null);
	}

	public LightExerciseBaseLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightExerciseBaseLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		linePaint.setColor(Color.WHITE);
		// Alpha 76 out of 255 is roughly 30% opacity; stroke width 0 draws one-pixel hairlines.
		linePaint.setAlpha(76);
		linePaint.setStrokeWidth(0);
		linePaint.setStyle(Style.STROKE);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(0);
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(76);
		textPaint.setTextAlign(Paint.Align.CENTER);
		FontMetricsInt fm = textPaint.getFontMetricsInt();
		// (-bottom - top) / 2 is the baseline shift that centers the text vertically on y. It is
		// measured before setTextSize, so it uses the paint's size at that point.
		textBaselineOffset = (-fm.bottom - fm.top) / 2;
		
		textPaint.setTextSize(context.getResources().getDimension(R.dimen.dp_20));
		
		// edgeLength is the left tick's length and centerGapLength the right segment's length,
		// despite its name.
		edgeLength = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);
		centerGapLength = context.getResources().getDimensionPixelOffset(R.dimen.dp_874);
		tenMinutesLabel = context.getString(R.string.text_ten_minutes);
		fiveMinutesLabel = context.getString(R.string.text_five_minutes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Forces a redraw shortly after attach.
		postInvalidateDelayed(100);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Using size minus one keeps the right and bottom border strokes inside the view.
		int width = getWidth() - 1;
		int height = getHeight() - 1;
		if(width > 0 && height > 0)
		{
			linePath.reset();
			linePath.moveTo(0, 0);
			linePath.lineTo(width, 0);
			linePath.lineTo(width, height);
			linePath.lineTo(0, height);
			linePath.close();
			canvas.drawPath(linePath, linePaint);
			
			//两个标尺上的线和文字
			canvas.drawLine(0, height / 3, edgeLength, height / 3, linePaint);
			// The label x is the midpoint between the tick's end and the right segment's start.
			// Example: width 1200, edge 16, gap 874 gives 16 + (1200 - 16 - 874) / 2 = 171,
			// halfway between 16 and 326.
			canvas.drawText(tenMinutesLabel,
					edgeLength + (width - edgeLength - centerGapLength) / 2,
					height / 3 + textBaselineOffset, textPaint);
			// The right segment spans the last centerGapLength pixels up to the right edge.
			canvas.drawLine(width - centerGapLength, height / 3, width, height
					/ 3, linePaint);
			canvas.drawLine(0, height * 2 / 3, edgeLength, height * 2 / 3,
					linePaint);
			canvas.drawText(fiveMinutesLabel,
					edgeLength + (width - edgeLength - centerGapLength) / 2,
					height * 2 / 3 + textBaselineOffset, textPaint);
			canvas.drawLine(width - centerGapLength, height * 2 / 3, width,
					height * 2 / 3, linePaint);

		}
		super.onDraw(canvas);
	}

}
