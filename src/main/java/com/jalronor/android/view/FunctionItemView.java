/*
 * Shows one settings row whose value can be stepped through with previous/next buttons, the
 * left/right keys or clicks, and reports the chosen value to an OnValueChangeListener.
 * onFinishInflate wires the child views, setItemData fills them from a FunctionItemData, and
 * showPrev/showNext move that data's position and refresh the name text. Value reports are
 * debounced on the shared main Handler, so a run of quick steps ends in one callback. Rows with
 * certain tags also count key or select presses within a time window and, past a threshold, either
 * turn on Utility.DEBUG or send tag 5030 to the listener.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.view.widget.MRTextView;

public class FunctionItemView extends RelativeLayout {
	public FunctionItemView(Context context) {
		super(context);
	}

	public FunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunctionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // debugRunnable sits in this view's own queue, but valueRunnable sits on the app-wide main
        // Handler, which outlives the view, so each must be removed from its own queue.
        removeCallbacks(debugRunnable);
        mainHandler.removeCallbacks(valueRunnable);
        // Clearing these makes any runnable that still fires return early at its null checks.
        listener = null;
        titleView = null;
        nameView = null;
        prevButton = null;
        nextButton = null;
        lineView = null;
        itemData = null;
    }

    public interface OnValueChangeListener {
        /**
         * tag is the item's tag, or 5030 with a null value when the repeat gesture completes.
         */
        void onValueChanged(int tag, Object value);
    }

    private FunctionItemData itemData;
    private MRTextView titleView;
    private MRTextView nameView;
    private View prevButton;
    private View nextButton;
    private View lineView;
    private OnValueChangeListener listener = null;

    /**
     * Packs two counters in one int: 10 per press of one kind in the low digits, 1000 or 2000 per
     * press of the other kind above. Six left key-ups (60) plus six right key-ups (6000) give
     * 6060, which passes debugRunnable's check (6 and 6).
     */
    private int holdAccumulator = 0;
    /**
     * Used as a flag on tag 5002 rows: zero means no gesture window is open yet, so the next left
     * key-up starts one.
     */
    private long holdStartMillis = 0;
    /**
     * Counts presses of the repeat gesture inside its 3 second window.
     */
    private int repeatCount = 0;
    private final Handler mainHandler = Utility.getMainHandler();
    /**
     * Only reports when the item has at least two choices; rows without choices report at once
     * from handleSelect instead.
     */
    private final Runnable valueRunnable = new Runnable() {
        @Override
        public final void run() {
            if (itemData == null || listener == null || itemData.getCount() < 2) {
                return;
            }
            listener.onValueChanged(itemData.tag, itemData.getCurrentValue());
        }
    };
    private Runnable debugRunnable = new Runnable() {
        @Override
        public final void run() {
            // Debug mode opens when enough presses of both kinds were counted before the delay ran out
            if (holdAccumulator / 1000 >= 6 && holdAccumulator % 1000 / 10 >= 6) {
                Utility.DEBUG = true;
                AppHelper.showToast(R.string.debug_opened);
            }
            // Both counters are cleared whether or not the threshold was met, so the next gesture
            // starts from zero.
            holdStartMillis = 0;
            holdAccumulator = 0;
        }
    };
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public final void run() {
            // Six or more counted presses before the 3 second timer fires send the special tag
            // 5030.
            if (repeatCount >= 6 && listener != null) {
                listener.onValueChanged(5030, null);
            }
            repeatCount = 0;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        titleView = (MRTextView)findViewById(R.id.TitleTextView);
        nameView = (MRTextView)findViewById(R.id.NameTextView);

        prevButton = findViewById(R.id.PrevButton);
        lineView = findViewById(R.id.line);

        View.OnClickListener clickListener = new View.OnClickListener() {
	        @Override
	        public final void onClick(View view) {
	        	// Clicks on a step button cancel any pending report, move the value, then post a
	        	// new report 200 ms later. Several clicks within 200 ms therefore produce one
	        	// callback with the final value.
	        	if(view == prevButton || view == nextButton)
	        	{
	                mainHandler.removeCallbacks(valueRunnable);
	                view.setPressed(true);
	                if (view == prevButton) {
	                    showPrev();
	                } else if (view == nextButton) {
	                    showNext();
	                }
	                mainHandler.postDelayed(valueRunnable, 200);
	                view.setPressed(false);
	        	}
	        	else if(view == FunctionItemView.this)
	        	{
	        		handleSelect();
	        	}
	        }
        };

        if(prevButton != null)prevButton.setOnClickListener(clickListener);

        nextButton = findViewById(R.id.NextButton);
        if(nextButton != null)nextButton.setOnClickListener(clickListener);
        // A click on the row itself goes to handleSelect rather than stepping.
        setOnClickListener(clickListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

	public final void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public final void setItemData(FunctionItemData data) {
        // A null data leaves the views showing the previous item.
        itemData = data;
        if (itemData != null) {
            // The tag is stored on the view so it can be looked up by the item's tag.
            this.setTag(itemData.tag);
            if (titleView != null) {
                titleView.setText(itemData.title);
            }
            if (nameView != null) {
                // Rows with choices show the current choice. Otherwise the optional desc text is
                // shown, recolored only when descColor is non-zero.
                if (itemData.getCount() > 0) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(data.getCurrentName());
                } else {
                    if (!Utility.stringIsEmpty(data.desc)) {
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(data.desc);
                        if(data.descColor != 0)
                        {
                        	nameView.setTextColor(data.descColor);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the name's space in the layout.
                        nameView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if (prevButton != null) {
                prevButton.setVisibility(itemData.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(itemData.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            // Counters restart for the new item; already scheduled timers are not cancelled here.
            holdAccumulator = 0;
            holdStartMillis = 0;
            repeatCount = 0;
        }
    }

    private void showNext() {
        // Stepping also needs a listener, so a row with no listener never changes its value.
        if (itemData == null || listener == null || itemData.getCount() < 2) {
            return;
        }
        itemData.toNext();
        if (nameView != null) {
            nameView.setText(itemData.getCurrentName());
        }
    }

    private void showPrev() {
        if (itemData == null || listener == null || itemData.getCount() < 2) {
            return;
        }
        itemData.toPrev();
        if (nameView != null) {
            nameView.setText(itemData.getCurrentName());
        }
    }

    private void handleSelect() {
        // Tag 5003 rows count selects: the first one starts a 5 second debugRunnable, the next six
        // add 10 each (0 to 60), and each later one adds 2000. Nine selects in 5 s give 60 + 2000
        // + 2000 + 2000 = 6060, enough for the check.
        if (itemData != null && itemData.tag == 5003) {
            if (holdAccumulator == 0) {
                removeCallbacks(debugRunnable);
                postDelayed(debugRunnable, 5000);
            }
            if (holdAccumulator < 60) {
                holdAccumulator += 10;
            } else {
                holdAccumulator += 2000;
            }
        } else {
            // A select on any other row wipes the accumulator, so the gesture cannot be spread
            // over rows.
            holdAccumulator = 0;
        }

        // Tag 5004 rows count selects toward the 3 second repeat gesture, with the timer started
        // by the first press.
        if (itemData != null && itemData.tag == 5004) {
            if (repeatCount == 0) {
                removeCallbacks(repeatRunnable);
                postDelayed(repeatRunnable, 3000L);
            }
            ++repeatCount;
        } else {
            repeatCount = 0;
        }

        // Rows with no choices act like buttons: selecting them reports the current value at once.
        if (itemData != null && listener != null && itemData.getCount() <= 0) {
            listener.onValueChanged(itemData.tag, itemData.getCurrentValue());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Left and right return true even when disabled, so these keys never move focus out of a
        // row that has the matching button.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && prevButton != null) {
            if (isEnabled()) {
                // The pending report is cancelled on key down and rescheduled only on key up.
                // Holding the key steps on each repeat but reports once, 200 ms after release.
                mainHandler.removeCallbacks(valueRunnable);
                prevButton.setPressed(true);
                showPrev();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nextButton != null) {
            if (isEnabled()) {
                mainHandler.removeCallbacks(valueRunnable);
                nextButton.setPressed(true);
                showNext();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && prevButton != null) {
            if (isEnabled()) {
                mainHandler.removeCallbacks(valueRunnable);
                mainHandler.postDelayed(valueRunnable, 200L);
                prevButton.setPressed(false);
            }

            if (itemData != null && itemData.tag == 5002) {
                // On tag 5002 rows, the first left key-up opens a 5 second window, clearing the
                // accumulator, and every left key-up adds 10.
                if (holdStartMillis == 0) {
                    holdStartMillis = System.currentTimeMillis();

                    removeCallbacks(debugRunnable);
                    postDelayed(debugRunnable, 5000);
                    holdAccumulator = 0;
                }
                holdAccumulator += 10;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nextButton != null) {
            if (isEnabled()) {
                mainHandler.removeCallbacks(valueRunnable);
                mainHandler.postDelayed(valueRunnable, 200L);
                nextButton.setPressed(false);
            }

            if (itemData != null && itemData.tag == 5002) {
                // Right key-ups add 1000, but only once a left key-up has opened the window, so
                // the order is left presses first.
                if (holdAccumulator > 0) {
                    holdAccumulator += 1000;
                }
            } else if (itemData != null && itemData.tag == 5011) {
                // Tag 5011 rows count right key-ups toward the 3 second repeat gesture instead.
                if (repeatCount == 0) {
                    removeCallbacks(repeatRunnable);
                    postDelayed(repeatRunnable, 3000L);
                }
                ++repeatCount;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
        	if (isEnabled()) {
        		handleSelect();
        	}
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Selection mirrors focus, so selected-state drawables follow the focused row.
        setSelected(gainFocus);
        // Losing or gaining focus drops any gesture in progress and its timers, so every press
        // must happen on one focused row.
        holdAccumulator = 0;
        holdStartMillis = 0;
        repeatCount = 0;
        removeCallbacks(debugRunnable);
        removeCallbacks(repeatRunnable);
    }
    
    public final void setLineVisible(boolean isVisible)
    {
    	if(lineView != null)
    	{
    		// GONE removes the separator's space from the layout.
    		lineView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    	}
    }
}
