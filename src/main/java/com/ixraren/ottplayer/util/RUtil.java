package com.ixraren.ottplayer.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Resources looked up by name in the app's package, for a player built into another app
 * (AppConfig.config.useReflectResource): ids, layouts, dimens, colors and styleables.
 */
public class RUtil {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static int get(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static int getId(String name) {
		return get(name, "id");
	}

	public static int getLayoutId(String name) {
		return get(name, "layout");
	}

	public static int getDimenId(String name) {
		return get(name, "dimen");
	}

	public static int getColorId(String name) {
		return get(name, "color");
	}

	private static Object getStyleableField(String name) {
		try {
			Class<?> cls = Class.forName(sContext.getPackageName() + ".R$styleable");
			Field f = cls.getField(name);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** The attribute index R.styleable.name, 0 when there is none. */
	public static int getStyleable(String name) {
		Object v = getStyleableField(name);
		return v instanceof Integer ? (Integer) v : 0;
	}

	/** The attribute set R.styleable.name, an empty set when there is none. */
	public static int[] getStyleableArray(String name) {
		Object v = getStyleableField(name);
		return v instanceof int[] ? (int[]) v : new int[0];
	}
}
