/*
 * Binder callback for LocalServiceLogger. On connect it stores the service interface in its owner
 * and signals the owner's wait; on disconnect it clears the interface so later reports are
 * skipped.
 */
package com.belnovio.dataplugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.duokan.duokantv.aidl.ILocalService;

/**
 * 与duokan通信的服务连接对象
 */
final class LocalServiceConnection implements ServiceConnection {
	LocalServiceConnection(LocalServiceLogger owner) {
		super();
		this.owner = owner;
	}

	final LocalServiceLogger owner;

	@Override
	public final  void onServiceConnected(ComponentName className, IBinder service) {
		this.owner.service = ILocalService.Stub.asInterface(service);
		if(null != this.owner.readyEvent){
			this.owner.readyEvent.set();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.owner.service = null;
	}
	

}
