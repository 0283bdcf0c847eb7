package com.torvizo.sdk.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Stand-in for the screen-sharing SDK's connection to the remote service: keeps its messenger and
 * registers the service with it.
 */
final class RemoteServiceConnection implements ServiceConnection {
    private final SDKService service;

    RemoteServiceConnection(SDKService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        SdkManager.getInstance().remoteMessenger = new Messenger(binder);
        SDKService.registerToRemoteService(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SdkManager.getInstance().reset();
    }
}
