package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;

/**
 * Both success and error end the same way, so the activity always gets onRequestDone.
 */
final class MReliPlayerHomeDownloadCallback implements AsyncRequest {

    final MReliPlayerActivity activity;

    MReliPlayerHomeDownloadCallback(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void RequestComplete(Object obj, Object obj1)
    {
        activity.onRequestDone();
    }

    @Override
    public final void RequestError(Object obj, int i, String s)
    {
        activity.onRequestDone();
    }
}
