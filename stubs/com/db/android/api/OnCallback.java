/*
 * Stand-in for the callback interface of the external ad SDK's splash-ad entry
 * (com.db.android.api.OnCallback); the SDK's splash-ad part is not in this program. Only the
 * members the data plug-in implements are here.
 */
package com.db.android.api;

public interface OnCallback {
	public void OnOpen();

	public void OnClose();

	public void OnError();
}
