/*
 * Renders one on-screen keyboard key and turns a press into an input callback. The constructor
 * reads the key's label attribute: a string resource may mark the key as backspace or clear and is
 * split across two stacked lines when it has two characters, while a plain one-character string
 * becomes a single centered label. Key-ups of center/enter and touch releases both go through
 * performInput, which sends a stat event and calls the listener.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.app.TvAppContext;

public class InputCharView extends RelativeLayout {

	public InputCharView(Context context)
	{
		this(context, null);
	}
	
	public InputCharView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public InputCharView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Only index 0 of the InputCharView styleable is read, as either a resource id or a
		// literal string.
		if(attrs != null && !isInEditMode())
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputCharView);
			if(a.hasValue(0))
			{
				int res = a.getResourceId(0, 0);
				if(res != 0)
				{
					// Back and clear keys are matched by the resource id itself, not by the text.
					if(res == R.string.input_back)
					{
						isBackKey = true;
					}
					else if(res == R.string.input_clear)
					{
						isClearKey = true;
					}
					
					String text = getContext().getString(res);
					// Two-character text gets two 54dp-high lines: the first character at the top,
					// the second at the bottom. Such keys never set charView, so unless they are
					// back or clear, performInput sends nothing for them.
					if(text.length() == 2)
					{
						int dp54 = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_54);
						TextView leftTextView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
						leftTextView.setText(text.substring(0, 1));
						RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				                ViewGroup.LayoutParams.MATCH_PARENT, dp54);
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						addView(leftTextView, relativeLayoutParams);
						TextView rightTextView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
						rightTextView.setText(text.substring(1, 2));
						RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
				                ViewGroup.LayoutParams.MATCH_PARENT, dp54);
						relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						addView(rightTextView, relativeLayoutParams2);	
					}
				}
				else
				{
					String string = a.getString(0);
					// Only a literal of exactly one character creates charView; other lengths
					// leave the key without a label.
					if(string.length() == 1 && charView == null)
					{
						charView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
						charView.setText(string);
						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rl.addRule(RelativeLayout.CENTER_IN_PARENT);
						addView(charView, rl);
					}
				}
			}
			a.recycle();
		}
	}
	
	private TextView charView;
	private boolean isBackKey;
	private boolean isClearKey;
	private OnInputListener listener;
	public final void setListener(OnInputListener listener)
	{
		this.listener = listener;
	}
	
	private void performInput()
	{
		if(listener != null)
		{
			if(charView != null)
			{
		        // The stat event is sent for every key with a charView, before the callback is
		        // chosen.
		        TvAppContext.getInstance().sendStatEvent(getContext(), "click", "keyBoard",
                    new String[]{"keyWord"}, new Object[]{charView.getText().toString()});
			}
			
			// Back wins over clear; a plain character is sent only when neither flag is set.
			if(isBackKey)
			{
				listener.onDeleteRequested();
			}
			else
			{
				if(isClearKey == true)
				{
					listener.onClearRequested();
				}
				else if(charView != null)
				{
					listener.onCharInput(charView.getText());
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Key down only shows the pressed state; the input fires on key up, so a held key inputs
		// once.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			setPressed(true);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			setPressed(false);
			performInput();
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
		{
			return;
		}
		// Returning true for ACTION_DOWN claims the gesture, which lets ACTION_UP arrive and
		// trigger the input. Other actions return false.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					// Touching also moves focus here, keeping the D-pad focus on the touched key.
					requestFocus();
					break;
				case MotionEvent.ACTION_UP:
					setPressed(false);
					performInput();
					break;

				default:
					result = false;
					break;
				}
				return result;
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Dropping the listener stops input after the view leaves the window.
		this.listener = null;
		super.onDetachedFromWindow();
	}
	
	public interface OnInputListener
	{
		public abstract void onCharInput(CharSequence c);
		public abstract void onDeleteRequested();
		public abstract void onClearRequested();
	}
}
