package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

/**
 * Holds common network details (name, DNS, MAC, IP, mask and gateway) as a PropertySet. Its keys
 * are PropMutableKey, where the other info classes use PropKey. Subclasses such as EthernetNetInfo
 * inherit these keys and add their own CREATOR.
 */
public class NetBaseInfo extends PropertySet {
    public NetBaseInfo() {
    }
    
    public NetBaseInfo(NetBaseInfo o) {
        super(o);
    }
    
    public NetBaseInfo(Parcel p) {
        readFromParcel(p);
    }
    
    /**
     * All six keys declare String values. Because they are static on this class, every subclass
     * shares the same key objects.
     */
    public final static PropMutableKey<String> PROP_NAME = new PropMutableKey<String>("网络名");
    public final static PropMutableKey<String> PROP_DNS = new PropMutableKey<String>("DNS");
    public final static PropMutableKey<String> PROP_MAC = new PropMutableKey<String>("MAC地址");
    public final static PropMutableKey<String> PROP_IP = new PropMutableKey<String>("IP地址");
    public final static PropMutableKey<String> PROP_MASK = new PropMutableKey<String>("子网掩码");
    public final static PropMutableKey<String> PROP_GATEWAY = new PropMutableKey<String>("网关");
    
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    /**
     * Always builds a plain NetBaseInfo, so data read through this creator comes back as the base
     * type even if a subclass wrote it.
     */
    public static final Parcelable.Creator<NetBaseInfo> CREATOR =
            new Parcelable.Creator<NetBaseInfo>() {
                @Override
                public NetBaseInfo createFromParcel(Parcel in) {
                    return new NetBaseInfo(in);
                }

        @Override
        public NetBaseInfo[] newArray(int size) {
            return new NetBaseInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

    
}
