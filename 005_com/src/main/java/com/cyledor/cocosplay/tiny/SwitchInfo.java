package com.cyledor.cocosplay.tiny;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SwitchInfo implements Parcelable{
    private HashMap<String, SwitchInfo$SwitchValue> values = new HashMap<String,SwitchInfo$SwitchValue>();

    public HashMap<String,SwitchInfo$SwitchValue> getSwitches()
    {
        return values;
    }

    public void putSwitch(String key,SwitchInfo$SwitchValue value)
    {
        values.put(key,value);
    }

    public static final Creator CREATOR = new SwitchInfoCreator();

    SwitchInfo(Parcel parcel)
    {
        values= (HashMap<String,SwitchInfo$SwitchValue>)parcel.readValue(SwitchInfo.class.getClassLoader());
    }

    public SwitchInfo()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(values);
    }
}
