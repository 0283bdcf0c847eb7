package com.ixraren.wallpaperplayer;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;

/**
 * The wallpaper service interface the system's wallpaper manager calls on a live wallpaper: attach
 * hands the service a connection and the window token its engine draws on. Same descriptor and
 * wire form as the platform's; the padding is written only by platforms that have it.
 */
public interface IWallpaperService extends IInterface {

    public void attach(IWallpaperConnection conn, IBinder windowToken, int windowType,
            boolean isPreview, int reqWidth, int reqHeight) throws RemoteException;

    public void attach(IWallpaperConnection conn, IBinder windowToken, int windowType,
            boolean isPreview, int reqWidth, int reqHeight, Rect padding) throws RemoteException;

    public static abstract class Stub extends Binder implements IWallpaperService {

        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION;

        private static final String DESCRIPTOR = "android.service.wallpaper.IWallpaperService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_attach) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            IWallpaperConnection conn = IWallpaperConnection.Stub.asInterface(data.readStrongBinder());
            IBinder windowToken = data.readStrongBinder();
            int windowType = data.readInt();
            boolean isPreview = 0 != data.readInt();
            int reqWidth = data.readInt();
            int reqHeight = data.readInt();
            if (data.dataAvail() > 0) {
                Rect padding = 0 != data.readInt() ? Rect.CREATOR.createFromParcel(data) : null;
                attach(conn, windowToken, windowType, isPreview, reqWidth, reqHeight, padding);
            } else {
                attach(conn, windowToken, windowType, isPreview, reqWidth, reqHeight);
            }
            return true;
        }
    }
}
