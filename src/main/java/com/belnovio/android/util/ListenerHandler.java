/*
 * Handler subclass that holds a Listener reference and a pending Runnable.
 */
package com.belnovio.android.util;

import android.os.Handler;

public class ListenerHandler extends Handler
{
	public static interface Listener
	{
		
	}
	
	private Listener listener = null;
	
	private Runnable pendingTask = null;
}
