package com.letv.smartControl.ui;

/**
 * Stand-in for the Letv link-shell screen (com.letv.smartControl.ui, a native library that is not
 * part of this program): a url goes through the link shell unchanged.
 */
public class UpnpSearchActivity {
	private static UpnpSearchActivity instance = null;

	public static synchronized UpnpSearchActivity Instance() {
		if (instance == null) {
			instance = new UpnpSearchActivity();
		}
		return instance;
	}

	public String getURLFromLinkShell(String url) {
		return url;
	}
}
