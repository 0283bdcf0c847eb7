package com.belnovio.dataplugin;

import java.util.Map;

public interface DataHandler {
	public Object invoke(Object[] params);

	/**
	 * Called through callMethodWithMap; a handler that takes no map calls answers null.
	 */
	public default Object handleStatus(Map data) {
		return null;
	}
}
