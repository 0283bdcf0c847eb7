package com.c.a.a.b;

/*
 * Stand-in for the YunOS cloud UUID SDK (com.c.a.a, names as the SDK ships them), which no registry
 * serves: its switch for the SDK's debug log.
 */
public class a_2 {

	public static boolean a = false;
}
