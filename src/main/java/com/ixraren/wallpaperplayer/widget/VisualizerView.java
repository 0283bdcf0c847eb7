/*
 * Draws twelve spectrum bars from FFT bytes, each with a marker that jumps to the bar top and
 * falls back when the bar drops. updateVisualizer turns the FFT into magnitudes in mBytes and
 * requests a redraw. onDraw crops one bitmap per bar to its level and keeps each marker's position
 * in tempArray between frames.
 */
package com.ixraren.wallpaperplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixraren.wallpaperplayer.R;

public class VisualizerView extends View {
	private byte[] mBytes;
	private Rect mRect = new Rect();
	private int mSpectrumNum = 12;
	private float[] pointsArray = null;
	private float[] tempArray = null;
	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.layer_10);
	Bitmap bitmapJump = BitmapFactory.decodeResource(getResources(), R.drawable.jump_12);
	Rect src = new Rect();
	Rect dst = new Rect();

	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBytes = null;
	}

	public void updateVisualizer(byte[] fft) {
		// The loop reads fft[2] through fft[23], so the array needs at least 24 entries.
		byte[] model = new byte[(fft.length / 2) + 1];

		model[0] = (byte) Math.abs(fft[0]);
		for (int i = 1, j = 2; i < this.mSpectrumNum; ) {
			// A magnitude above 127 wraps negative in the byte cast, and onDraw treats negatives
			// as full scale.
			model[i] = (byte) Math.hypot(fft[j], fft[j + 1]);
			i++;
			j += 2;
		}

		mBytes = model;

		invalidate();
	}

	private float freeFall(float time) {
		return (time * time ) / 500;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBytes != null) {

			mRect.set(0, 0, getWidth(), getHeight());

			int baseX = mRect.width() / mSpectrumNum;
			int height = mRect.height();
			if (pointsArray == null || pointsArray.length < mSpectrumNum * 2) {
				pointsArray = new float[mSpectrumNum * 2];
			}
			// Each bar has a triple holding x, marker y and a frame count; y starts at 1024, so on
			// the first frame any bar top above 1024 snaps its marker to it.
			if (tempArray == null || tempArray.length < mSpectrumNum * 3) {
				tempArray = new float[mSpectrumNum * 3];
				for (int l = 0; l < mSpectrumNum * 3; l++) {
					if (l % 3 != 0) {
						tempArray[l] = 1024;
					}
				}
			}

			for (int i = 0; i < mSpectrumNum; i++) {
				if (mBytes[i] < 0) {
					mBytes[i] = 127;
				}
				int xi = baseX * i;

				src.left = 0;
				src.top = bitmap.getHeight() - mBytes[i] * bitmap.getHeight() / 127;
				// Snaps the crop top to steps: within 0 to 12 it rounds to 0 or 12, beyond that to
				// 12 plus a multiple of 16; e.g. bitmap height 100 and level 64 give 100 - 50 =
				// 50, then (50 - 12) / 16 = 2.375 rounds to 2, giving 44.
				if (src.top >= 0 && src.top <= 12) {
					float temp = (float) (src.top / 12.0);
					src.top = (int) (temp + 0.5) * 12;
				} else {
					float temp = (float) ((src.top - 12) / 16.0);
					src.top = (int) (temp + 0.5) * 16 + 12;
				}
				src.right = bitmap.getWidth() + 0;
				src.bottom = bitmap.getHeight();

				dst.left = xi;
				dst.top = height - mBytes[i] * (height - bitmapJump.getHeight() - 4) / 127;
				dst.right = bitmap.getWidth() + xi;
				dst.bottom = height;

				canvas.drawBitmap(bitmap, src, dst, null);

				int y = height - mBytes[i] * (height - bitmapJump.getHeight() - 4) / 127 - bitmapJump.getHeight() - 4;

				if (tempArray[i * 3 + 1] > y) {
					tempArray[i * 3] = xi;
					tempArray[i * 3 + 1] = y;
					tempArray[i * 3 + 2] = 0;
					pointsArray[i * 2] = xi;
					pointsArray[i * 2 + 1] = y;
				} else {
					tempArray[i * 3] = xi;
					tempArray[i * 3 + 2] += 1;
					// The fall step is the squared distance to the resting spot over 500; e.g.
					// jump bitmap 10 tall, y 200 and marker at 100 give (100 - 214)² / 500 ≈ 26,
					// so it moves to about 126 and never passes y.
					float temp = tempArray[i * 3 + 1] + freeFall(tempArray[i * 3 + 1] - (bitmapJump.getHeight() + y + 4));
					tempArray[i * 3 + 1] = temp > y ? y : temp;
					pointsArray[i * 2] = xi;
					pointsArray[i * 2 + 1] = tempArray[i * 3 + 1];
				}

				canvas.drawBitmap(bitmapJump, xi, pointsArray[i * 2 + 1], null);
			}
		}
	}
}
