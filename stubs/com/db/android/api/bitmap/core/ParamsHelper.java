package com.db.android.api.bitmap.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's request parameter preparation: the parameters are sent as they are.
 */
public final class ParamsHelper {
	private ParamsHelper() {
	}

	public static Map<String, String> prepare(Map<String, String> params) {
		return new HashMap<String, String>(params);
	}
}
