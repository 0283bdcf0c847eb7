package com.cyledor.cocosplay.tiny;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SwitchInfo$SwitchValue implements Parcelable {
    public static final Creator CREATOR = new SwitchValueCreator();
    public Class[] paramTypes;
    public Object[] args;

    SwitchInfo$SwitchValue(Parcel parcel){
        paramTypes = (Class[])parcel.readSerializable();
        args = new Object[paramTypes.length];
        for(int i=0;i<paramTypes.length;i++){
            if (paramTypes[i].getSimpleName().equals(Bundle.class.getSimpleName())){
                args[i] = parcel.readBundle();
            } else {
                args[i] = parcel.readSerializable();
            }
        }
    }

    public SwitchInfo$SwitchValue(Class[] paramTypes,Object[] args) {
        this.paramTypes = paramTypes;
        this.args = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(paramTypes);
        for(int i=0;i<args.length;i++){
            Object object = args[i];
            if (object instanceof Bundle){
                dest.writeBundle((Bundle)object);
            } else {
                dest.writeSerializable((Serializable)object);
            }
        }
    }
}
