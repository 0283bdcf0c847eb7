/*
 * Parcelable map from a switch key to the parameter types and arguments of a recorded setter call.
 * It lets CocosPlayTiny send switch settings inside an Intent and lets CocosPlayTinyLoadActivity
 * rebuild and invoke them. The whole map is written as one value, and each SwitchValue writes its
 * types and then its arguments.
 */
package com.cyledor.cocosplay.tiny;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class SwitchInfo implements Parcelable{
    private HashMap<String, SwitchValue> values = new HashMap<String,SwitchValue>();

    public HashMap<String,SwitchValue> getSwitches()
    {
        return values;
    }

    public void putSwitch(String key,SwitchValue value)
    {
        // A second call with the same key replaces the earlier value.
        values.put(key,value);
    }

    public static final Creator CREATOR = new SwitchInfoCreator();

    SwitchInfo(Parcel parcel)
    {
        // The map is read back with the class loader that loaded SwitchInfo, which must also be
        // able to resolve the nested SwitchValue entries.
        values= (HashMap<String,SwitchValue>)parcel.readValue(SwitchInfo.class.getClassLoader());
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

    public static class SwitchValue implements Parcelable {
        public static final Creator CREATOR = new SwitchValueCreator();
        public Class[] paramTypes;
        public Object[] args;

        SwitchValue(Parcel parcel){
            // Reads in the same order that writeToParcel writes: the type array first, then one
            // argument per type. An argument is read as a Bundle when its type's simple name is
            // Bundle, otherwise as a Serializable; for {boolean, String, Bundle} that gives
            // readSerializable, readSerializable, readBundle.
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

        public SwitchValue(Class[] paramTypes,Object[] args) {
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
                // Chooses the encoding by runtime type. Every argument that is not a Bundle is
                // cast to Serializable, which boxed Boolean and String values satisfy.
                if (object instanceof Bundle){
                    dest.writeBundle((Bundle)object);
                } else {
                    dest.writeSerializable((Serializable)object);
                }
            }
        }
    }
}
