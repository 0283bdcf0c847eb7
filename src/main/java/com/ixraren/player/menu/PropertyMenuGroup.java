/*
 * Shows one Property as a group of leaves, one per allowed value, with index pointing at the
 * current value. When the property has no value list, a single leaf displays the current value and
 * selection always fails. The selection is refreshed from the property before each read, and a
 * selected leaf writes its value back.
 */
package com.ixraren.player.menu;

import com.ixraren.player.core.PropValue;
import com.ixraren.player.core.Property;

import java.util.Arrays;

public class PropertyMenuGroup<E> extends MenuGroup {

	Property<E> mProp;
	E[] mValues;

	PropertyMenuGroup(Property<E> prop) {
		super(prop.getKey().getName(), prop.getKey().getTitle(), prop);
		mProp = prop;
		mValues = prop.getValues();
		
		if (mValues == null) {
			items.add(new MenuItem(PropValue.toString(mProp.get())));
		} else {
			for (E v : mValues) {
				items.add(new MenuItem(PropValue.toString(v)));
			}
			
			// indexOf gives -1 when the current value is not among the values, which reads as no
			// selection.
			index = Arrays.asList(mValues).indexOf(mProp.get());
		}
	}
	
	@Override
	protected int[] getSelection(int[] paths, int depth) {
		
		if (mValues == null) {
			// Refreshes the single display leaf's title so it shows the property's latest value.
			items.get(0).title = PropValue.toString(mProp.get());
		} else {
			index = Arrays.asList(mValues).indexOf(mProp.get());
		}
		
		return super.getSelection(paths, depth);
	}
	
	@Override
	protected boolean select(int index) {
		
		if (mValues == null) {
			return false;
		}
		
		mProp.set(mValues[index]);
		return true;
	}
}
