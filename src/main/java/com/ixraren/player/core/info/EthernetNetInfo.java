package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpper;

/**
 * An Ethernet variant of NetBaseInfo that adds no keys, so its properties are the inherited
 * network keys. It supplies its own CREATOR so that a parcel rebuilds an EthernetNetInfo rather
 * than the base type.
 */
public class EthernetNetInfo extends NetBaseInfo {
    
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    public EthernetNetInfo() {
    }
    
    public EthernetNetInfo(EthernetNetInfo o) {
        super(o);
    }
    
    public EthernetNetInfo(Parcel p) {
        // Calls readFromParcel directly after the implicit NetBaseInfo() constructor rather than
        // going through NetBaseInfo(Parcel).
        readFromParcel(p);
    }
    
    public static final Parcelable.Creator<EthernetNetInfo> CREATOR =
            new Parcelable.Creator<EthernetNetInfo>() {
                @Override
                public EthernetNetInfo createFromParcel(Parcel in) {
                    return new EthernetNetInfo(in);
                }

        @Override
        public EthernetNetInfo[] newArray(int size) {
            return new EthernetNetInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

    
}
