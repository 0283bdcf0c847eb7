package com.belnovio.android.partnersdk;

import com.belnovio.android.plugin.IPartnerDelegate;

import java.util.HashMap;

/**
 * Entry class of the partner plugin jar that PartnerPluginManager loads by name; it reports the
 * plugin version and the SDK names it supports ("pptv"). The partners themselves (PptvPartner,
 * YoukuPartner) are created by class name.
 */
public class PartnerPluginDelegate implements IPartnerDelegate {
	private boolean _mInit = false;
	private HashMap<String, Boolean> _mSupportSDK = new HashMap<String, Boolean>();

	public PartnerPluginDelegate() {
		addSupportSDK("pptv");
	}

	public void addSupportSDK(String sdkName) {
		if (sdkName != null && sdkName.length() > 0
				&& !_mSupportSDK.containsKey(sdkName)) {
			_mSupportSDK.put(sdkName, true);
		}
	}

	public void init() {
		_mInit = true;
	}

	public void unInit() {
		_mInit = false;
	}

	public void destory() {
		_mInit = false;
	}

	public boolean isSupportSDK(String sdkName) {
		return sdkName != null && sdkName.length() > 0
				&& _mSupportSDK.containsKey(sdkName) ? _mSupportSDK
				.get(sdkName) : false;
	}

	public int getVersion() {
		return 201804200;
	}

	/**
	 * The delegate itself offers no methods by name; partners are created as their own classes.
	 */
	public boolean hasMethod(String methodName) {
		return false;
	}

	public Object callMethod(String name, Object[] params) {
		return null;
	}
}
