/*
 * A small PropertySet subclass with a string key and an integer key, defaults set for every
 * instance, and a Parcelable creator that reads a new instance from a Parcel.
 */
package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class Test extends PropertySet {

    public static PropKey<String> PROP_NAME = new PropKey<String>("Name");
    public static PropKey<Integer> PROP_ID = new PropKey<Integer>("Id");

    /**
     * Static list of this class's keys, filled once in declaration order.
     */
    private static List<PropKey<?>> sKeys = new ArrayList<PropKey<?>>();

    static {
        sKeys.add(PROP_NAME);
        sKeys.add(PROP_ID);
    }

    {
        // The instance initializer runs before the constructor body. Each Test, including one
        // built by createFromParcel, therefore starts with an empty name and id 0 before
        // readFromParcel runs.
        setProp(PROP_NAME, "");
        setProp(PROP_ID, 0);

        getProp(new PropKey<String>("Name"));
    }

    Test() {

    }
    
    public static final Parcelable.Creator<Test> CREATOR = new Parcelable.Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel source) {
            Test p = new Test();
            p.readFromParcel(source);
            return p;
        }

        @Override
        public Test[] newArray(int size) {
            return null;
        }
    };
}
