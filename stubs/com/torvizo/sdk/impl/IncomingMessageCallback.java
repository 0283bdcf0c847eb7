package com.torvizo.sdk.impl;

import android.os.Handler;
import android.os.Message;

import com.torvizo.sdk.util.SdkLogger;

/**
 * Stand-in for the screen-sharing SDK's handler of messages from the remote service; the SDK's
 * commands are not part of this build, so they are only logged.
 */
final class IncomingMessageCallback implements Handler.Callback {
    IncomingMessageCallback(SDKService service, byte marker) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        SdkLogger.log("message " + msg.what);
        return false;
    }
}
