package com.ixraren.player.util.reflect;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helper around one class: static fields and methods and constructors by name and
 * arguments, hidden ones included. A member that can't be found or called gives null (logged).
 */
public class ClassWrapper<E> {
	private static final String TAG = "ClassWrapper";
	final Class<E> mClass;

	public ClassWrapper(Class<E> cls) {
		mClass = cls;
	}

	@SuppressWarnings("unchecked")
	public ClassWrapper(String className) {
		try {
			mClass = (Class<E>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> ClassWrapper<T> wrap(Class<T> cls) {
		return new ClassWrapper<T>(cls);
	}

	public static ClassWrapper<Object> wrap(String className) {
		return new ClassWrapper<Object>(className);
	}

	public Object get(String name) {
		try {
			return findField(mClass, name).get(null);
		} catch (Exception e) {
			Log.w(TAG, "get " + name, e);
			return null;
		}
	}

	public Object invoke(String name, Object... args) {
		return invoke(mClass, null, name, args);
	}

	public E newInstance(Object... args) {
		Object[] values = values(args);
		for (Constructor<?> c : mClass.getDeclaredConstructors()) {
			if (matches(c.getParameterTypes(), args)) {
				try {
					c.setAccessible(true);
					return mClass.cast(c.newInstance(values));
				} catch (Exception e) {
					Log.w(TAG, "newInstance " + mClass.getName(), e);
					return null;
				}
			}
		}
		Log.w(TAG, "no constructor of " + mClass.getName() + " for the arguments");
		return null;
	}

	static Field findField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + cls.getName());
	}

	static Object invoke(Class<?> cls, Object target, String name, Object[] args) {
		Object[] values = values(args);
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers()))
						&& matches(m.getParameterTypes(), args)) {
					try {
						m.setAccessible(true);
						return m.invoke(target, values);
					} catch (Exception e) {
						Log.w(TAG, "invoke " + name, e);
						return null;
					}
				}
			}
		}
		Log.w(TAG, "no method " + name + " in " + cls.getName() + " for the arguments");
		return null;
	}

	private static Object[] values(Object[] args) {
		Object[] values = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = args[i] instanceof ObjectWrapper ? ((ObjectWrapper<?>) args[i]).mObject : args[i];
		}
		return values;
	}

	private static boolean matches(Class<?>[] types, Object[] args) {
		int n = args == null ? 0 : args.length;
		if (types.length != n) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			Object a = args[i];
			Class<?> t = box(types[i]);
			if (a instanceof ObjectWrapper) {
				if (!t.isAssignableFrom(((ObjectWrapper<?>) a).mClass)) {
					return false;
				}
			} else if (a == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!t.isInstance(a)) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive()) return t;
		if (t == int.class) return Integer.class;
		if (t == long.class) return Long.class;
		if (t == boolean.class) return Boolean.class;
		if (t == float.class) return Float.class;
		if (t == double.class) return Double.class;
		if (t == short.class) return Short.class;
		if (t == byte.class) return Byte.class;
		return Character.class;
	}
}
