/*
 * Defines a Binder contract for driving a task player across processes: a service extends Stub and
 * implements the abstract methods, and a client turns an IBinder into an ITaskPlayer with
 * asInterface. A Proxy call writes the interface token and its arguments into a Parcel, then sends
 * it under the matching transaction code. The Stub's onTransact checks the token, reads the
 * arguments in the same order, calls the service method, and writes a no-exception header followed
 * by the result. Booleans travel as 1 or 0, and nullable PropValue or PlayStatus objects travel as
 * an int presence flag followed by the parceled object. Stub and Proxy must keep argument order
 * and codes in step.
 */
package com.ixraren.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropValue;

/**
 * Binder interface for controlling one task's player across processes; each call becomes a
 * transaction whose code is fixed below.
 */
public interface ITaskPlayer extends IInterface {
	/**
	 * Services subclass this and supply the abstract methods; onTransact turns each incoming
	 * transaction into one of those calls on this object.
	 */
	public static abstract class Stub extends Binder implements ITaskPlayer {

		/**
		 * These codes are the wire protocol shared by Stub and Proxy; both sides must use the same
		 * numbers, so changing or reordering one breaks callers built against the old set.
		 */
		static final int TRANSACTION_setConfig = 0x1;

		static final int TRANSACTION_setInfo = 0x2;

		static final int TRANSACTION_seekTo = 0x3;

		static final int TRANSACTION_pause = 0x4;

		static final int TRANSACTION_resume = 0x5;

		static final int TRANSACTION_toggle = 0x6;

		static final int TRANSACTION_getConfig = 0x7;

		static final int TRANSACTION_getStatus = 0x8;

		static final int TRANSACTION_getInfo = 0x9;

		static final int TRANSACTION_clearError = 0xa;

		/**
		 * The token written first in every request; enforceInterface compares it with the token
		 * the caller wrote and throws SecurityException if they differ.
		 */
		private static final String DESCRIPTOR = "com.ixraren.player.ITaskPlayer";

		public Stub() {
			// Registering this object under DESCRIPTOR is what makes queryLocalInterface return
			// it, so asInterface can hand back the Stub itself in-process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object itself when the binder lives in this process, so calls skip
		 * parceling; otherwise wraps it in a Proxy.
		 */
		public static ITaskPlayer asInterface(IBinder binder) {
			// A null binder gives a null result rather than a Proxy, so callers must check what
			// they get back.
			if (binder == null) {
				return null;
			}
			final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// If the local object under DESCRIPTOR is not an ITaskPlayer, the binder is treated as
			// remote and wrapped in a Proxy.
			return (localInterface != null && localInterface instanceof ITaskPlayer ? (ITaskPlayer) localInterface : new Proxy(
					binder));
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so it returns this rather than a separate object.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Returning true tells Binder the code was handled and the reply is complete.
			switch (code) {
				case TRANSACTION_setConfig: {
					// The token check runs before any argument is read, so a parcel built for
					// another interface is rejected before its data is misread.
					data.enforceInterface(DESCRIPTOR);
					final String key = data.readString();
					// A leading int flags whether a PropValue follows: 0 means null, anything else
					// means a parceled value.
					final PropValue value = 0 != data.readInt() ? PropValue.CREATOR.createFromParcel(data) : null;
					final boolean ret = this.setConfig(key, value);
					reply.writeNoException();
					// The result goes out as 1 or 0, and Proxy reads any nonzero value as true.
					reply.writeInt(ret ? 1 : 0);
					return true;
				}
				case TRANSACTION_setInfo: {
					data.enforceInterface(DESCRIPTOR);
					final String key = data.readString();
					final PropValue value = 0 != data.readInt() ? PropValue.CREATOR.createFromParcel(data) : null;
					final boolean ret = this.setInfo(key, value);
					reply.writeNoException();
					reply.writeInt(ret ? 1 : 0);
					return true;
				}
				case TRANSACTION_seekTo: {
					data.enforceInterface(DESCRIPTOR);
					final int index = data.readInt();
					// Index is read before position because Proxy.seekTo writes them in that
					// order; swapping either side would silently swap the two arguments.
					final int position = data.readInt();
					final boolean ret = this.seekTo(index, position);
					reply.writeNoException();
					reply.writeInt(ret ? 1 : 0);
					return true;
				}
				case TRANSACTION_pause: {
					data.enforceInterface(DESCRIPTOR);
					final boolean ret = this.pause();
					reply.writeNoException();
					// Here 0x1 and 0x0 are the same 1 and 0 used by the other boolean replies.
					reply.writeInt(ret ? 0x1 : 0x0);
					return true;
				}
				case TRANSACTION_resume: {
					data.enforceInterface(DESCRIPTOR);
					final boolean ret = this.resume();
					reply.writeNoException();
					reply.writeInt(ret ? 0x1 : 0x0);
					return true;
				}
				case TRANSACTION_toggle: {
					data.enforceInterface(DESCRIPTOR);
					final boolean ret = this.toggle();
					reply.writeNoException();
					reply.writeInt(ret ? 0x1 : 0x0);
					return true;
				}
				case TRANSACTION_getConfig: {
					data.enforceInterface(DESCRIPTOR);
					final String key = data.readString();
					final PropValue ret = this.getConfig(key);
					reply.writeNoException();
					if (ret != null) {
						reply.writeInt(1);
						// The 1/0 presence flag written first lets Proxy return null without
						// reading a PropValue.
						ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_getStatus: {
					data.enforceInterface(DESCRIPTOR);
					// A null status is allowed; it goes back as a single 0 with no object after
					// it.
					final PlayStatus ret = this.getStatus();
					reply.writeNoException();
					if (ret != null) {
						reply.writeInt(1);
						ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_getInfo: {
					data.enforceInterface(DESCRIPTOR);
					final String key = data.readString();
					final PropValue ret = this.getInfo(key);
					reply.writeNoException();
					if (ret != null) {
						reply.writeInt(1);
						ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_clearError: {
					data.enforceInterface(DESCRIPTOR);
					// The int is passed to clearError unchanged; nothing here gives it any
					// meaning.
					final int reservedState = data.readInt();
					final boolean ret = this.clearError(reservedState);
					reply.writeNoException();
					reply.writeInt(ret ? 1 : 0);
					return true;
				}
				// Answers descriptor queries without checking the interface token, since such a
				// query carries none.
				case IBinder.INTERFACE_TRANSACTION: {
					// The reply carries only the descriptor string, with no exception header
					// before it.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				// Unknown codes go to Binder, which handles the system transactions and reports
				// false for the rest.
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		/**
		 * Client side used when the binder is in another process; each method packs arguments,
		 * sends a blocking transaction and unpacks the reply.
		 */
		private static class Proxy implements ITaskPlayer {
			/**
			 * Every transaction of this proxy goes through this binder, and asBinder returns it so
			 * the proxy can be passed on to other Binder calls.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				// Reports the same token that every method of this proxy writes at the start of
				// its request.
				return Stub.DESCRIPTOR;
			}

			@Override
			public boolean setConfig(String key, PropValue value) throws RemoteException {
				final Parcel data = Parcel.obtain();
				// Both parcels come from the shared pool; the finally block recycles them even
				// when transact or readException throws.
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(key);
					if (value != null) {
						data.writeInt(1);
						// Flags 0 means a plain write; the Stub side writes results with
						// PARCELABLE_WRITE_RETURN_VALUE instead.
						value.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 makes this a blocking call that waits for the reply; a one-way call
					// would leave reply empty and the reads below would fail.
					mRemote.transact(TRANSACTION_setConfig, data, reply, 0);
					// Rethrows any exception the Stub recorded before the result is read; Stub
					// always writes the header first, so this order must hold.
					reply.readException();
					// For example, a reply int of 1 gives true and 0 gives false.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean setInfo(String key, PropValue value) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(key);
					if (value != null) {
						data.writeInt(1);
						value.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_setInfo, data, reply, 0);
					reply.readException();
					// The same 1/0 reply as setConfig, read only after readException has passed.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean seekTo(int index, int position) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeInt(index);
					data.writeInt(position);
					// The index goes before the position, matching the order in which the Stub
					// reads them.
					mRemote.transact(TRANSACTION_seekTo, data, reply, 0);
					reply.readException();
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean pause() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(TRANSACTION_pause, data, reply, 0);
					reply.readException();
					// A nonzero int means the remote pause call returned true.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean resume() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(TRANSACTION_resume, data, reply, 0);
					reply.readException();
					// The reply has the same layout as pause: an exception header, then a 1/0 int.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean toggle() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(TRANSACTION_toggle, data, reply, 0);
					reply.readException();
					// The result is whatever the remote toggle returned, carried as 1 or 0.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public PropValue getConfig(String key) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(key);
					mRemote.transact(TRANSACTION_getConfig, data, reply, 0);
					reply.readException();
					// A 0 flag returns null without reading further; a 1 means a PropValue follows
					// and is rebuilt with its CREATOR.
					return 0 != reply.readInt() ? PropValue.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public PlayStatus getStatus() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
					reply.readException();
					// The presence flag works as in getConfig, but the object is rebuilt with
					// PlayStatus.CREATOR, so both sides must agree on the status layout.
					return 0 != reply.readInt() ? PlayStatus.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public PropValue getInfo(String key) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(key);
					mRemote.transact(TRANSACTION_getInfo, data, reply, 0);
					reply.readException();
					// The same flag-then-object reply as getConfig, under its own transaction
					// code.
					return 0 != reply.readInt() ? PropValue.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean clearError(int reservedState) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The single int argument goes straight into the request after the token.
					data.writeInt(reservedState);
					mRemote.transact(TRANSACTION_clearError, data, reply, 0);
					reply.readException();
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * The Proxy sends a null value as a 0 flag, and the Stub passes that null through to the
	 * implementation.
	 */
	public abstract boolean setConfig(String key, PropValue value) throws RemoteException;

	public abstract boolean setInfo(String key, PropValue value) throws RemoteException;

	/**
	 * Both ints cross the process boundary in index, position order and are not checked on either
	 * side.
	 */
	public abstract boolean seekTo(int index, int position) throws RemoteException;

	public abstract boolean pause() throws RemoteException;

	public abstract boolean resume() throws RemoteException;

	public abstract boolean toggle() throws RemoteException;

	/**
	 * Implementations may return null; that crosses the wire as a 0 flag, and the caller gets null
	 * back.
	 */
	public abstract PropValue getConfig(String key) throws RemoteException;

	public abstract PlayStatus getStatus() throws RemoteException;

	public abstract PropValue getInfo(String key) throws RemoteException;

	/**
	 * The argument is forwarded unchanged in both directions; its meaning is left to the
	 * implementation.
	 */
	public abstract boolean clearError(int reservedState) throws RemoteException;

}
