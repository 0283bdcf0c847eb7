package com.c.a.a;

/*
 * Stand-in for the YunOS cloud UUID SDK (com.c.a.a, names as the SDK ships them), which no registry
 * serves: the callback of an asynchronous UUID generation (status 0: done).
 */
public interface a_2 {

	void onCompleted(int status, float timeToGenerate);
}
