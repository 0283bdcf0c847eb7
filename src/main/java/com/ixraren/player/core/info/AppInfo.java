/*
 * Holds an application's description as a PropertySet of String keys. An instance can be built
 * empty, copied from another AppInfo, or read back from a Parcel, and dump lists its properties.
 */
package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

public class AppInfo extends PropertySet {
    public AppInfo() {
    }
    
    public AppInfo(AppInfo o) {
        // Hands o to PropertySet's copying constructor.
        super(o);
    }
    
    public AppInfo(Parcel p) {
        // Used by CREATOR: fills a freshly built, empty set from the parcel's current read
        // position.
        readFromParcel(p);
    }
    
    /**
     * Each key is built from a name string, and all nine declare String as their value type.
     */
    public final static PropKey<String> PROP_APP_NAME = new PropKey<String>("APP名称");
    public final static PropKey<String> PROP_APP_PLT = new PropKey<String>("应用plt");
    public final static PropKey<String> PROP_APP_ID = new PropKey<String>("应用ID");
    public final static PropKey<String> PROP_APP_CHANNEL = new PropKey<String>("渠道号");
    public final static PropKey<String> PROP_APP_VERSION = new PropKey<String>("APP版本号");
    public final static PropKey<String> PROP_SW_TYPE = new PropKey<String>("客户端类别");
    public final static PropKey<String> PROP_APP_TEC = new PropKey<String>("联运平台");
    public final static PropKey<String> PROP_CONTROL_MODE = new PropKey<String>("控制模式");
    public final static PropKey<String> PROP_APP_CATEGORY = new PropKey<String>("应用分类");
    
    @Override
    public String toString() {
        // Reports only the simple class name, AppInfo, and none of the property values; dump shows
        // those.
        return getClass().getSimpleName();
    }
    
    /**
     * Android finds this static CREATOR by name to rebuild AppInfo objects from a Parcel; newArray
     * returns arrays filled with nulls.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR =
            new Parcelable.Creator<AppInfo>() {
                @Override
                public AppInfo createFromParcel(Parcel in) {
                    return new AppInfo(in);
                }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        dumpProperties(dumpper);
    }

    
}
