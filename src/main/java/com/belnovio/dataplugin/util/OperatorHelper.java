package com.belnovio.dataplugin.util;

import android.os.Build;

import com.belnovio.android.util.Utility;

/**
 * Device facts for routing Mi TV content: system properties and the licensed content operator of a
 * Mi TV or box.
 */
public final class OperatorHelper {
	public static final int OPERATOR_ICNTV = 0;
	public static final int OPERATOR_GITV = 1;

	/**
	 * Value of an Android system property, "" when it cannot be read.
	 */
	public static String getSystemProperty(String key) {
		return Utility.getProperty(key);
	}

	/**
	 * Only meaningful on a Mi TV or box: the ICNTV builds carry the operator in the model name
	 * (for example mibox_icntv), every other Mi build is a GITV one.
	 */
	public static int getOperatorId() {
		String model = Build.MODEL;
		if (model != null && model.toLowerCase().contains("icntv"))
			return OPERATOR_ICNTV;
		return OPERATOR_GITV;
	}
}
