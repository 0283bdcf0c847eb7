/*
 * Wraps an InternalClient and makes its connect, subscribe and disconnect calls blocking by
 * waiting on each returned token before returning; setCallback and isConnected pass straight
 * through.
 */
package com.drarito.android.cpush.core;

import com.drarito.android.cpush.core.logging.LoggerFactory;

public class PushClient
{
    private static String logTag = PushClient.class.getName(); //$NON-NLS-1$

    private InternalClient internalClient = null;
    private long lastId = -1;

    public PushClient(String serverIP, String clientId, PushPersistence persistence)
            throws PushException
    {
        LoggerFactory.getLogger("com.drarito.android.cpush.core.internal.nls.logcat", PushClient.logTag);

        internalClient = new InternalClient(serverIP, clientId, persistence);
    }

    public final void disconnect()
            throws PushException
    {
        internalClient.disconnect(30000L, null, null).waitForCompletion();
    }

    public final void setCallback(PushCallback callback)
    {
        internalClient.setCallback(callback);
    }

    public final void connect(ConnectOptions options)
            throws PushException
    {
        // Blocks the calling thread until the connect finishes, which is why CrystalPushManager
        // runs reconnects off the main thread.
        internalClient.connect(options, null, null).waitForCompletion(this.lastId);
    }

    public final void subscribe(String[] mTopics)
            throws PushException
    {
        // every topic is subscribed with QoS 1
        int[] qos = new int[mTopics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = 1;
        }

        internalClient.subscribe(mTopics, qos, null, null).waitForCompletion(this.lastId);
    }

    public final boolean isConnected()
    {
        return this.internalClient.isConnected();
    }
}
