/*
 * Keeps an init flag and a map of supported SDK names, seeded with "quateVex" by the constructor.
 * hasMethod always returns false and callMethod always returns null, whatever the flag holds.
 */
package com.belnovio.android.adpartner;

import com.belnovio.android.plugin.IPartnerDelegate;

import java.util.HashMap;

public class AdPartnerDelegate implements IPartnerDelegate {
    private boolean _mInit = false;
    private HashMap<String, Boolean> _mSupportSDK = new HashMap<String, Boolean>();
    public AdPartnerDelegate() {
        addSupportSDK("quateVex");
    }

    public void addSupportSDK(String sdkName) {
        // Null or empty names are ignored, and a name already present keeps its existing entry.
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

    }

    public boolean isSupportSDK(String sdkName) {
        // Gives the stored flag only for a non-empty name found in the map, and false otherwise.
        return sdkName != null && sdkName.length() > 0
                && _mSupportSDK.containsKey(sdkName) ? _mSupportSDK
                .get(sdkName) : false;
    }

    public int getVersion() {
        return 201804200;
    }

    public boolean hasMethod(String methodName) {
        if (!_mInit)
            return false;
        if (methodName != null && methodName.length() > 0) {

        }
        return false;
    }

    public Object callMethod(String name, Object[] params) {
        if (!_mInit)
            return null;

        return null;
    }

}
