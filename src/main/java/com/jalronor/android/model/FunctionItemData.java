/*
 * Keeps an ordered list of FunctionItem options together with the index of the chosen one. The
 * setItems variants always clear the list first, the getters read through index with range checks,
 * and toNext and toPrev step through the options in a loop.
 */
package com.jalronor.android.model;

import java.util.ArrayList;
import java.util.List;

public class FunctionItemData {

	private ArrayList<FunctionItem> items;
	public int index = 0;
	public int tag = 0;
	public String title;
	public String desc;
	public int descColor;
	public boolean enabled = true;
	public FunctionItemData() {
		items = new ArrayList<FunctionItem>();
	}
	public void setItems(List<FunctionItem> v) {
		items.clear();
		if (v != null)
			items.addAll(v);
	}
	public void setItems(String[] names, Object[] values) {
		items.clear();
		// Arrays of different lengths leave the list empty; index is left unchanged by every
		// setItems call.
		if (names == null || values == null || names.length != values.length)
			return;
		for (int i = 0; i < names.length; i++) {
			items.add(new FunctionItem(names[i], values[i]));
		}
	}
	
	public void setItems(String[] names, String[] names1, String[] names2, Object[] values) {
	    items.clear();
	    if (names == null || values == null || names.length != values.length)
		    return;
	    for (int i = 0; i < names.length; i++) {
		    // names1 and names2 may be null or shorter than names; missing labels become null.
		    String name1 = names1 != null && names1.length > i ? names1[i] : null;
		    String name2 = names2 != null && names2.length > i ? names2[i] : null;
		    items.add(new FunctionItem(names[i], name1, name2, values[i]));
	    }
    }
	public boolean canSelected(int index) {
		FunctionItem item = getItem(index);
		return item != null ? item.canSelected : false;
	}
	public ArrayList<FunctionItem> getItems() {
		return items;
	}
	public FunctionItem getItem(int i) {
		
		return i >= 0 && i < items.size() ? items.get(i) : null;
	}
	
	public void setDefaultValue(Object v) {
		for (int i = 0; i < items.size(); i++) {
			// index moves to the first option whose value equals v, with null matching null;
			// without a match it stays as it was.
			if (v == null ? items.get(i).value == null : v.equals(items.get(i).value)) {
				index = i;
				break;
			}
		}
	}
	
	public String getCurrentName() {
		return index >= 0 && index < items.size() ? items.get(index).name : "";
	}
	public Object getCurrentValue() {
		// An out-of-range index gives an empty string rather than null.
		return index >= 0 && index < items.size() ? items.get(index).value : "";
	}
	public int getCount() {
		return items.size();
	}
	public void toNext() {
		if (getCount() == 0)
			return;
		index++;
		// Wraps around: with three options, index 2 goes to 0, and toPrev from 0 goes to 2.
		if (index >= getCount())
			index = 0;
	}
	public void toPrev() {
		if (getCount() == 0)
			return;
		index--;
		if (index < 0)
			index = getCount() - 1;
	}
	public String getMaxLengthName() {
		String name = null;
		for (FunctionItem item : items) {
			// name1 stands in for name when it is not empty. The longest label wins, ties keep the
			// earlier one, and an empty list gives null.
			String tmp = item.name1 != null && item.name1.length() > 0 ? item.name1 : item.name;
			if (name == null) {
				name = tmp;
				continue;
			}
			name = tmp.length() > name.length() ? tmp : name;
		}
		return name;
	}
}
