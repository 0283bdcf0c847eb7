/*
 * A PropertySet that adds one key, CANCEL_CHECK, holding a PendingIntent, and otherwise keeps
 * PropertySet's parceling through a CREATOR that rebuilds instances from a Parcel.
 */
package com.ixraren.player.core;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class PlayAdSpots extends PropertySet {

    /**
     * Pins the serialized class version so stored or sent forms stay readable while the class is
     * unchanged.
     */
    private static final long serialVersionUID = -370004061720351487L;

    public static final PropKey<PendingIntent> PROP_CANCEL_CHECK = new PropKey<PendingIntent>("CANCEL_CHECK");


    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public static final Parcelable.Creator<PlayAdSpots> CREATOR = new Creator<PlayAdSpots>() {

        @Override
        public PlayAdSpots createFromParcel(Parcel in) {
            PlayAdSpots element = new PlayAdSpots(in);

            return element;
        }

        @Override
        public PlayAdSpots[] newArray(int size) {
            return new PlayAdSpots[size];
        }
    };

    public PlayAdSpots() {
        super();
    }

    /**
     * Only CREATOR uses this; all state comes from PropertySet's readFromParcel.
     */
    private PlayAdSpots(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public synchronized String toString() {
        return "PlayAdSports";
    }
}
