/*
 * Process-wide registry of shared network devices, created lazily as a singleton with
 * double-checked locking. addManager copies a registered operator's current devices in, while
 * addDevice and removeDevice change the list and then post a callback to the main looper, which
 * reaches the one weakly held listener if it is still reachable. RefreshAll empties the list and
 * asks each registered operator to refresh, without any removal callbacks.
 */
package com.belnovio.android.net.share;

import android.os.Handler;
import android.os.Looper;

import com.belnovio.android.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetShareDeviceProxy {
	private static NetShareDeviceProxy sInstance;

	public static NetShareDeviceProxy getInstance() {
		if (sInstance == null) {
			synchronized (NetShareDeviceProxy.class) {
				if (sInstance == null) {
					sInstance = new NetShareDeviceProxy();
				}
			}
		}
		return sInstance;
	}

	private Handler mhandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so iteration here and by callers of getShareDeviceList works on a snapshot
	 * and does not fail when the list changes meanwhile.
	 */
	private List<NetShareDevice> mDeviceList = new CopyOnWriteArrayList<NetShareDevice>();
	private List<NetShareDeviceOperator> mMangerList = new ArrayList<NetShareDeviceOperator>();

	private NetShareDeviceProxy() {
	}

	public void addManager(NetShareDeviceOperator manger) {
		// contains uses equals, so the same operator is registered once, but its devices go in
		// without the equalTo duplicate check that addDevice applies.
		if (!mMangerList.contains(manger)) {
			mDeviceList.addAll(manger.getShareDevice());
			mMangerList.add(manger);
		}
	}

	private WeakReference<OnNetShareDeviceChangeListener> mNetShareDeviceChangeListener;

	public void setOnNetShareDeviceChangeListener(
			OnNetShareDeviceChangeListener listener) {
		mNetShareDeviceChangeListener = new WeakReference<NetShareDeviceProxy.OnNetShareDeviceChangeListener>(
				listener);
	}

	public List<NetShareDevice> getShareDeviceList() {
		return mDeviceList;
	}

	public void addDevice(final NetShareDevice device) {
		Utility.LogD("UpnpTrace", "add NetShareDevice " + device.getTitle());
		synchronized (mDeviceList) {
			// Example: a second MediaServer with an existing UDN matches by equalTo and is dropped
			// with no callback.
			for (NetShareDevice existDevice : mDeviceList) {
				if (existDevice.equalTo(device))
					return;
			}
			mDeviceList.add(device);
		}
		// Posted after the list changes, so the listener runs on the main thread and finds the
		// device already in the list.
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				if (mNetShareDeviceChangeListener != null) {
					OnNetShareDeviceChangeListener listener = mNetShareDeviceChangeListener
							.get();
					if (listener != null) {
						listener.onAddDevice(device);
					}
				}
			}
		});
	}

	public void removeDevice(final NetShareDevice device) {
		// Removal uses equals, not equalTo, and the callback is posted even when nothing was
		// removed.
		mDeviceList.remove(device);
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				if (mNetShareDeviceChangeListener != null) {
					OnNetShareDeviceChangeListener listener = mNetShareDeviceChangeListener
							.get();
					if (listener != null) {
						listener.onRemoveDevice(device);
					}
				}
			}
		});
	}

	public void clearAll() {
		// Unlike removeDevice, no listener is notified.
		mDeviceList.clear();
	}

	public void RefreshAll() {
		mDeviceList.clear();
		for (NetShareDeviceOperator netShareDeviceOperator : mMangerList) {
			netShareDeviceOperator.refreshShareDevice();
		}
	}

	public interface OnNetShareDeviceChangeListener {
		void onAddDevice(NetShareDevice device);

		void onDeviceChanged(NetShareDevice device);

		void onRemoveDevice(NetShareDevice device);
	}

	public interface NetShareDeviceOperator {
		int getManagerType();

		List<NetShareDevice> getShareDevice();

		void refreshShareDevice();
	}
}
