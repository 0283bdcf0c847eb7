package com.ut.mini;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: builders of a
 * hit, the key/value map a tracker sends.
 */

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

	public static class UTHitBuilder {

		private final Map<String, String> mProperties = new HashMap<String, String>();

		public UTHitBuilder setProperty(String key, String value) {
			if (key != null) {
				mProperties.put(key, value);
			}
			return this;
		}

		public UTHitBuilder setProperties(Map<String, String> properties) {
			if (properties != null) {
				for (Map.Entry<String, String> entry : properties.entrySet()) {
					setProperty(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mProperties);
		}
	}

	public static class UTCustomHitBuilder extends UTHitBuilder {

		public UTCustomHitBuilder(String eventLabel) {
			setProperty("_field_arg1", eventLabel);
		}
	}
}
