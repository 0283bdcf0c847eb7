/*
 * Stock-drawn seek bar for remote keys. Left and right DPAD keys, and media rewind and
 * fast-forward mapped onto them, report start tracking on the first press and stop tracking on
 * release to the stored listener. Both key handlers log the event and the enabled state, then pass
 * the possibly remapped key code to SeekBar, so the media keys move the progress just as the DPAD
 * keys do.
 */
package com.ixraren.wallpaperplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ixraren.player.debug.Log;

public class TVPlayerSeekBar extends SeekBar {
    private static final String TAG = TVPlayerSeekBar.class.getSimpleName();

    /**
     * Only set through setOnSeekBarChangeListener; while it is null, the key handlers skip the
     * callbacks.
     */
    private OnSeekBarChangeListener onSeekBarChangeListener;
	public TVPlayerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the listener so key events can report tracking start and stop.
	 * 
	 * @param l
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
	     super.setOnSeekBarChangeListener(l);
		onSeekBarChangeListener = l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown--->" + event.toString() + isEnabled());
	    if (super.isEnabled()) {
	    	// rewind / fast-forward keys act as left / right
	    	if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
	    		keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
	    	} else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
	    		keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
	    	}
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            case KeyEvent.KEYCODE_DPAD_LEFT:
	                // Held keys send repeats; checking for zero fires the start callback once per
	                // press.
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
        Log.d(TAG, "onKeyUp--->" + event.toString() + isEnabled());
        if (super.isEnabled()) {
            // Same mapping as in onKeyDown, so a media key release ends the tracking its press
            // began.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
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

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
