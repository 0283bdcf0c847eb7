package com.ixraren.player;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputEvent;

import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PropValue;

/**
 * Binder interface of the wallpaper player service (WallpaperPlayerManagerService): tasks are
 * played and removed, input and layout are handed on, histories and configs read and written.
 * Same wire style as ITaskPlayer.
 */
public interface IWallpaperPlayerManager extends IInterface {
	public static abstract class Stub extends Binder implements IWallpaperPlayerManager {
		static final int TRANSACTION_play = 0x1;
		static final int TRANSACTION_remove = 0x2;
		static final int TRANSACTION_dispatchInputEvent = 0x3;
		static final int TRANSACTION_layout = 0x4;
		static final int TRANSACTION_getHistories = 0x5;
		static final int TRANSACTION_removeHistories = 0x6;
		static final int TRANSACTION_setConfig = 0x7;
		static final int TRANSACTION_getConfig = 0x8;
		static final int TRANSACTION_getStaticInfo = 0x9;

		private static final String DESCRIPTOR = "com.ixraren.player.IWallpaperPlayerManager";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IWallpaperPlayerManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IWallpaperPlayerManager ? (IWallpaperPlayerManager) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_play || code > TRANSACTION_getStaticInfo) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_play: {
				ITaskPlayer ret = play(IPlayTask.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
				break;
			}
			case TRANSACTION_remove: {
				boolean ret = remove(IPlayTask.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				break;
			}
			case TRANSACTION_dispatchInputEvent: {
				InputEvent event = 0 != data.readInt() ? InputEvent.CREATOR.createFromParcel(data) : null;
				boolean ret = dispatchInputEvent(event);
				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				break;
			}
			case TRANSACTION_layout: {
				int state = data.readInt();
				Rect rect = 0 != data.readInt() ? Rect.CREATOR.createFromParcel(data) : null;
				boolean ret = layout(state, rect);
				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				break;
			}
			case TRANSACTION_getHistories: {
				PlayHistory[] ret = getHistories(data.readString(), data.readLong(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeTypedArray(ret, 0);
				break;
			}
			case TRANSACTION_removeHistories: {
				int ret = removeHistories(data.readString(), data.readLong());
				reply.writeNoException();
				reply.writeInt(ret);
				break;
			}
			case TRANSACTION_setConfig: {
				String key = data.readString();
				PropValue value = 0 != data.readInt() ? PropValue.CREATOR.createFromParcel(data) : null;
				boolean ret = setConfig(key, value, 0 != data.readInt());
				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				break;
			}
			case TRANSACTION_getConfig:
			case TRANSACTION_getStaticInfo: {
				String key = data.readString();
				PropValue ret = code == TRANSACTION_getConfig ? getConfig(key, 0 != data.readInt()) : getStaticInfo(key);
				reply.writeNoException();
				IPlayTask.Stub.writeNullable(reply, ret);
				break;
			}
			}
			return true;
		}

		private static class Proxy implements IWallpaperPlayerManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public ITaskPlayer play(IPlayTask task) throws RemoteException {
				Parcel data = start();
				data.writeStrongBinder(task != null ? task.asBinder() : null);
				Parcel reply = call(TRANSACTION_play, data);
				try {
					return ITaskPlayer.Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean remove(IPlayTask task) throws RemoteException {
				Parcel data = start();
				data.writeStrongBinder(task != null ? task.asBinder() : null);
				return callBoolean(TRANSACTION_remove, data);
			}

			@Override
			public boolean dispatchInputEvent(InputEvent event) throws RemoteException {
				Parcel data = start();
				IPlayTask.Stub.writeNullable(data, event);
				return callBoolean(TRANSACTION_dispatchInputEvent, data);
			}

			@Override
			public boolean layout(int state, Rect rect) throws RemoteException {
				Parcel data = start();
				data.writeInt(state);
				IPlayTask.Stub.writeNullable(data, rect);
				return callBoolean(TRANSACTION_layout, data);
			}

			@Override
			public PlayHistory[] getHistories(String url, long time, int start, int count) throws RemoteException {
				Parcel data = start();
				data.writeString(url);
				data.writeLong(time);
				data.writeInt(start);
				data.writeInt(count);
				Parcel reply = call(TRANSACTION_getHistories, data);
				try {
					return reply.createTypedArray(PlayHistory.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int removeHistories(String url, long time) throws RemoteException {
				Parcel data = start();
				data.writeString(url);
				data.writeLong(time);
				Parcel reply = call(TRANSACTION_removeHistories, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean setConfig(String key, PropValue value, boolean dflt) throws RemoteException {
				Parcel data = start();
				data.writeString(key);
				IPlayTask.Stub.writeNullable(data, value);
				data.writeInt(dflt ? 1 : 0);
				return callBoolean(TRANSACTION_setConfig, data);
			}

			private PropValue callValue(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return 0 != reply.readInt() ? PropValue.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public PropValue getConfig(String key, boolean dflt) throws RemoteException {
				Parcel data = start();
				data.writeString(key);
				data.writeInt(dflt ? 1 : 0);
				return callValue(TRANSACTION_getConfig, data);
			}

			@Override
			public PropValue getStaticInfo(String key) throws RemoteException {
				Parcel data = start();
				data.writeString(key);
				return callValue(TRANSACTION_getStaticInfo, data);
			}
		}
	}

	public ITaskPlayer play(IPlayTask task) throws RemoteException;

	public boolean remove(IPlayTask task) throws RemoteException;

	public boolean dispatchInputEvent(InputEvent event) throws RemoteException;

	public boolean layout(int state, Rect rect) throws RemoteException;

	public PlayHistory[] getHistories(String url, long time, int start, int count) throws RemoteException;

	public int removeHistories(String url, long time) throws RemoteException;

	public boolean setConfig(String key, PropValue value, boolean dflt) throws RemoteException;

	public PropValue getConfig(String key, boolean dflt) throws RemoteException;

	public PropValue getStaticInfo(String key) throws RemoteException;
}
