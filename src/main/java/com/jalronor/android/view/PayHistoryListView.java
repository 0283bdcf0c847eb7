/*
 * Shows payment history as a list where each entry is a list of strings, one string per column of
 * a row. setHistory creates a HistoryAdapter on its first call and reuses it after that, passes it
 * the entries, then refreshSelector records the count and hides the selector view. Rows are
 * inflated from layoutId, so setItemLayout has to run before any row is built.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class PayHistoryListView extends MRListView {

	/**
	 * The row layout that getView inflates. Only setItemLayout assigns it.
	 */
	private int layoutId;
	
	public PayHistoryListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PayHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PayHistoryListView(Context context) {
		super(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(!this.isInEditMode()){
			this.listView.setFooterDividersEnabled(false);
			this.listView.setHeaderDividersEnabled(false);
			// Row height is dp_84 plus 1, which allows for a 1px divider. The key listener
			// consumes nothing.
			this.configure(this.getContext().getResources().getDimensionPixelSize(R.dimen.dp_84) + 1, new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			// The selector's visibility follows the list's focus. On gaining focus it is shown,
			// and on losing focus it is hidden.
			this.listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					setSelectorVisible(hasFocus);
				}
			});
		}
	}

	public final void setHistory(ArrayList<ArrayList<String>> history){
		// The adapter is created only once. Later calls keep that instance and just replace its
		// entries.
		if (this.adapter == null) {
			setAdapter(new HistoryAdapter());
        }
        if (this.adapter != null) {
        	((HistoryAdapter)this.adapter).setItems(history);
        }
        this.refreshSelector();
	}
	
	@Override
	protected final void refreshSelector() {
        // Runs after every history update. It caches the new row count in itemCount and hides the
        // selector until the list gains focus again.
        this.itemCount = this.getCount();
        this.selectorView.setVisibility(View.GONE);
    }
	
	/**
	 * Must be called before the adapter inflates rows, because getView inflates layoutId.
	 */
	public final void setItemLayout(){
		this.layoutId = R.layout.payhistory_item;
	}
	
	public final class HistoryAdapter extends BaseAdapter {

		private ArrayList<ArrayList<String>> items;

		/**
		 * Stores the caller's list as given. notifyDataSetChanged then makes the list rebuild its
		 * rows.
		 */
		public final void setItems(ArrayList<ArrayList<String>> items){
			this.items = items;
			this.notifyDataSetChanged();
		}
		@Override
		public final int getCount() {
			return this.items == null ? 0 : this.items.size();
		}
		@Override
		public final Object getItem(int position) {
			// A missing list or an out-of-range position returns null instead of throwing.
			return this.items == null || position < 0 || position >= this.items.size() ? null : this.items.get(position);
		}
		@Override
		public final long getItemId(int position) {
			// Row IDs are simply positions, so they are not stable across data changes.
			return position;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Each history entry is a list of strings. String i goes into the i-th child of the
			// row layout; extra strings with no matching child are ignored.
			View view = convertView == null ? LayoutInflater.from(parent.getContext()).inflate(layoutId, null) : convertView;
			if(this.items == null){
				// When there are no items, getView returns null.
				view = null;
			}else{
				ArrayList<String> item = this.items.get(position);
				for(int i=0;i<item.size();i++){
					if(view != null){
						View textview = ((ViewGroup)view).getChildAt(i);
						if(textview != null){
							((TextView)textview).setText(item.get(i));
						}
					}
				}
			}
			return view;
		}
	}
	
}
