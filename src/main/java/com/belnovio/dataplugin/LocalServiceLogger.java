/*
 * Binds to an external logging service and sends it start and duration events. Callers run
 * ensureConnected first, and the report methods quietly do nothing while no service is bound.
 */
package com.belnovio.dataplugin;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.duokan.duokantv.aidl.ILocalService;
import com.belnovio.android.util.AutoResetEvent;

public final class LocalServiceLogger {
	public LocalServiceLogger(Context c){
		context = c.getApplicationContext();
	}
	
	
	private ServiceConnection connection = new LocalServiceConnection(this);
	private Context context;
	AutoResetEvent readyEvent = null;
	ILocalService service = null;
	
	
	
	
	
	public final void reportDuration(int duration){
		if(null != service){
			try {
				
				service.logEventEx(1503, 0, duration, "com.jalronor.android");
	
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Blocks for up to 10 s until LocalServiceConnection sets readyEvent. Only an interrupt
	 * returns false, so a true result does not prove service is set; the report methods check that
	 * themselves.
	 */
	public synchronized final boolean ensureConnected(){
		if(null == service){
			readyEvent = new AutoResetEvent(false);
			Intent intent = new Intent("com.duokan.duokantv.IDKTVService"); 
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			// 最多等待10秒，超时后同样返回true
			try {
				readyEvent.waitOne(10000L);
			} catch (InterruptedException e) {
				return false;
			}
			return true;
		}
		else{
			return true;
		}
	}


	public final void reportStart() {
		if(null != service){
			try {
				
				service.logEventEx(1502, 0, 0, "com.jalronor.android");
	
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
}
