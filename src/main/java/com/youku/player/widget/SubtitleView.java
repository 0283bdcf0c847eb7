/*
 * Draws subtitle text along the bottom of the view with a black outline. Text arrives through
 * doPlayerShowSubtitleAction. onDraw splits the text on newlines and takes the font size from the
 * view height and the user's size setting. It starts the block so that it ends 10 px above the
 * bottom, centers lines that fit, and splits a line that is too wide near a middle space into a
 * left-aligned half and a right-aligned half, shrinking the font if the halves still overflow.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youku.player.base.logger.LG;
import com.youku.player.setting.PlayerSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubtitleView extends View {

	/**
	 * Static, so all instances share it, and every constructor resets it to null.
	 */
	public static String titleStr = null;

	private final static String TAG = "SubtitleView";

	/**
	 * Index values as returned by PlayerSettings.getSubtitleSize; MAX gives the largest divisor
	 * result, height/16.
	 */
	public final static int FONT_SIZE_INDEX_MAX = 0 ;
	public final static int FONT_SIZE_INDEX_NORMAL = 1 ;
	public final static int FONT_SIZE_INDEX_MIN = 2 ;

	public final static int FONT_COLOR_WHITE = 0xffffffff;
	public final static int FONT_COLOR_CYAN = 0xff00E4FD;
	public final static int FONT_COLOR_YELLOW = 0xffE7ED41;

	private int fontsize = 0;

	Paint paint = new Paint();
	
	/**
	 * Makes the burst of extra redraws happen only once per instance.
	 */
	private AtomicBoolean firstInvalid = new AtomicBoolean();
	
	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fontsize is still 0 here, and onDraw sets the real size; only this constructor enables
		// anti-aliasing and fake bold.
		paint.setTextSize(fontsize);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		titleStr = null;
	}

	public SubtitleView(Context context) {
		super(context);
		titleStr = null;
	}

	public String getTitleStr() {
		return titleStr;
	}

	/**
	 * True when the wider half exceeds the view width minus a 5 px margin.
	 */
	private boolean isModifyFontSize(String title_text_1,String title_text_2) {
		int width_sub1 = (int) paint.measureText(title_text_1);
		int width_sub2 = (int) paint.measureText(title_text_2);
		int width = getWidth() - 5;
		return Math.max(width_sub1, width_sub2) > width;
	}

	/**
	 * The reduction is ceil(max(5, overflow) / longest length + 3): halves of 700 and 500 px in a
	 * 680 px view (675 usable) with 40 characters give 25/40 + 3 = 3.625, which rounds up to 4; an
	 * exception yields 3.
	 */
	private int modifyFontSize(String title_text_1,String title_text_2,int size){
		int diff_size;
		try {
			int width_sub1 = (int) paint.measureText(title_text_1);
			int width_sub2 = (int) paint.measureText(title_text_2);
			
			int width_sub = Math.max(width_sub1, width_sub2);
			int text_sub = Math.max(title_text_1.length(), title_text_2.length());
			
			LG.d(TAG,"width_sub1 : " + width_sub1 + " width_sub2 : " + width_sub2 + " ,width_sub : " + width_sub + " ,text_sub : " + text_sub);
			
			int width = getWidth() - 5;
			float ff = Math.max(5, width_sub - width);
			ff = ff / text_sub;
			double diff = ff + 3.0F;
			
			LG.d(TAG,"width : " + width + " diff_size : " + diff);
			
			diff_size = (int) Math.ceil(diff);
		} catch (Exception e) {
			e.printStackTrace();
			diff_size = 3;
		}
		return diff_size;
	}
	
	private int getSecondStartPos(int width,String title,Paint paint){
		// Right-aligns with a 10 px margin and clamps to at least 5: in a width of 1000, 400 px of
		// text starts at 590.
		int start = width - (int) Math.ceil(paint.measureText(title)) - 10;
		start = Math.max(5, start);

		LG.d(TAG,"start : " + start + " x : " + (width - (int) Math.ceil(paint.measureText(title)) - 10) + " ,sub1 : " + (int) Math.ceil(paint.measureText(title)));
		return start;
	}
	
	private void onDraw(Canvas canvas, String strItem, int start, int y,
			Paint mpen, int padding, int fcolor) {
		// The fill color comes from getFontColor and the outline is opaque black, whatever the
		// last two arguments are.
		DrawOneLineStr(canvas, strItem, start, y, mpen, getFontColor(), 0xff000000);
	}

	public void DrawOneLineStr(Canvas canvas, String TextStr, int wStart, int hHeight, final Paint mpen, int t_color , int f_color){

        //画内描边
        mpen.setColor(f_color);
        // Four copies shifted 2 px in each direction form the outline before the fill is drawn
        // over them.
        canvas.drawText(TextStr,wStart-2, hHeight, mpen);
        canvas.drawText(TextStr,wStart, hHeight+2, mpen);
        canvas.drawText(TextStr,wStart+2, hHeight, mpen);
        canvas.drawText(TextStr,wStart, hHeight-2, mpen);

        //画字
        mpen.setColor(t_color);
        canvas.drawText(TextStr, wStart, hHeight, mpen);
        
        
        // The first draw schedules four extra redraws 0 to 3 ms later; the flag is never cleared.
        if (!firstInvalid.get()) {
        	firstInvalid.set(true);
        	postInvalidateDelayed(0);
        	postInvalidateDelayed(1);
        	postInvalidateDelayed(2);
        	postInvalidateDelayed(3);
        }
    }

	public void doPlayerShowSubtitleAction(String title_text){
		if(title_text != null){
			// Null or unchanged text skips the redraw, so null cannot clear the current subtitle
			// here.
			if(!title_text.equals(titleStr)){
				titleStr = title_text;
				invalidate();
			}
		}
	}

	private int measureLineCount(Paint paint, String title_text, int width) {
		// Returns 1 if the line fits the width and 2 otherwise, matching the two-line split in
		// onDraw.
		int line = ((int)paint.measureText(title_text) < (width) ? 1 : 2);
		return line;
	}

	private void updateFoneSize(){
		int fontSize = getFontSizeIndex();
		if (fontSize == FONT_SIZE_INDEX_MAX) {
			// A height of 1080 gives 67, 60 or 54; any index other than 0 or 1 uses /20.
			fontsize = getHeight() / 16;
		} else if (fontSize == FONT_SIZE_INDEX_NORMAL) {
			fontsize = getHeight() / 18;
		} else {
			fontsize = getHeight() / 20; 
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		updateFoneSize();

		// A zero height makes fontsize 0 and skips drawing.
		if (fontsize != 0) {
			paint.setTextSize(fontsize);

		if (getTitleStr() != null && getTitleStr().length() > 0) {
			String title_text = getTitleStr();
			String[] value_arr = title_text.split("\n");
			int line = 0;
			for (String string : value_arr) {
				int sub_line = measureLineCount(paint, string, width);
				line += sub_line;
			}

				// Each line takes fontsize + 8 px: a height of 1080, font 60 and 2 lines put the
				// first baseline at 1080 - 136 - 10 = 934.
				int y = height - (fontsize + 8) * line - 10;

			if (value_arr.length > 0) {
				for (int i = 0; i < value_arr.length; i ++) {
					String title_text_sub = value_arr[i];
					int str_wid = (int) paint.measureText(title_text_sub);
					int x = 0;
					if (str_wid > (width)) {
						int index = (title_text_sub.length() / 2);
						int startIndex = index;
						// Searches the characters from middle - 5 to middle + 4 for a space; a
						// line under 10 characters breaks at once and keeps the exact middle.
						for (int j = index - 5; j < index + 5 && j < title_text_sub.length(); j++) {
							if (j < 0) {
								break;
							}
							char indexKey = title_text_sub.charAt(j);
							if (indexKey == ' ') {// 判断是空格的真正位置
								startIndex = j;
								break;
							}
						}

						String title_text_sub1 = title_text_sub.substring(0, startIndex);
						// A split at a space keeps the space at the start of the second half.
						String title_text_sub2 = title_text_sub.substring(startIndex);
						int curFontSize = fontsize;
						if (isModifyFontSize(title_text_sub1, title_text_sub2)) {
							curFontSize -= modifyFontSize(title_text_sub1, title_text_sub2,
									curFontSize);
						}
						paint.setTextSize(curFontSize); 
						onDraw(canvas, title_text_sub1, 5, y, paint, 0,
								0xFFFFFFFF);
						y += curFontSize + 8;
						onDraw(canvas, title_text_sub2, getSecondStartPos(width, title_text_sub2, paint), y, paint, 0,
								0xFFFFFFFF);
						y += curFontSize + 8;
					} else {
						// Centers lines that fit.
						x = (width - str_wid) / 2;
						onDraw(canvas, title_text_sub, x, y, paint, 0,
								0xFFFFFFFF);
						y += fontsize + 8;
					}

				}
			}
		}
		}
		
	}

	@Override  
	protected void onWindowVisibilityChanged(int visibility) {  
	    if(visibility == View.VISIBLE){  
	    	updateFoneSize();
	    } 
	    super.onWindowVisibilityChanged(visibility);  
	}  
	
	public int getFontSizeIndex() {
		return PlayerSettings.getSubtitleSize(getContext());
	}

	public void setFontSizeIndex(int fontSizeIndex) {
	}

	public int getFontColor() {
		int subtitleColor = PlayerSettings.getSubtitleColor(getContext());
		// A setting of 2 gives cyan, 1 gives yellow, and any other value gives white.
		return subtitleColor == 2 ? FONT_COLOR_CYAN : subtitleColor == 1 ? FONT_COLOR_YELLOW : FONT_COLOR_WHITE;
	}
}
