package com.letv.pp.service;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the binder interface of the Letv CDE service (com.letv.pp.service, not part of
 * this program).
 */
public interface LetvServerAIDL extends IInterface {
	void stopPlay();

	abstract class Stub {
		/** The service behind a binder; null, as the service is not here. */
		public static LetvServerAIDL asInterface(IBinder binder) {
			return null;
		}
	}
}
