package com.ixraren.player.core;

import java.io.Serializable;

/**
 * Typed name of one property of a PropertySet. Keys are equal when their names are equal, so a key
 * read back from a parcel finds the value stored under the declared key. The name may carry a
 * title before a comma ("title,detail"); a key may list the values it allows. Keys sort by name
 * (the menu maps are sorted by key).
 */
public class PropKey<E> implements Serializable, Comparable<PropKey<?>> {
	private static final long serialVersionUID = 1L;

	private final String mName;
	private final String mDescription;
	private final E[] mValues;

	public PropKey(String name) {
		this(name, null, null);
	}

	public PropKey(String name, String description) {
		this(name, description, null);
	}

	public PropKey(String name, E[] values) {
		this(name, null, values);
	}

	private PropKey(String name, String description, E[] values) {
		mName = name;
		mDescription = description;
		mValues = values;
	}

	public String getName() {
		return mName;
	}

	public String getTitle() {
		int comma = mName.indexOf(',');
		return comma < 0 ? mName : mName.substring(0, comma);
	}

	public String getDescription() {
		return mDescription;
	}

	public E[] getValues() {
		return mValues;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PropKey && mName.equals(((PropKey<?>) o).mName);
	}

	@Override
	public int hashCode() {
		return mName.hashCode();
	}

	@Override
	public int compareTo(PropKey<?> o) {
		return mName.compareTo(o.mName);
	}

	@Override
	public String toString() {
		return mName;
	}
}
