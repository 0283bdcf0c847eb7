/*
 * Draws a seek bar whose filled part is the left slice of a decoded bitmap, laid over a background
 * drawable, with a blank thumb and no stock progress drawable. The constructor loads both images
 * through setup, and onDraw sizes the slice from getProgress and getMax on every redraw. Left and
 * right DPAD presses are reported to the stored listener as start and stop tracking before
 * SeekBar's own key handling moves the progress.
 */
package com.ixraren.wallpaperplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixraren.wallpaperplayer.R;

public class PlayerSeekBarMusic extends SeekBar {
	private int mSpace = 0;
	private Bitmap mProgressDrawable;
	public View mProgressThumb;
	private Paint mPaint;
	private Rect mRect;
	/**
	 * Kept here as well as in the superclass so the key handlers can call the listener directly.
	 */
	private OnSeekBarChangeListener onSeekBarChangeListener;

	public PlayerSeekBarMusic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
		setThumb(getResources().getDrawable(R.drawable.thumbnull));
		setProgressDrawable(null);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mRect = new Rect();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(l);
		onSeekBarChangeListener = l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (super.isEnabled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Only the first press starts tracking, not held-key repeats, so one hold gives
				// one start and one stop.
				if (event.getRepeatCount() == 0) {
					if (onSeekBarChangeListener != null)
						onSeekBarChangeListener.onStartTrackingTouch(this);
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (super.isEnabled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (onSeekBarChangeListener != null)
					onSeekBarChangeListener.onStopTrackingTouch(this);
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void setup() {
		initView(getContext());
	}

	private void initView(Context context) {
		mProgressDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.tvplayer_progress_pro_music);
		setBackground(getResources().getDrawable(R.drawable.tvplayer_progress_bg_music));
		mSpace = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0 && getMax() != 0) {
            canvas.save();
            int progressWidth = width - mSpace * 2;
            // Scales progress to pixels with integer math and adds one so a sliver shows at zero;
            // e.g. width 300, progress 50, max 100 gives 1 + 15000 / 100 = 151, and the cap below
            // keeps full progress at 300.
            int actualWidth = 1 + progressWidth * getProgress() / getMax();
            actualWidth = Math.min(actualWidth, progressWidth);
            mRect.set(0, 0, actualWidth, height);
            // The same rect is source and destination, so the bitmap is cut rather than stretched;
            // SRC_IN keeps its pixels only where the canvas already has content.
            canvas.drawBitmap(mProgressDrawable, mRect, mRect, mPaint);
            canvas.restore();
		}
	}
}
