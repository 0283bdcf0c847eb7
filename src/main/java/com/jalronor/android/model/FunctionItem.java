/*
 * Holds one selectable option: a label, up to two extra labels and the value it stands for, with
 * canSelected starting as true. The map constructor copies only the keys that are present, expects
 * String labels, and leaves every field null for a null map.
 */
package com.jalronor.android.model;

import java.util.Map;

public class FunctionItem {
	public String name;
	public String name1;
	public String name2;
	public Object value;
	public boolean canSelected = true;
	public FunctionItem() {
		
	}
	public FunctionItem(String name, Object value) {
		this(name, null, null, value);
	}
	public FunctionItem(String n1, String n2, String n3, Object v) {
		name = n1;
		name1 = n2;
		name2 = n3;
		value = v;
	}
	public FunctionItem(Map<String, Object> item) {
		if (item == null)
			return;
		if (item.containsKey("name"))
			name = (String)item.get("name");
		if (item.containsKey("name1"))
			name1 = (String)item.get("name1");
		if (item.containsKey("name2"))
			name2 = (String)item.get("name2");
		if (item.containsKey("value"))
			value = item.get("value");
	}
}
