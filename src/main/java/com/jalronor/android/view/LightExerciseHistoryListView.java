/*
 * List view for the exercise history rows, built on MRListView. After inflation it sets stopAtTop,
 * passes a dp_64 size and a key listener to configure, and ties the selector's visibility to the
 * inner list's focus. setHistoryData hands rows to a LightExerciseHistoryAdapter and hides the
 * selector, and releaseAdapter empties and drops that adapter.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.R;
import com.jalronor.android.adapter.LightExerciseHistoryAdapter;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LightExerciseHistoryListView extends MRListView {
	private View backFocusView = null;

	public LightExerciseHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightExerciseHistoryListView(Context context) {
		super(context);
	}

	public LightExerciseHistoryListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode())
			return;
		this.stopAtTop = true;
		configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_64),
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Back moves focus to backFocusView when one is set and is then consumed;
						// otherwise the key is left to other handlers.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& backFocusView != null) {
							ret = true;
							backFocusView.requestFocus();
						}
						return ret;
					}
				});
		this.listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				setSelectorVisible(hasFocus);
			}
		});
	}

	public final void releaseAdapter() {
		// Only a LightExerciseHistoryAdapter is cleared and dropped; any other adapter is kept.
		if (adapter != null && adapter instanceof LightExerciseHistoryAdapter) {
			((LightExerciseHistoryAdapter) this.adapter).clearRows();
			this.adapter = null;
		}
		backFocusView = null;
	}

	public final void setHistoryData(ArrayList<HashMap<String, Object>> rows) {
		if (adapter != null && adapter instanceof LightExerciseHistoryAdapter) {
			((LightExerciseHistoryAdapter) this.adapter).setRows(rows);
		}
		// After a refresh the selector stays hidden until the inner list gains focus.
		refreshSelector();
		setSelectorVisible(false);
	}
}
