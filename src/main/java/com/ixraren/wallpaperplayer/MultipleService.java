package com.ixraren.wallpaperplayer;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One binder that answers several interfaces: each binder added is reached under its own interface
 * descriptor, in the same process (queryLocalInterface) and from another one (onTransact).
 */
public class MultipleService extends Binder {

    private final Map<String, Binder> mServices = new LinkedHashMap<String, Binder>();

    public void addService(Binder service) {
        mServices.put(service.getInterfaceDescriptor(), service);
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        Binder service = mServices.get(descriptor);
        return service != null ? service.queryLocalInterface(descriptor) : null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        for (Map.Entry<String, Binder> entry : mServices.entrySet()) {
            data.setDataPosition(0);
            try {
                data.enforceInterface(entry.getKey());
            } catch (SecurityException e) {
                continue;
            }
            data.setDataPosition(0);
            return entry.getValue().transact(code, data, reply, flags);
        }
        data.setDataPosition(0);
        return super.onTransact(code, data, reply, flags);
    }
}
