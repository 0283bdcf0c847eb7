package com.ixraren.wallpaperplayer.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player menu: the column heads in a row, and under it the choices of the current column.
 * Left/right move between columns, up/down between choices, OK chooses. The choice remembered per
 * column (saveSelectInfo) is where the cursor starts in that column.
 */
public class NormalSelectCrossView extends SelectCrossView {
	private final LinearLayout mHorLayout;
	private final LinearLayout mVerLayout;
	private List<BaseCrossItemData> mHorDatas = new ArrayList<BaseCrossItemData>();
	private Map<String, ArrayList<BaseCrossItemData>> mVerDatas = new HashMap<String, ArrayList<BaseCrossItemData>>();
	private final Map<Integer, Integer> mSelected = new HashMap<Integer, Integer>();
	private int mHorIndex = 0;
	private int mVerIndex = 0;

	public NormalSelectCrossView(Context context) {
		this(context, null);
	}

	public NormalSelectCrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setFocusable(true);
		mHorLayout = new LinearLayout(context);
		mHorLayout.setOrientation(HORIZONTAL);
		mVerLayout = new LinearLayout(context);
		mVerLayout.setOrientation(VERTICAL);
		addView(mHorLayout);
		addView(mVerLayout);
	}

	/** Remembers the choice of a column. */
	public void saveSelectInfo(int horIndex, int verIndex) {
		mSelected.put(horIndex, verIndex);
	}

	/** Builds the menu from the column heads and each column's choices (keyed by column title). */
	public void createView(ArrayList<BaseCrossItemData> horDatas, Map<String, ArrayList<BaseCrossItemData>> verDatas) {
		mHorDatas = horDatas;
		mVerDatas = verDatas;
		mHorLayout.removeAllViews();
		for (BaseCrossItemData data : horDatas) {
			BaseCrossItemView v = new BaseCrossItemView(getContext());
			v.bind(data);
			mHorLayout.addView(v);
		}
		if (mHorIndex >= horDatas.size()) {
			mHorIndex = 0;
		}
		showColumn(mHorIndex);
	}

	/** Replaces the choices of the column with that title. */
	public void updateView(String title, ArrayList<BaseCrossItemData> verDatas) {
		mVerDatas.put(title, verDatas);
		if (mHorIndex < mHorDatas.size() && title.equals(mHorDatas.get(mHorIndex).mTitle)) {
			showColumn(mHorIndex);
		}
	}

	/** Shows each column's remembered choice as its head's subtitle. */
	public void syncHorItemsInfo() {
		for (int i = 0; i < mHorDatas.size() && i < mHorLayout.getChildCount(); i++) {
			BaseCrossItemData head = mHorDatas.get(i);
			List<BaseCrossItemData> vers = mVerDatas.get(head.mTitle);
			Integer sel = mSelected.get(i);
			if (head instanceof TitleCrossMenuItemDataHor && vers != null && sel != null && sel >= 0 && sel < vers.size()) {
				((TitleCrossMenuItemDataHor) head).setSubTitle(vers.get(sel).mTitle);
			}
			((BaseCrossItemView) mHorLayout.getChildAt(i)).bind(head);
		}
	}

	private void showColumn(int horIndex) {
		mHorIndex = horIndex;
		for (int i = 0; i < mHorLayout.getChildCount(); i++) {
			((BaseCrossItemView) mHorLayout.getChildAt(i)).setCurrent(i == horIndex);
		}
		mVerLayout.removeAllViews();
		if (horIndex >= mHorDatas.size()) {
			return;
		}
		List<BaseCrossItemData> vers = mVerDatas.get(mHorDatas.get(horIndex).mTitle);
		if (vers == null) {
			return;
		}
		for (BaseCrossItemData data : vers) {
			BaseCrossItemView v = new BaseCrossItemView(getContext());
			v.bind(data);
			mVerLayout.addView(v);
		}
		Integer sel = mSelected.get(horIndex);
		showChoice(sel == null || sel < 0 || sel >= vers.size() ? 0 : sel);
	}

	private void showChoice(int verIndex) {
		mVerIndex = verIndex;
		for (int i = 0; i < mVerLayout.getChildCount(); i++) {
			((BaseCrossItemView) mVerLayout.getChildAt(i)).setCurrent(i == verIndex);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mHorIndex > 0) {
				showColumn(mHorIndex - 1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mHorIndex + 1 < mHorDatas.size()) {
				showColumn(mHorIndex + 1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mVerIndex > 0) {
				showChoice(mVerIndex - 1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mVerIndex + 1 < mVerLayout.getChildCount()) {
				showChoice(mVerIndex + 1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			choose(mHorIndex, mVerIndex);
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/** Chooses a choice of a column, as OK on it does. */
	public void choose(int horIndex, int verIndex) {
		if (mOnItemSelectedListener == null) {
			return;
		}
		BaseCrossItemView parent = horIndex < mHorLayout.getChildCount() ? (BaseCrossItemView) mHorLayout.getChildAt(horIndex) : null;
		BaseCrossItemView item = horIndex == mHorIndex && verIndex < mVerLayout.getChildCount()
				? (BaseCrossItemView) mVerLayout.getChildAt(verIndex) : null;
		mOnItemSelectedListener.onItemSelected(parent, horIndex, item, verIndex);
	}
}
