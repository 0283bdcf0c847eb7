/*
 * Binder stub that answers the interface descriptor query and two numbered transactions; code 2
 * unpacks two ints and passes them to handleCommand, which a subclass implements. Codes 1 and 2
 * check the caller's descriptor first, and any other code falls back to Binder's default handling.
 */
package com.jalronor.android.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITestController extends IInterface {

	abstract class TestControllerStub extends Binder implements ITestController {

		public TestControllerStub() {
			attachInterface(this, "com.jalronor.android.test.ITestController");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.jalronor.android.test.ITestController");
				return true;
			// Replies with the integer 1 and takes no other action.
			case 1: {
				data.enforceInterface("com.jalronor.android.test.ITestController");
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
			case 2: {
				data.enforceInterface("com.jalronor.android.test.ITestController");
				int command = data.readInt();
				int param = data.readInt();
				// Arguments are read in the order the caller wrote them: command first, then
				// param.
				handleCommand(command, param);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
	
	void handleCommand(int command, int param) throws RemoteException;
}
