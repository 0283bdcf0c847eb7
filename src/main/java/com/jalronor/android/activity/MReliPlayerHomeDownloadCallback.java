/*
 * Request callback that treats success and failure the same way. Both paths ignore tag, result,
 * error code and message, and just report the finished request to the player activity through
 * onRequestDone.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;

final class MReliPlayerHomeDownloadCallback implements AsyncRequest {

    final MReliPlayerActivity activity;

    MReliPlayerHomeDownloadCallback(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void RequestComplete(Object tag, Object result)
    {
        activity.onRequestDone();
    }

    @Override
    public final void RequestError(Object tag, int errorCode, String message)
    {
        activity.onRequestDone();
    }
}
