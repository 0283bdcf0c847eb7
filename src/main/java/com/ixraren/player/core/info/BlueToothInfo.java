package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

/**
 * Holds Bluetooth details as a PropertySet with one String key, using the same parcel, copy and
 * dump plumbing as the other info classes.
 */
public class BlueToothInfo extends PropertySet {
    
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    public BlueToothInfo() {
    }
    
    public BlueToothInfo(EthernetNetInfo o) {
        // Copies from an EthernetNetInfo through PropertySet's copying constructor.
        super(o);
    }
    
    public BlueToothInfo(Parcel p) {
        readFromParcel(p);
    }
    
    /**
     * The only key this class declares; its value type is String.
     */
    public final static PropKey<String> PROP_MAC = new PropKey<String>("蓝牙MAC");
    
    /**
     * For a parcel round trip, createFromParcel calls the Parcel constructor, which reads into an
     * empty instance.
     */
    public static final Parcelable.Creator<BlueToothInfo> CREATOR =
            new Parcelable.Creator<BlueToothInfo>() {
                @Override
                public BlueToothInfo createFromParcel(Parcel in) {
                    return new BlueToothInfo(in);
                }

        @Override
        public BlueToothInfo[] newArray(int size) {
            return new BlueToothInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

    
}
