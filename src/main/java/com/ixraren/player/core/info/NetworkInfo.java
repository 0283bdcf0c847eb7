package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

/**
 * Records which network type is in use as a single String property, with the usual copy, parcel
 * and dump support.
 */
public class NetworkInfo extends PropertySet {
    public NetworkInfo() {
    }
    
    public NetworkInfo(NetBaseInfo o) {
        // Copies from a NetBaseInfo through PropertySet's copying constructor.
        super(o);
    }
    
    public NetworkInfo(Parcel p) {
        readFromParcel(p);
    }
    
    /**
     * The only key this class declares; its value type is String.
     */
    public final static PropKey<String> PROP_NET_CURRENT = new PropKey<String>("当前使用的网络类型");

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    /**
     * The creator reads a new NetworkInfo through the Parcel constructor; newArray returns arrays
     * of nulls.
     */
    public static final Parcelable.Creator<NetworkInfo> CREATOR =
            new Parcelable.Creator<NetworkInfo>() {
                @Override
                public NetworkInfo createFromParcel(Parcel in) {
                    return new NetworkInfo(in);
                }

        @Override
        public NetworkInfo[] newArray(int size) {
            return new NetworkInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

    
}
