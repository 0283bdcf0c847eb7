package com.ixraren.player.util.reflect;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Reflection helper around one object: reads fields and calls methods by name, including hidden
 * ones (null when a member can't be found or called). A wrapper passed as an argument to invoke or newInstance stands for its object, typed as
 * the wrapper's class, so an overload can be picked by a type other than the runtime class.
 */
public class ObjectWrapper<E> {
	final Class<?> mClass;
	final E mObject;

	public ObjectWrapper(E object) {
		this(object == null ? Object.class : object.getClass(), object);
	}

	private ObjectWrapper(Class<?> cls, E object) {
		mClass = cls;
		mObject = object;
	}

	/**
	 * Creates a new instance of cls with the given constructor arguments.
	 */
	@SuppressWarnings("unchecked")
	public ObjectWrapper(Class<E> cls, Object... args) {
		this(cls, new ClassWrapper<E>(cls).newInstance(args));
	}

	public static <T> ObjectWrapper<T> wrap(T object) {
		return new ObjectWrapper<T>(object);
	}

	public static ObjectWrapper<Object> wrap(Class<?> cls, Object object) {
		return new ObjectWrapper<Object>(cls, object);
	}

	public E getObject() {
		return mObject;
	}

	public Object get(String name) {
		try {
			Field f = ClassWrapper.findField(mClass, name);
			return f.get(mObject);
		} catch (Exception e) {
			Log.w("ObjectWrapper", "get " + name, e);
			return null;
		}
	}

	public Object invoke(String name, Object... args) {
		return ClassWrapper.invoke(mClass, mObject, name, args);
	}
}
