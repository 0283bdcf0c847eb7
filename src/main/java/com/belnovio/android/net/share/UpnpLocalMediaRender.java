/*
 * Holds no state or behavior beyond a no-argument constructor.
 */
package com.belnovio.android.net.share;

public class UpnpLocalMediaRender {

	public UpnpLocalMediaRender() {

	}

}
