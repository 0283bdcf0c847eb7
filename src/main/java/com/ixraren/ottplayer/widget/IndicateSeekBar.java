/*
 * Draws a horizontal progress bar with an indicator drawable, a text label and a small dot placed
 * over the end of the filled part, and moves an anchor view so it follows that point. The
 * constructor reads text style, indicator and offset from styled attributes, resolving the
 * attribute ids either by reflection or from the generated R class. onMeasure adds the indicator
 * band to the height. onDraw then shifts the track below that band, sets the progress layer's
 * width from progress/max, lets ProgressBar draw, and paints the overlay at the progress end.
 */
package com.ixraren.ottplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.util.RUtil;

public class IndicateSeekBar extends ProgressBar {

	/**
	 * Repositioned on every draw while visible; its layout params are cast to
	 * RelativeLayout.LayoutParams, so it must sit inside a RelativeLayout.
	 */
	public DButton anchorView;

	private Rect indicator_rect;
	private TextPaint m_textPaint;
	private Drawable m_indicator;
	private Formatter m_formatter;
	/**
	 * Shrinks the indicator's drawn height and sets the dot's x; the constructor overwrites this 5
	 * with the attribute value, default 0, whenever attributes are read.
	 */
	private int m_offset = 5;
	private int cx = 0 ;
	private int cy = 0 ;

	public IndicateSeekBar(Context context) {
		this(context, null);
	}

	public IndicateSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndicateSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		indicator_rect = new Rect();
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		m_textPaint.density = getResources().getDisplayMetrics().density;
		m_textPaint.setColor(Color.WHITE);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		// Size stays 0 until the styled attributes supply one, default 10.
		m_textPaint.setTextSize(0);
		m_textPaint.setFakeBoldText(true);

		// Both branches read the same attributes and differ only in how the styleable ids are
		// resolved.
		if(AppConfig.config.useReflectResource){
			TypedArray a = context.obtainStyledAttributes(attrs, RUtil.getStyleableArray("IndicateSeekbar"), defStyle, 0);
			if(a != null){
				m_textPaint.setTextSize(a.getDimension(RUtil.getStyleable("IndicateSeekbar_IndicateSeekbar_textSize"), 10));
				m_textPaint.setColor(a.getColor(RUtil.getStyleable("IndicateSeekbar_IndicateSeekbar_textColor"), 0xFFFFFFFF));

				// 0, 1 and 2 map to LEFT, CENTER and RIGHT; any other value keeps the CENTER set
				// above.
				int align = a.getInt(RUtil.getStyleable("IndicateSeekbar_textAlign"), 1);
				if(align == 0){
					m_textPaint.setTextAlign(Paint.Align.LEFT);
				}else if(align == 1){
					m_textPaint.setTextAlign(Paint.Align.CENTER);
				}else if(align == 2){
					m_textPaint.setTextAlign(Paint.Align.RIGHT);
				}

				// 0 is plain, 1 bold and 2 a -0.25 skew that slants the text; other values keep
				// the fake bold set above.
				int type = a.getInt(RUtil.getStyleable("IndicateSeekbar_IndicateSeekbar_textStyle"), 1);
				if(type == 0){
					m_textPaint.setTextSkewX(0);
					m_textPaint.setFakeBoldText(false);
				}else if(type == 1){
					m_textPaint.setTextSkewX(0);
					m_textPaint.setFakeBoldText(true);
				}else if(type == 2){
					m_textPaint.setTextSkewX(-0.25f);
					m_textPaint.setFakeBoldText(false);
				}

				m_indicator = a.getDrawable(RUtil.getStyleable("IndicateSeekbar_progressIndicator"));
				m_offset = (int)a.getDimension(RUtil.getStyleable("IndicateSeekbar_offset"), 0);
				a.recycle();
			}
		}else{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicateSeekbar, defStyle, 0);


			if(a != null){
				m_textPaint.setTextSize(a.getDimension(R.styleable.IndicateSeekbar_IndicateSeekbar_textSize, 10));
				m_textPaint.setColor(a.getColor(R.styleable.IndicateSeekbar_IndicateSeekbar_textColor, 0xFFFFFFFF));

				int align = a.getInt(R.styleable.IndicateSeekbar_textAlign, 1);
				if(align == 0){
					m_textPaint.setTextAlign(Paint.Align.LEFT);
				}else if(align == 1){
					m_textPaint.setTextAlign(Paint.Align.CENTER);
				}else if(align == 2){
					m_textPaint.setTextAlign(Paint.Align.RIGHT);
				}

				int type = a.getInt(R.styleable.IndicateSeekbar_IndicateSeekbar_textStyle, 1);
				if(type == 0){
					m_textPaint.setTextSkewX(0);
					m_textPaint.setFakeBoldText(false);
				}else if(type == 1){
					m_textPaint.setTextSkewX(0);
					m_textPaint.setFakeBoldText(true);
				}else if(type == 2){
					m_textPaint.setTextSkewX(-0.25f);
					m_textPaint.setFakeBoldText(false);
				}

				m_indicator = a.getDrawable(R.styleable.IndicateSeekbar_progressIndicator);
				m_offset = (int)a.getDimension(R.styleable.IndicateSeekbar_offset, 0);
				a.recycle();
			}
		}

		// The bar only displays progress, so it never takes focus, even in touch mode.
		setFocusable(false); //设置是否获取焦点
		setFocusableInTouchMode(false);//设置触摸模式下是否可以获取焦点
	}

	public interface Formatter{
		public String getText(int progress);
	}

	/**
	 * Gives 0 without an indicator and otherwise a fixed 50, whatever the drawable's size;
	 * measuring, the track shift and the indicator rect all use this value.
	 */
	private int getIndicatorHeight(){
		if(m_indicator == null)
			return 0;
		Rect rect = m_indicator.copyBounds();
		Log.d("TAG", "HEIGHT:"+m_indicator.getIntrinsicHeight()+rect.toShortString());
		return 50;
	}

	private int getIndicatorWidth(){
		if(m_indicator == null)
			return 0;
		return m_indicator.getIntrinsicWidth();
	}

	/**
	 * Guards max <= 0 so there is no division by zero; progress 30 of max 120 gives 0.25.
	 */
	private float getScale(int progress){
		return (getMax() > 0) ? (float)progress / (float)getMax(): 0;
	}

	/**
	 * Only the layer with id progress is resized, against the width of the whole LayerDrawable;
	 * other drawable types are left unchanged.
	 */
	private void updateProgressBar(){
		Drawable d = getProgressDrawable();

		if(d != null && d instanceof LayerDrawable){
			LayerDrawable ld = (LayerDrawable)d;
			float scale = getScale(this.getProgress());


			Drawable drawable = ld.findDrawableByLayerId(android.R.id.progress);
			int maxWidth = ld.getBounds().right - ld.getBounds().left;
			if(drawable != null){
				final Rect bounds = drawable.getBounds();

				// Rounds to the nearest pixel: width 400 at scale 0.25 gives 100.5, so right =
				// left + 100.
				bounds.right = (int) (maxWidth * scale + 0.5f) + bounds.left;

				drawable.setBounds(bounds);
			}
		}
	}

	/**
	 * The track must be shifted and resized before super.onDraw, or ProgressBar would draw it in
	 * the old place and at the old width.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Drawable d = getProgressDrawable();
		if (m_indicator != null) {
			if (d != null && d instanceof LayerDrawable) {
				LayerDrawable ld = (LayerDrawable) d;
				// Each layer keeps its height but moves below the band: a 10 px layer ends up with
				// top 50 and bottom 60.
				for (int i = 0; i < ld.getNumberOfLayers(); i++) {
					int layerHeight = ld.getDrawable(i).getBounds().height();
					ld.getDrawable(i).getBounds().top = getIndicatorHeight();
					ld.getDrawable(i).getBounds().bottom = layerHeight + getIndicatorHeight();
				}
			} else if (d != null) {
				int barHeight = d.getBounds().height();
				d.getBounds().top = m_indicator.getIntrinsicHeight();
				d.getBounds().bottom = barHeight + getIndicatorHeight();
			}
		}
		updateProgressBar();
		super.onDraw(canvas);
		canvas.save();
		int pos = 0;
		if(d != null && d instanceof LayerDrawable){
			LayerDrawable ld = (LayerDrawable)d;
			Drawable drawable = ld.findDrawableByLayerId(android.R.id.progress);
			pos = drawable.getBounds().right;
		}else if(d != null){
			pos = d.getBounds().right;
		}
		// Centres the indicator on the progress end: right edge 100 and indicator width 40 give
		// 80, and paddingLeft is then added.
		pos -= getIndicatorWidth()/2;
		canvas.translate(pos + getPaddingLeft(), 0);


		if(m_indicator != null){
			// The indicator is drawn 50 - m_offset tall, so a larger offset leaves a gap above the
			// track.
			indicator_rect.set(0, 0, getIndicatorWidth(), getIndicatorHeight() - m_offset);
			m_indicator.setBounds(indicator_rect);
			m_indicator.draw(canvas);
			String text = "ast";
			//Position Text

			canvas.drawText(text, getIndicatorWidth()/2, indicator_rect.centerY(), m_textPaint);
		}


		//画一个小圆点
		cx = -m_offset;
		// The vertical centre of the area under the band; a view 70 tall gives 50 + 10 = 60. It
		// needs no correction because the canvas is only translated along x.
		cy = getIndicatorHeight() + ( getHeight()-getIndicatorHeight() )/2 ;//这个坐标是相对整个view而言的
		canvas.drawCircle(cx, cy, 4, m_textPaint);

		if(anchorView != null && anchorView.getVisibility() == View.VISIBLE){
			RelativeLayout.LayoutParams itemPara = (RelativeLayout.LayoutParams)anchorView.getLayoutParams();
			int x = pos + getPaddingLeft();
			// Places the anchor text size plus 4 px left of the progress end; the margin is left
			// unchanged when this is not positive.
			int w = (int) (x - m_textPaint.getTextSize()-4);
			if(w > 0){
				itemPara.leftMargin = w;
				anchorView.setLayoutParams(itemPara);
				anchorView.postInvalidate();
			}
		}

		// Pairs with canvas.save() above and undoes the x translation.
		canvas.restore();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Adds the indicator band to the height so the shifted track still fits inside the view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (m_indicator != null) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
		}
	}

	public void setOffset(int offset){
		m_offset = offset;
	}

	/**
	 * Replaces the paint outright, so later setText* calls change the new paint.
	 */
	public void setPaint(TextPaint paint){
		m_textPaint = paint;
	}

	@Override
	public synchronized void setProgress(int progress){
		super.setProgress(progress);
		invalidate();
	}

	/**
	 * Does not request layout; the extra height only appears on the next measure pass.
	 */
	public void setProgressIndicator(Drawable drawable){
		m_indicator = drawable;
	}

	public void setTextAlign(Paint.Align align){
		m_textPaint.setTextAlign(align);
	}

	public void setTextBold(boolean fake){
		m_textPaint.setFakeBoldText(fake);
	}

	public void setTextColor(int color){
		m_textPaint.setColor(color);
	}

	public void setTextFormatter(Formatter formatter){
		m_formatter = formatter;
	}



	public void setTextSize(float size){
		m_textPaint.setTextSize(size);
	}
}
