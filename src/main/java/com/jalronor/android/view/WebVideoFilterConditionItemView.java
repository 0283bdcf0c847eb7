/*
 * Shows one filter dimension as a title over a selectable list. bindCondition fills the list from
 * a FilterCondition and marks the preselected row; a tap or Enter on a row then goes through
 * handleItemSelected, which updates the highlight and the saved position, sends a click statistics
 * event, and reports the chosen WebVideoCondition to the listener supplied by the parent.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.adapter.FilterConditionAdapter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.view.widget.BounceListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebVideoFilterConditionItemView extends LinearLayout implements AdapterView.OnItemClickListener{
	private BounceListView conditionList;
	private FilterConditionListener listener;
	/**
	 * Callbacks from a filter column to its owner; getSelectedConditions is read by the parent
	 * view as a map keyed by parameter name.
	 */
	public interface FilterConditionListener {
		public void onConditionSelected(WebVideoCondition condition);
		public void onConditionCleared(WebVideoCondition condition);
		public HashMap<String, WebVideoCondition> getSelectedConditions();
		public void onFiltersReady();
	};
	
	public WebVideoFilterConditionItemView(Context context) {
		super(context);
	}
	
	public WebVideoFilterConditionItemView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		listener = null;
		conditionList = null;
	}
	
	/**
	 * A null condition leaves the view as it is, listener included; a negative selected value
	 * loads the items without selecting or saving a row.
	 */
	public final void bindCondition(FilterCondition condition, int selected, FilterConditionListener l) {
		if (condition != null) {
			listener = l;
			TextView conditionTitle = (TextView)findViewById(R.id.condition_title);
			conditionTitle.setText(condition.name);
			conditionList = (BounceListView)findViewById(R.id.condition_listview);
			conditionList.setOnItemClickListener(this);
			conditionList.enableRestoreSelection();
			conditionList.setTopOffset((int)getResources().getDimension(R.dimen.dp_60));
			// Only key down of Enter or D-pad centre is consumed; it selects the row the list
			// currently has selected.
			conditionList.setOnKeyListener(new OnKeyListener(){
				@Override
				public final boolean onKey(View v, int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							final ListView listView = (ListView)v;
							handleItemSelected(listView.getSelectedItemPosition(), (FilterConditionAdapter)listView.getAdapter(), listView.getSelectedItem());
							return true;
						}
					}
					return false;
				}});
			FilterConditionAdapter adapter = new FilterConditionAdapter(selected);
			conditionList.setAdapter(adapter);
			if (condition.getConditionItems() != null && condition.getConditionItems().size() != 0) {
				adapter.setItems(new ArrayList<Object>(condition.getConditionItems()));
				if (selected >= 0) {
					conditionList.setSelection(selected);
					conditionList.setSavedPosition(selected);
				}
			}
			else {
				// An empty or missing item list clears the adapter.
				adapter.setItems(null);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		handleItemSelected(position, (FilterConditionAdapter)parent.getAdapter(), parent.getItemAtPosition(position));
	}
	
	/**
	 * Returns at once when the adapter reports the position as not unselected, so no stat event or
	 * listener call happens then.
	 */
	private void handleItemSelected(int position, FilterConditionAdapter adapter, Object item) {
		if (adapter != null) {
			if (!adapter.isNotSelected(position))
				return;
			adapter.setSelectedPosition(position);
			if (conditionList != null)
				conditionList.setSavedPosition(position);
		}
		if (listener != null) {
			if (item != null && (item instanceof WebVideoCondition)) {
				// Stat values line up by index with the keys id, name and pos; only
				// WebVideoCondition rows are reported.
				Object []statParams = new Object[]{((WebVideoCondition)item).paramValue, ((WebVideoCondition)item).paramName, ((WebVideoCondition)item).conditionIndex};
				TvAppContext.getInstance().sendStatEvent(getContext(), "click", "clickFilter", new String[]{"id", "name", "pos"}, statParams);
				listener.onConditionSelected((WebVideoCondition)item);
			}
		}
	}
}
