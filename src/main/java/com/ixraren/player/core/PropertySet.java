package com.ixraren.player.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of typed properties (PropKey to value). A set may have a super set: a key that this set
 * doesn't hold is read from the super set. The keys a class offers are its static PropKey fields
 * and those of its super classes, in declaration order; their position is the key index.
 * Parcelled as the count and then each key's name and value.
 */
public class PropertySet implements Parcelable, Serializable, Dumpable {
	private static final long serialVersionUID = 1L;

	private static final Map<Class<?>, List<PropKey<?>>> sClassKeys = new HashMap<Class<?>, List<PropKey<?>>>();

	private transient LinkedHashMap<PropKey<?>, Object> mProps = new LinkedHashMap<PropKey<?>, Object>();
	private transient PropertySet mSuperSet = null;

	public PropertySet() {
	}

	public PropertySet(PropertySet o) {
		if (o != null) {
			synchronized (o) {
				mProps.putAll(o.mProps);
				mSuperSet = o.mSuperSet;
			}
		}
	}

	/**
	 * Static keys declared by cls and its super classes up to PropertySet, super classes first.
	 */
	static List<PropKey<?>> keysOf(Class<?> cls) {
		synchronized (sClassKeys) {
			List<PropKey<?>> keys = sClassKeys.get(cls);
			if (keys == null) {
				keys = new ArrayList<PropKey<?>>();
				Class<?> sup = cls.getSuperclass();
				if (sup != null && PropertySet.class.isAssignableFrom(sup)) {
					keys.addAll(keysOf(sup));
				}
				for (Field f : cls.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && PropKey.class.isAssignableFrom(f.getType())) {
						try {
							f.setAccessible(true);
							PropKey<?> k = (PropKey<?>) f.get(null);
							if (k != null && !keys.contains(k)) {
								keys.add(k);
							}
						} catch (IllegalAccessException e) {
							// not readable: not a key of the class
						}
					}
				}
				sClassKeys.put(cls, keys);
			}
			return keys;
		}
	}

	/**
	 * The index of the class's own key: a key of another class under the same name (PlayInfo's
	 * duration and PlayProgram's) has none here.
	 */
	public static int getKeyIndex(Class<?> cls, PropKey<?> key) {
		int index = keysOf(cls).indexOf(key);
		return index >= 0 && keysOf(cls).get(index) == key ? index : -1;
	}

	public static PropKey<?> getKeyAt(Class<?> cls, int index) {
		List<PropKey<?>> keys = keysOf(cls);
		return index >= 0 && index < keys.size() ? keys.get(index) : null;
	}

	public Collection<PropKey<?>> allKeys() {
		return keysOf(getClass());
	}

	/**
	 * Parses text into a value for the key, typed by the key field's declaration (e.g. a
	 * PropKey&lt;Integer&gt; field gets an Integer); the text itself when the type is unknown.
	 */
	public static Object makePropValue(PropKey<?> key, String text) {
		Class<?> type = valueTypeOf(key);
		Object value = type != null ? PropValue.fromString(type, text) : null;
		return value != null ? value : text;
	}

	private static Class<?> valueTypeOf(PropKey<?> key) {
		synchronized (sClassKeys) {
			for (Class<?> cls : sClassKeys.keySet()) {
				for (Field f : cls.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || !PropKey.class.isAssignableFrom(f.getType())) {
						continue;
					}
					try {
						f.setAccessible(true);
						if (f.get(null) == key && f.getGenericType() instanceof ParameterizedType) {
							Type t = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
							return t instanceof Class ? (Class<?>) t : null;
						}
					} catch (IllegalAccessException e) {
						// not readable
					}
				}
			}
		}
		return null;
	}

	public Collection<PropConfigurableKey<?>> allConfigurableKeys() {
		List<PropConfigurableKey<?>> keys = new ArrayList<PropConfigurableKey<?>>();
		for (PropKey<?> k : keysOf(getClass())) {
			if (k instanceof PropConfigurableKey) {
				keys.add((PropConfigurableKey<?>) k);
			}
		}
		return keys;
	}

	/**
	 * The mutable key of this class with the given name (case is ignored), or null.
	 */
	@SuppressWarnings("rawtypes")
	public PropMutableKey findMutableKey(String name) {
		for (PropKey<?> k : keysOf(getClass())) {
			if (k instanceof PropMutableKey && k.getName().equalsIgnoreCase(name)) {
				return (PropMutableKey<?>) k;
			}
		}
		return null;
	}

	/**
	 * The configurable key of this class with the given name (case is ignored), or null.
	 */
	@SuppressWarnings("rawtypes")
	public PropConfigurableKey findKey(String name) {
		for (PropKey<?> k : keysOf(getClass())) {
			if (k instanceof PropConfigurableKey && k.getName().equalsIgnoreCase(name)) {
				return (PropConfigurableKey<?>) k;
			}
		}
		return null;
	}

	public synchronized void setSuperSet(PropertySet superSet) {
		mSuperSet = superSet;
	}

	@SuppressWarnings("unchecked")
	public synchronized <E> E getProp(PropKey<E> key) {
		if (mProps.containsKey(key)) {
			return (E) mProps.get(key);
		}
		return mSuperSet != null ? mSuperSet.getProp(key) : null;
	}

	/**
	 * The value of the key with the given name: one this set holds, else a key of the class.
	 */
	public Object getProp(String name) {
		PropKey<?> key = null;
		synchronized (this) {
			for (PropKey<?> k : mProps.keySet()) {
				if (k.getName().equals(name)) {
					key = k;
					break;
				}
			}
		}
		if (key == null) {
			for (PropKey<?> k : keysOf(getClass())) {
				if (k.getName().equals(name)) {
					key = k;
					break;
				}
			}
		}
		return key == null ? null : getProp(key);
	}

	public <E> E getPropDef(PropKey<E> key, E dflt) {
		E value = getProp(key);
		return value != null ? value : dflt;
	}

	/**
	 * Stores the value; null removes the key from this set, so the super set's value shows again.
	 */
	protected synchronized <E> void setProp(PropKey<E> key, E value) {
		if (value == null) {
			mProps.remove(key);
		} else {
			mProps.put(key, value);
		}
	}

	/**
	 * Mutable keys may be set from outside the set's own classes.
	 */
	public <E> void setProp(PropMutableKey<E> key, E value) {
		setProp((PropKey<E>) key, value);
	}

	/**
	 * Sets a property by key name from text: a key of this class with that name gets the text
	 * parsed to the type of its current value; any other name is stored as a String.
	 */
	@SuppressWarnings("unchecked")
	public void setProp(String name, String value) {
		PropKey<Object> key = null;
		for (PropKey<?> k : keysOf(getClass())) {
			if (k.getName().equalsIgnoreCase(name)) {
				key = (PropKey<Object>) k;
				break;
			}
		}
		if (key == null) {
			key = new PropKey<Object>(name);
		}
		Object old = getProp(key);
		Object v = old != null ? PropValue.fromString(old.getClass(), value) : value;
		setProp(key, v != null ? v : value);
	}

	/**
	 * Copies every property that the other set holds itself into this set, replacing values of the
	 * same keys; later merges win.
	 */
	public void merge(PropertySet other) {
		merge(other, 0);
	}

	/**
	 * Like merge(other), but down to the given depth a value that is itself a property set or a
	 * Bundle in both sets is merged into a copy of this set's value instead of replacing it.
	 */
	public void merge(PropertySet other, int level) {
		if (other == null || other == this) {
			return;
		}
		LinkedHashMap<PropKey<?>, Object> props;
		synchronized (other) {
			props = new LinkedHashMap<PropKey<?>, Object>(other.mProps);
		}
		synchronized (this) {
			for (Map.Entry<PropKey<?>, Object> e : props.entrySet()) {
				Object mine = mProps.get(e.getKey());
				Object theirs = e.getValue();
				if (level > 0 && mine instanceof PropertySet && theirs instanceof PropertySet) {
					PropertySet copy = copyOf((PropertySet) mine);
					copy.merge((PropertySet) theirs, level - 1);
					mProps.put(e.getKey(), copy);
				} else if (level > 0 && mine instanceof Bundle && theirs instanceof Bundle) {
					Bundle copy = new Bundle((Bundle) mine);
					copy.putAll((Bundle) theirs);
					mProps.put(e.getKey(), copy);
				} else {
					mProps.put(e.getKey(), theirs);
				}
			}
		}
	}

	private static PropertySet copyOf(PropertySet set) {
		PropertySet copy;
		try {
			Constructor<? extends PropertySet> c = set.getClass().getDeclaredConstructor();
			c.setAccessible(true);
			copy = c.newInstance();
		} catch (Exception e) {
			return new PropertySet(set);
		}
		synchronized (set) {
			copy.mProps.clear();
			copy.mProps.putAll(set.mProps);
			copy.mSuperSet = set.mSuperSet;
		}
		return copy;
	}

	/**
	 * Applies a config set onto this one: its properties replace this set's (same as merge).
	 */
	public void apply(PropertySet config) {
		merge(config);
	}

	/**
	 * Applies one property of a config set: its value of the key, or its absence.
	 */
	@SuppressWarnings("unchecked")
	public <E> void apply(PropertySet config, PropKey<E> key) {
		setProp(key, config == null ? null : config.getProp(key));
	}

	public synchronized boolean hasProp(PropKey<?> key) {
		return mProps.containsKey(key) || (mSuperSet != null && mSuperSet.hasProp(key));
	}

	public synchronized void clearProps() {
		mProps.clear();
	}

	public <E> E[] getPropValues(PropKey<E> key) {
		return key.getValues();
	}

	public <E> Property<E> getProperty(PropKey<E> key) {
		return new Property<E>(this, key);
	}

	protected synchronized void dumpProperties(Dumpper dumpper) {
		for (Map.Entry<PropKey<?>, Object> e : mProps.entrySet()) {
			dumpper.dump(e.getKey().getName(), e.getValue());
		}
	}

	@Override
	public void dump(Dumpper dumpper) {
		dumpProperties(dumpper);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeProps(dest, flags);
	}

	protected void readFromParcel(Parcel source) {
		readProps(source);
	}

	private synchronized void writeProps(Parcel dest, int flags) {
		dest.writeInt(mProps.size());
		for (Map.Entry<PropKey<?>, Object> e : mProps.entrySet()) {
			dest.writeString(e.getKey().getName());
			new PropValue(e.getValue()).writeToParcel(dest, flags);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized void readProps(Parcel source) {
		mProps.clear();
		int n = source.readInt();
		for (int i = 0; i < n; i++) {
			String name = source.readString();
			Object value = PropValue.CREATOR.createFromParcel(source).getPropValue();
			PropKey<Object> key = null;
			for (PropKey<?> k : keysOf(getClass())) {
				if (k.getName().equals(name)) {
					key = (PropKey<Object>) k;
					break;
				}
			}
			mProps.put(key != null ? key : new PropKey<Object>(name), value);
		}
	}

	/**
	 * Java serialization (the play history stores sets that way) writes the properties in their
	 * parcelled form, so a value that is only Parcelable, such as the Bundle of extras, is kept.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		Parcel parcel = Parcel.obtain();
		try {
			writeProps(parcel, 0);
			out.writeObject(parcel.marshall());
		} finally {
			parcel.recycle();
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		mProps = new LinkedHashMap<PropKey<?>, Object>();
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			readProps(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Like toString, with nested property sets and arrays written out in full.
	 */
	public synchronized String deepToString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<PropKey<?>, Object> e : mProps.entrySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			Object v = e.getValue();
			sb.append(e.getKey().getName()).append('=');
			sb.append(v instanceof PropertySet ? ((PropertySet) v).deepToString() : PropValue.toString(v));
		}
		return sb.append('}').toString();
	}

	@Override
	public synchronized String toString() {
		return mProps.toString();
	}
}
