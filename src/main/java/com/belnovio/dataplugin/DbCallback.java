/*
 * Forwards the OnCallback open, close and error events unchanged to the matching static DbHandler
 * methods.
 */
package com.belnovio.dataplugin;

import com.db.android.api.OnCallback;

public class DbCallback implements OnCallback {
	@Override
	public void OnClose() {
		DbHandler.onClose();
	}

	@Override
	public void OnError() {
		DbHandler.onError();
	}

	@Override
	public void OnOpen() {
		DbHandler.onOpen();
	}
}
