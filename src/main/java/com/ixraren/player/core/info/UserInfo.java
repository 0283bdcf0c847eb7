/*
 * Declares typed property keys for a user's name, id, token and integer type on top of the
 * PropertySet container. It also supplies the Parcelable plumbing: CREATOR rebuilds a UserInfo
 * through the Parcel constructor, which starts empty and fills itself from the parcel.
 */
package com.ixraren.player.core.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;

public class UserInfo extends PropertySet {

    /**
     * String, 用户名称
     */
    public static final PropKey<String> PROP_USER_NAME = new PropKey<String>("用户名称");

    /**
     * String, 用户ID
     */
    public static final PropKey<String> PROP_USER_ID = new PropKey<String>("用户id");

    /**
     * String, 用户Token
     */
    public static final PropKey<String> PROP_USER_TOKEN = new PropKey<String>("用户token");

    /**
     * Integer, 用户类型
     */
    public static final PropKey<Integer> PROP_USER_TYPE = new PropKey<Integer>("用户类型");

    public UserInfo() {
    }

    public UserInfo(UserInfo other) {
        super(other);
    }

    /**
     * Starts with no properties, then takes every value from the inherited readFromParcel.
     */
    public UserInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android looks up this static CREATOR field by name when it unparcels a UserInfo.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Only the class name is returned, without any property values; dump is the way to see the
     * contents.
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
