package com.ixraren.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;

/**
 * Binder interface of one play task, called by the player side (TaskPlayer) to fetch the package
 * and programs of the task's provider and to report status back; same wire style as ITaskPlayer.
 */
public interface IPlayTask extends IInterface {
	public static abstract class Stub extends Binder implements IPlayTask {
		static final int TRANSACTION_getUrl = 0x1;
		static final int TRANSACTION_getBasePackage = 0x2;
		static final int TRANSACTION_getPackage = 0x3;
		static final int TRANSACTION_getProgram = 0x4;
		static final int TRANSACTION_cancel = 0x5;
		static final int TRANSACTION_onStatusChange = 0x6;
		static final int TRANSACTION_getDataStatus = 0x7;

		private static final String DESCRIPTOR = "com.ixraren.player.IPlayTask";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IPlayTask asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IPlayTask ? (IPlayTask) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getUrl: {
				data.enforceInterface(DESCRIPTOR);
				String ret = getUrl();
				reply.writeNoException();
				reply.writeString(ret);
				return true;
			}
			case TRANSACTION_getBasePackage:
			case TRANSACTION_getPackage: {
				data.enforceInterface(DESCRIPTOR);
				PlayPackage ret = code == TRANSACTION_getPackage ? getPackage() : getBasePackage();
				reply.writeNoException();
				writeNullable(reply, ret);
				return true;
			}
			case TRANSACTION_getProgram: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				PlayInfo info = 0 != data.readInt() ? PlayInfo.CREATOR.createFromParcel(data) : null;
				PlayProgram ret = getProgram(index, info);
				reply.writeNoException();
				writeNullable(reply, ret);
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				boolean ret = cancel(data.readInt());
				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				return true;
			}
			case TRANSACTION_onStatusChange: {
				data.enforceInterface(DESCRIPTOR);
				PlayStatus status = 0 != data.readInt() ? PlayStatus.CREATOR.createFromParcel(data) : null;
				onStatusChange(status);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getDataStatus: {
				data.enforceInterface(DESCRIPTOR);
				PlayStatus.DataStatus ret = getDataStatus(data.readInt());
				reply.writeNoException();
				writeNullable(reply, ret);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static void writeNullable(Parcel p, android.os.Parcelable value) {
			if (value != null) {
				p.writeInt(1);
				value.writeToParcel(p, 0);
			} else {
				p.writeInt(0);
			}
		}

		private static class Proxy implements IPlayTask {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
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

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public String getUrl() throws RemoteException {
				Parcel reply = call(TRANSACTION_getUrl, start());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public PlayPackage getBasePackage() throws RemoteException {
				Parcel reply = call(TRANSACTION_getBasePackage, start());
				try {
					return 0 != reply.readInt() ? PlayPackage.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public PlayPackage getPackage() throws RemoteException {
				Parcel reply = call(TRANSACTION_getPackage, start());
				try {
					return 0 != reply.readInt() ? PlayPackage.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public PlayProgram getProgram(int index, PlayInfo info) throws RemoteException {
				Parcel data = start();
				data.writeInt(index);
				writeNullable(data, info);
				Parcel reply = call(TRANSACTION_getProgram, data);
				try {
					return 0 != reply.readInt() ? PlayProgram.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean cancel(int index) throws RemoteException {
				Parcel data = start();
				data.writeInt(index);
				Parcel reply = call(TRANSACTION_cancel, data);
				try {
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void onStatusChange(PlayStatus status) throws RemoteException {
				Parcel data = start();
				writeNullable(data, status);
				call(TRANSACTION_onStatusChange, data).recycle();
			}

			@Override
			public PlayStatus.DataStatus getDataStatus(int index) throws RemoteException {
				Parcel data = start();
				data.writeInt(index);
				Parcel reply = call(TRANSACTION_getDataStatus, data);
				try {
					return 0 != reply.readInt() ? PlayStatus.DataStatus.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}
		}
	}

	public String getUrl() throws RemoteException;

	public PlayPackage getBasePackage() throws RemoteException;

	public PlayPackage getPackage() throws RemoteException;

	public PlayProgram getProgram(int index, PlayInfo info) throws RemoteException;

	public boolean cancel(int index) throws RemoteException;

	public void onStatusChange(PlayStatus status) throws RemoteException;

	public PlayStatus.DataStatus getDataStatus(int index) throws RemoteException;
}
