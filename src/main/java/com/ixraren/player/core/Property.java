package com.ixraren.player.core;

/**
 * One property of a PropertySet, bound to its set: get and set read and write the set's value.
 */
public class Property<E> {
	private final PropertySet mSet;
	private final PropKey<E> mKey;

	Property(PropertySet set, PropKey<E> key) {
		mSet = set;
		mKey = key;
	}

	public PropKey<E> getKey() {
		return mKey;
	}

	public E[] getValues() {
		return mSet.getPropValues(mKey);
	}

	public E get() {
		return mSet.getProp(mKey);
	}

	public void set(E value) {
		mSet.setProp(mKey, value);
	}

	@Override
	public String toString() {
		return mKey.getName() + "=" + PropValue.toString(get());
	}
}
