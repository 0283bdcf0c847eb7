/*
 * Stand-in for the AIDL interface of the Duokan TV local logging service
 * (com.duokan.duokantv.aidl.ILocalService), which lives in another app and is not part of this
 * program. Only the members the data plug-in calls are here; asInterface hands back a service
 * only when the binder is a local one, since no remote proxy exists.
 */
package com.duokan.duokantv.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILocalService extends IInterface {

	public void logEventEx(int eventId, int arg1, int arg2, String packageName) throws RemoteException;

	public static abstract class Stub extends Binder implements ILocalService {
		private static final String DESCRIPTOR = "com.duokan.duokantv.aidl.ILocalService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILocalService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILocalService)
				return (ILocalService) local;
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
