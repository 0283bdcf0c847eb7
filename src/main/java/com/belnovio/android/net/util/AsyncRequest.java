/*
 * Callback pair through which a finished request reports its result or its failure.
 */
package com.belnovio.android.net.util;

public interface AsyncRequest{

	void RequestComplete(Object context, Object responseContent);
	
	void RequestError(Object context, int errorCode, String responseContent);
}
