/*
 * Network info for a Wi-Fi connection that adds one key, the router serial number declared as a
 * PropMutableKey, to what NetBaseInfo holds. CREATOR and the Parcel constructor let it travel
 * through a Parcel.
 */
package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.debug.Dumpper;

public class WifiNetInfo extends NetBaseInfo {
    /**
     * String,SN码
     */
    public static final PropMutableKey<String> PROP_SN = new PropMutableKey<String>("SN码,路由序列号");

    public WifiNetInfo() {
    }

    public WifiNetInfo(WifiNetInfo other) {
        super(other);
    }

    public WifiNetInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<WifiNetInfo> CREATOR = new Parcelable.Creator<WifiNetInfo>() {
        @Override
        public WifiNetInfo createFromParcel(Parcel in) {
            return new WifiNetInfo(in);
        }

        @Override
        public WifiNetInfo[] newArray(int size) {
            return new WifiNetInfo[size];
        }
    };

    /**
     * Only the class name is returned; property values appear through dump.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

}
