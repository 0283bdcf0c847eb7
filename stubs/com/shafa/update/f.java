package com.shafa.update;

/*
 * Stand-in for the Shafa market update SDK (com.shafa.update, names as the SDK ships them), which
 * no registry serves: the listener of an update check.
 */
public interface f {

	void a(e.a_2 result, j info);
}
