/*
 * Provides a reusable wait gate. waitFor blocks until finish or cancel and returns false once
 * canceled. cancel also runs a callback registered through clear(Runnable).
 */
package com.ixraren.medialib.util;

public class Condition {

    boolean mFinished;
    boolean mCanceled;
    Runnable mCancel;

    public synchronized boolean waitFor() {
        while (true) {
            if (mCanceled || mFinished) break;
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
        mCancel = null;
        return !mCanceled;
    }

    public void cancel() {
        Runnable cancel = null;
        synchronized (this) {
            mCanceled = true;
            cancel = mCancel;
            mCancel = null;
            this.notifyAll();
        }
        // The callback runs after the monitor is released, outside the synchronized block.
        if (cancel != null) cancel.run();
    }

    public synchronized void finish() {
        mFinished = true;
        mCancel = null;
        this.notifyAll();
    }

    /**
     * Cancellation is sticky. Once canceled, both clear methods refuse and return false until
     * reset is called.
     */
    public synchronized boolean clear() {
        boolean ret = !mCanceled;
        if (ret) {
            mFinished = false;
            mCancel = null;
        }
        return ret;
    }

    public synchronized boolean clear(Runnable cancel) {
        boolean ret = !mCanceled;
        if (ret) {
            mFinished = false;
            mCancel = cancel;
        }
        return ret;
    }

    public synchronized void reset() {
        mFinished = false;
        mCanceled = false;
        mCancel = null;
    }
}
