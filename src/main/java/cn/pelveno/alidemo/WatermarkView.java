/*
 * Draws one watermark frame: sixteen copies of the asset image watermark_bg.png, each 8 dp square,
 * spaced evenly around a circle at a random spot in the view, with one character of the text
 * beside each. The radius is a tenth of the shorter side, and the image is reloaded from assets on
 * every draw.
 */
package cn.pelveno.alidemo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class WatermarkView extends View {

	private String text;
	private Paint paint;
	private int width;
	private int height;
	private double radius;
	private Context context;
	private Canvas canvas;
	private Bitmap bitmap;

	public WatermarkView(Context context, int width, int height, String text) {
		super(context);
		this.width = width;
		this.height = height;
		this.text = text;
		this.context = context;
		// For example, 1080 by 1920 gives a radius of 108, so the circle spans 216 px.
		this.radius = 0.1 * (width < height ? width : height);
		this.paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(0x90);
		paint.setStrokeWidth(2);
	}

	private int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; at density 2.0, 8 dp gives 16.5, which the cast
		// turns into 16.
		return (int) (dp * density + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		int iconSize = dpToPx(context, 8);
		AssetManager assetManager = getResources().getAssets();
		try {
			InputStream inputStream = assetManager.open("watermark_bg.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Keeps the circle inside the view; the bound is at least 1 because nextInt needs a
		// positive argument, so for example 1080 − 216 gives x from 0 to 863.
		int startX = new Random().nextInt(
				Math.max((int) (width - 2 * radius), 1));
		int startY = new Random().nextInt(Math.max(
				(int) (height - 2 * radius), 1));
		if (text == null)
			text = "";
		char[] chars = text.toCharArray();
		// 16 characters placed evenly around a circle
		for (int i = 0; i < 16; i++) {
			String textValue = " ";
			// Text past 16 characters is dropped and shorter text is padded with spaces; each step
			// turns the position 22.5 degrees.
			if (i < chars.length) {
				textValue = chars[i] + "";
			}
			int x = (int) (startX + radius + radius * Math.cos((2 * i * Math.PI)
					/ 16));
			int y = (int) (startY + radius + radius * Math.sin((2 * i * Math.PI)
					/ 16));
			RectF rectF = new RectF(x, y, x + iconSize, y + iconSize);
			canvas.drawBitmap(bitmap, null, rectF, paint);
			canvas.drawText(textValue, 0, 1, x + iconSize - dpToPx(context, 10)
					/ 2, y + iconSize - dpToPx(context, 6) / 2, paint);
		}
	}
}
