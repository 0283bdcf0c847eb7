/*
 * Relays network-type changes from a broadcast receiver to an observable singleton. On each
 * broadcast, NetworkObserver reads the current type from NetworkUtil and hands it to
 * NetworkObservable. NetworkObservable notifies its registered observers with the new type only
 * when it differs from the stored one.
 */
package com.youku.player.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.NetworkUtil;

import java.util.Observable;

public class PlayerNetwork {
	public static class NetworkObserver extends BroadcastReceiver {
		@Override
		public void onReceive(Context cxt, Intent intent) {
			int result = NetworkUtil.getNetworkType(cxt);
			LG.d(PlayerNetwork.class.getSimpleName(), "NetworkObserver result : " + result);

			NetworkObservable.getInstance().setCurrentNettype(result);
		}
	}

	public static class NetworkObservable extends Observable {

		private static NetworkObservable mInstance;
		/**
		 * Holds -1 until a type is reported, so any other first value notifies observers.
		 */
		private int currentNettype = -1;

		private NetworkObservable() {
		}

		public static synchronized NetworkObservable getInstance() {
			if (mInstance == null) {
				mInstance = new NetworkObservable();
			}
			return mInstance;
		}

		public void setCurrentNettype(int type) {
			LG.d(PlayerNetwork.class.getSimpleName(), "setCurrentNettype : " + type);
			if (currentNettype != type) {
				currentNettype = type;
				// setChanged must come before notifyObservers, which does nothing otherwise; the
				// boxed type is passed to observers as the update argument.
				setChanged();
				notifyObservers(currentNettype);
			}
		}

		@Override
		protected void setChanged() {
			super.setChanged();
		}

		public int getCurrentNettype() {
			return currentNettype;
		}
	}

}
