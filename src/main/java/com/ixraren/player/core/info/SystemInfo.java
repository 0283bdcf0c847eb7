package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

/**
 * Describes the device and its build as a PropertySet. It declares a long set of static keys,
 * mostly String with a few Integer, covering build identifiers, product and CPU details, locale,
 * screen size, build date and serial number. Instances are filled through the inherited property
 * calls, sent between processes as a Parcel via CREATOR, and listed with dump.
 */
public class SystemInfo extends PropertySet {
    public SystemInfo() {
    }

    public SystemInfo(SystemInfo o) {
        // Hands o to PropertySet's copying constructor.
        super(o);
    }

    public SystemInfo(Parcel p) {
        // Used by CREATOR: reads into an empty instance from the parcel's current position.
        readFromParcel(p);
    }
    
    /**
     * Each key's type parameter declares the value type stored under it, and most build and
     * product keys here are String.
     */
    public final static PropKey<String> PROP_BUILD_DISPLAY_ID = new PropKey<String>("rom display id");
    /**
     * Integer-valued, unlike the neighbouring build keys.
     */
    public final static PropKey<Integer> PROP_BUILD_VERSION_SDK = new PropKey<Integer>("androidSDK版本号");
    public final static PropKey<String> PROP_BUILD_HOST = new PropKey<String>("设备主机地址");
    public final static PropKey<String> PROP_BUILD_ID = new PropKey<String>("版本ID");
    public final static PropKey<String> PROP_BUILD_TAGS = new PropKey<String>("设备标签");
    /**
     * These three keys pass PropKey a second string besides the name; what PropKey does with it is
     * defined there.
     */
    public final static PropKey<String> PROP_BUILD_TYPE = new PropKey<String>("rom编译方式", "user,user-debug...");
    public final static PropKey<String> PROP_BUILD_USER = new PropKey<String>("rom编译人","jenkins");
    public final static PropKey<String> PROP_BUILD_VERSION_CODENAME = new PropKey<String>("版本代号", "REL");
    public final static PropKey<String> PROP_BUILD_VERSION_RELEASE = new PropKey<String>("Android版本");
    public final static PropKey<String> PROP_PHONE = new PropKey<String>("客服电话");
    public final static PropKey<String> PROP_PRODUCT_BOARD = new PropKey<String>("采用的处理器");
    public final static PropKey<String> PROP_PRODUCT_BRAND = new PropKey<String>("品牌");
    public final static PropKey<String> PROP_PRODUCT_CHANNEL = new PropKey<String>("ROM渠道号");
    public final static PropKey<String> PROP_PRODUCT_CPU_ABI = new PropKey<String>("CPU版本");
    public final static PropKey<String> PROP_PRODUCT_CPU_ABI2 = new PropKey<String>("CPU品牌");
    public final static PropKey<String> PROP_PRODUCT_CPU_MANUFACTURER = new PropKey<String>("制造商");
    public final static PropKey<String> PROP_PRODUCT_DEVICE = new PropKey<String>("硬件设备");
    public final static PropKey<String> PROP_PRODUCT_LOCALE_LANGUAGE = new PropKey<String>("设备默认语言");
    public final static PropKey<String> PROP_PRODUCT_LOCALE_REGION = new PropKey<String>("设备地区语言");
    public final static PropKey<String> PROP_PRODUCT_MARKET = new PropKey<String>("市场？");
    public final static PropKey<String> PROP_PRODUCT_MODEL = new PropKey<String>("设备名称,内部");
    public final static PropKey<String> PROP_PRODUCT_NAME = new PropKey<String>("设备名称,正式");
    public final static PropKey<String> PROP_PRODUCT_VERSION = new PropKey<String>("rom版本号");

    /**
     * Declared Integer, so values under these two keys are numbers rather than text.
     */
    public final static PropKey<Integer> PROP_BUILD_VERSION_INCREMENTAL = new PropKey<Integer>("版本增量");
    public final static PropKey<Integer> PROP_PRODUCT_SCREEN_SIZE = new PropKey<Integer>("屏幕尺寸");

    /**
     * The build date and serial number are kept as String values.
     */
    public final static PropKey<String> PROP_BUILD_DATE = new PropKey<String>("编译时间");
    public final static PropKey<String> PROP_SERIAL_NO = new PropKey<String>("序列号");


    @Override
    public String toString() {
        // Reports only the simple class name, SystemInfo, without any property values.
        return getClass().getSimpleName();
    }

    /**
     * Android finds this static CREATOR by name to rebuild SystemInfo objects from a Parcel;
     * newArray returns arrays filled with nulls.
     */
    public static final Parcelable.Creator<SystemInfo> CREATOR =
            new Parcelable.Creator<SystemInfo>() {
                @Override
                public SystemInfo createFromParcel(Parcel in) {
                    return new SystemInfo(in);
                }

        @Override
        public SystemInfo[] newArray(int size) {
            return new SystemInfo[size];
        }
    };

    @Override
    public void dump(Dumpper dumpper) {
        // Delegates to the inherited property listing, so every key set on this instance is
        // dumped.
        dumpProperties(dumpper);
    }


}
