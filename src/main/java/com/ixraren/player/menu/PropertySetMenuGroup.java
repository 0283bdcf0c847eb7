package com.ixraren.player.menu;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;

public class PropertySetMenuGroup extends MenuGroup {

	private PropertySet mSet;

	/**
	 * One PropertyMenuGroup child per key, in the order allKeys() returns them. Children go
	 * straight into items, skipping the add() checks.
	 */
	public PropertySetMenuGroup(String name, PropertySet set) {
		this(name, name, set);
	}

	public PropertySetMenuGroup(String name, String title, PropertySet set) {
		super(name, title, set);
		mSet = set;
		
		for (PropKey<?> k : mSet.allKeys()) {
			items.add(new PropertyMenuGroup(mSet.getProperty(k)));
		}
	}
}
