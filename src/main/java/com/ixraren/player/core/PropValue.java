package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A property value carried across a binder call (ITaskPlayer config and info): any value that a
 * Parcel can write with writeValue, such as a boxed primitive, String, enum, Parcelable or array.
 */
public class PropValue implements Parcelable {
	private final Object mValue;

	public PropValue(Object value) {
		mValue = value;
	}

	@SuppressWarnings("unchecked")
	public <T> T getPropValue() {
		return (T) mValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object v = mValue;
		if (v instanceof Parcelable[]) {
			v = copyParcelableArray((Parcelable[]) v);
		}
		dest.writeValue(v);
	}

	public static final Parcelable.Creator<PropValue> CREATOR = new Parcelable.Creator<PropValue>() {
		@Override
		public PropValue createFromParcel(Parcel in) {
			return new PropValue(in.readValue(PropValue.class.getClassLoader()));
		}

		@Override
		public PropValue[] newArray(int size) {
			return new PropValue[size];
		}
	};

	/**
	 * Copies an array of parcelables into an array typed by its elements' class (e.g. a
	 * Parcelable[] holding PlayURLs becomes a PlayURL[]), so it reads back with that type.
	 */
	public static Parcelable[] copyParcelableArray(Parcelable[] array) {
		Class<?> type = array.getClass().getComponentType();
		for (Parcelable p : array) {
			if (p != null) {
				type = p.getClass();
				break;
			}
		}
		for (Parcelable p : array) {
			if (p != null && !type.isInstance(p)) {
				type = array.getClass().getComponentType();
				break;
			}
		}
		Parcelable[] copy = (Parcelable[]) Array.newInstance(type, array.length);
		System.arraycopy(array, 0, copy, 0, array.length);
		return copy;
	}

	/**
	 * Parses text into a value of the given class: String, boxed numbers, Boolean and enums;
	 * null when the text can't be parsed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object fromString(Class<?> cls, String text) {
		if (text == null) {
			return null;
		}
		try {
			if (cls == String.class || cls == Object.class) {
				return text;
			} else if (cls == Integer.class || cls == int.class) {
				return Integer.valueOf(text.trim());
			} else if (cls == Long.class || cls == long.class) {
				return Long.valueOf(text.trim());
			} else if (cls == Boolean.class || cls == boolean.class) {
				return Boolean.valueOf(text.trim());
			} else if (cls == Float.class || cls == float.class) {
				return Float.valueOf(text.trim());
			} else if (cls == Double.class || cls == double.class) {
				return Double.valueOf(text.trim());
			} else if (cls.isEnum()) {
				return Enum.valueOf((Class<Enum>) cls, text.trim());
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return null;
	}

	/**
	 * Text of a value for menus and logs; arrays list their elements.
	 */
	public static String toString(Object value) {
		if (value == null) {
			return "null";
		}
		if (value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object[] items = new Object[n];
			for (int i = 0; i < n; i++) {
				items[i] = Array.get(value, i);
			}
			return Arrays.toString(items);
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return toString(mValue);
	}
}
