/*
 * Holds a player's configuration and its status listeners, and builds the binder tasks that
 * connect a provider to that configuration. A PlayTask from create(provider, config) forwards each
 * status change to invokePlayStatusChangeListeners. That method snapshots the listener map into
 * per-thread arrays, then either calls each listener directly or posts a message to its Looper.
 * notifyTaskSwitch rebinds the listeners that follow the current provider. When a task reports the
 * FREE package state, listeners bound to its provider are dropped and the task releases its owner,
 * provider and config. The listener map is guarded by its own monitor.
 */
package com.ixraren.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayTaskBox implements Dumpable {

    private final static String TAG = "PlayTaskBox";
    private PlayPackage mConfig;
    private Context mContext;
    /**
     * Keyed by listener, so each listener has at most one EventHandler; every access synchronizes
     * on this map.
     */
    private Map<PlayStatusChangeListener, EventHandler> mListeners;

    protected PlayTaskBox(Context context) {
        mConfig = new PlayPackage();
        mListeners = new HashMap<PlayStatusChangeListener, EventHandler>();
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public BasePlayer getPlayer() {
        // Returns this box cast to BasePlayer when the runtime object is one, otherwise null.
        return (this instanceof BasePlayer) ? (BasePlayer) this : null;
    }

    public <E> void setPlayerConfig(PropMutableKey<E> key, E value) {
        mConfig.setProp(key, value);
    }

    public <E> E getPlayerConfig(PropKey<E> key) {
        return mConfig.getProp(key);
    }

    public void setSpotsTask(PlaySpotsTask task) {
        // Binds the spots task to this box, then stores its IPlayTask through the overload below.
        task.setOwner(this);
        setSpotsTask(task.getTask());
    }

    public void setSpotsTask(IPlayTask task) {
        // A null task clears PROP_SPOTS_TASK; otherwise the task's binder, not the task object, is
        // stored in the config.
        if (task == null) {
            setPlayerConfig(PlayPackage.PROP_SPOTS_TASK, null);
        } else {
            setPlayerConfig(PlayPackage.PROP_SPOTS_TASK, task.asBinder());
        }
    }

    public void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
        this.addPlayStatusChangeListener(listener, 0);
    }

    public void addPlayStatusChangeListener(PlayStatusChangeListener listener, int flags) {
        // Passes the main Looper, so this listener receives status changes as messages on the main
        // thread rather than as direct calls.
        this.addPlayStatusChangeListener(listener, null /* provider */,
                Looper.getMainLooper() /* looper */, flags);
    }

    public void addPlayStatusChangeListener(PlayStatusChangeListener listener,
            PlayProvider provider, Looper looper) {
        addPlayStatusChangeListener(listener, provider, looper, 0);
    }

    public void addPlayStatusChangeListener(PlayStatusChangeListener listener,
            PlayProvider provider, Looper looper, int flags) {
        // A listener already present is ignored, so the provider, looper and flags of its first
        // registration stay in effect. A null looper yields a handler that calls the listener
        // directly on whichever thread dispatches the status.
        synchronized (mListeners) {
            EventHandler handler = null;
            if (!mListeners.containsKey(listener)) {
                if (looper == null) {
                    handler = new EventHandler(listener, provider, flags);
                } else {
                    handler = new EventHandler(listener, provider, looper, flags);
                }
                mListeners.put(listener, handler);
            }
        }
    }

    public void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Per-thread scratch arrays reused across dispatches, so building a listener snapshot does not
     * allocate once the arrays are large enough.
     */
    private static ThreadLocal<LocalHandlers> sListenersCopy = new ThreadLocal<LocalHandlers>() {
        @Override
        protected LocalHandlers initialValue() {
            return new LocalHandlers();
        }
    };

    /**
     * Copies the handlers under the lock so callers can run listener callbacks after releasing it.
     * toArray reuses mHandlers when it is large enough and returns a new array otherwise, and
     * mMessages grows to match. For example, six listeners with four-slot arrays give six-slot
     * arrays for both.
     */
    private LocalHandlers getListeners() {
        LocalHandlers lh = sListenersCopy.get();
        synchronized (mListeners) {
            lh.mHandlers = mListeners.values().toArray(lh.mHandlers);
            if (lh.mMessages.length < lh.mHandlers.length) {
                lh.mMessages = new Message[lh.mHandlers.length];
            }
            lh.mCount = mListeners.size();
            return lh;
        }
    }

    /**
     * True when the calling thread's snapshot count is above zero; invokePlayStatusChangeListeners
     * sets that count before calling handlers and resets it to zero when it finishes.
     */
    public static boolean isCallingListeners() {
        final LocalHandlers lh = sListenersCopy.get();
        return lh.mCount > 0;
    }

    private void invokePlayStatusChangeListeners(PlayProvider provider, PlayStatus newStatus) {
        LocalHandlers lh = this.getListeners();
        ProviderStatus status = new ProviderStatus(provider, newStatus);
        int i;
        // First pass: handlers without a Looper call their listener here and the others return a
        // message. Each handler slot is cleared so the reused array does not keep the handler
        // reachable.
        for (i = 0; i < lh.mCount; i++) {
            lh.mMessages[i] = lh.mHandlers[i].onStatusChange(status);
            lh.mHandlers[i] = null;
        }
        // Second pass posts the collected messages only after every direct listener has run,
        // clearing each slot for the same reason.
        for (i = 0; i < lh.mCount; i++) {
            if (lh.mMessages[i] != null) {
                lh.mMessages[i].sendToTarget();
                lh.mMessages[i] = null;
            }
        }
        lh.mCount = 0;
    }

    protected PlayProvider create(String url) {
        PlayProviderFactory factory = PlayProviderFactory.getByUrl(url);
        // Returns null when no factory matches the URL.
        return factory == null ? null : factory.createWithConfig(this, url);
    }

    protected IPlayTask create(PlayProvider provider, PlayPackage config) {
        return new PlayTask(this, provider, config);
    }

    protected void notifyTaskSwitch(PlayProvider provider) {
        LocalHandlers lh = this.getListeners();
        // A null status marks a switch; only handlers with FLAG_CURRENT_PROVIDER act on it, by
        // rebinding to this provider.
        ProviderStatus status = new ProviderStatus(provider, null);
        for (int i = 0; i < lh.mCount; i++) {
            lh.mHandlers[i].onTaskSwitch(status);
            lh.mHandlers[i] = null;
        }
    }

    /**
     * Runs when a provider's package is freed. It removes the handlers that isUnused reports for
     * that provider, using the iterator so the map is not changed outside its own iteration.
     */
    private void freeUnusedListeners(PlayProvider provider) {
        synchronized (mListeners) {
            EventHandler h = null;
            Iterator<PlayStatusChangeListener> iter = mListeners.keySet().iterator();
            while (iter.hasNext()) {
                h = mListeners.get(iter.next());
                if (h.isUnused(provider)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Thread-local snapshot in which mCount counts the valid leading entries of mHandlers.
     */
    private static class LocalHandlers {
        EventHandler[] mHandlers = new EventHandler[4];
        Message[] mMessages = new Message[4];
        int mCount;
    }

    /**
     * Pairs a status with its provider; a null status means a task switch rather than a state
     * change.
     */
    private static class ProviderStatus {
        ProviderStatus(PlayProvider provider, PlayStatus status) {
            mProvider = provider;
            mStatus = status;
        }

        public PlayProvider mProvider;
        public PlayStatus mStatus;
    }

    /**
     * Delivers status changes to one listener, filtered by provider. When mLooper is null the
     * listener is called directly on the dispatching thread. The Handler is then still built on
     * the main Looper, but its queue is used only when mLooper is set.
     */
    static class EventHandler extends Handler implements Dumpable {

        EventHandler(PlayStatusChangeListener listener, PlayProvider provider, Looper looper,
                int flags) {
            super(looper);
            mListener = listener;
            mProvider = provider;
            mLooper = looper;
            mFlags = flags;
        }

        EventHandler(PlayStatusChangeListener listener, PlayProvider provider, int flags) {
            super(Looper.getMainLooper());
            mListener = listener;
            mProvider = provider;
            mLooper = null;
            mFlags = flags;
        }

        private static final int MSG_PLAY_STATUS_CHANGE = 0;

        void onTaskSwitch(ProviderStatus status) {
            // Without FLAG_CURRENT_PROVIDER the handler keeps its fixed provider. With
            // FLAG_FIRST_PROVIDER (0x03) it binds only while it has no provider: flags 0x03 bound
            // to provider A ignore a switch to B, while flags 0x01 rebind to B.
            if ((mFlags & FLAG_CURRENT_PROVIDER) == 0) {
                return;
            }
            if ((mFlags & FLAG_FIRST_PROVIDER) == FLAG_FIRST_PROVIDER && mProvider != null) {
                return;
            }
            mProvider = status.mProvider;
            if (mLooper == null) {
                try {
                    mListener.onStatusChange(mProvider, null);
                } catch (Throwable e) {
                    Log.e(TAG, "onTaskSwitch", e);
                }
            } else {
                // Removes every queued status message before posting the switch, so a status still
                // pending for the previous provider is not delivered after it.
                this.removeMessages(MSG_PLAY_STATUS_CHANGE);
                this.obtainMessage(MSG_PLAY_STATUS_CHANGE, status).sendToTarget();
            }
        }

        boolean isUnused(PlayProvider provider) {
            // A handler is dropped with its provider unless its flags are exactly
            // FLAG_CURRENT_PROVIDER; a handler bound to this provider with flags 0 or 0x03 is
            // removed.
            return mProvider == provider && mFlags != FLAG_CURRENT_PROVIDER;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_STATUS_CHANGE:
                    ProviderStatus status = (ProviderStatus) msg.obj;
                    // A handler with no provider accepts every provider's status; otherwise it
                    // accepts only its own provider's.
                    if (mProvider == null || status.mProvider == mProvider) {
                        try {
                            mListener.onStatusChange(status.mProvider, status.mStatus);
                        } catch (Throwable e) {
                            Log.e(TAG, "handleMessage", e);
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }

        public Message onStatusChange(ProviderStatus status) {
            // Returns the message instead of sending it, so the caller can post all messages after
            // the direct calls finish; null means nothing is queued.
            if (mProvider == null || status.mProvider == mProvider) {
                if (mLooper == null) {
                    try {
                        mListener.onStatusChange(status.mProvider, status.mStatus);
                    } catch (Throwable e) {
                        Log.e(TAG, "onStatusChange", e);
                    }
                } else {
                    return this.obtainMessage(MSG_PLAY_STATUS_CHANGE, status);
                }
            }
            return null;
        }

        @Override
        public void dump(Dumpper dumpper) {
            dumpper.dump("mListener", mListener);
            dumpper.dump("mProvider", mProvider);
            dumpper.dump("mLooper", mLooper);
            dumpper.dump("mFlags", mFlags);
        }

        private PlayStatusChangeListener mListener;
        private PlayProvider mProvider;
        private Looper mLooper;
        private int mFlags;
    }

    public static int FLAG_CURRENT_PROVIDER = 0x01;
    /**
     * Includes the FLAG_CURRENT_PROVIDER bit, so the first check in onTaskSwitch passes for both
     * flags.
     */
    public static int FLAG_FIRST_PROVIDER = 0x02 | FLAG_CURRENT_PROVIDER;

    /**
     * Binder-side task serving one provider's data, which layers the task's config and the owner's
     * config over the provider's base package.
     */
    private static class PlayTask extends IPlayTask.Stub implements Dumpable {

        PlayTask(PlayTaskBox owner, PlayProvider provider, PlayPackage config) {
            mOwner = owner;
            mProvider = provider;
            mConfig = config;
        }

        @Override
        public String getUrl() {
            return mProvider == null ? null : mProvider.getUrl();
        }

        @Override
        public PlayPackage getBasePackage() {
            // Starts from the provider's base package, merges the task config if present, then the
            // owner's config, and attaches the owner's Context.
            PlayPackage pkg = mProvider.getBasePackage();
            if (mConfig != null) {
                pkg.merge(mConfig);
            }
            pkg.merge(mOwner.mConfig);
            pkg.setContext(mOwner.mContext);
            return pkg;
        }

        @Override
        public PlayPackage getPackage() {
            return mProvider.getPackage();
        }

        @Override
        public PlayProgram getProgram(int index, PlayInfo param) {
            return mProvider.getProgram(index, param);
        }

        @Override
        public boolean cancel(int index) {
            // A negative index cancels the package request; any other index cancels that program's
            // request.
            return index < 0 ? mProvider.cancelGetPackage() : mProvider.cancelGetProgram(index);
        }

        @Override
        public void onStatusChange(PlayStatus newStatus) {
            // Listeners are notified before the FREE cleanup, so they still receive the final
            // status together with its provider.
            mOwner.invokePlayStatusChangeListeners(mProvider, newStatus);
            if (newStatus.getPackageState() == PlayStatus.PackageState.FREE) {
                // Once the package is FREE, listeners bound to this provider are removed and the
                // references to owner, provider and config are released.
                mOwner.freeUnusedListeners(mProvider);
                mOwner = null;
                mProvider = null;
                mConfig = null;
            }
        }

        @Override
        public PlayStatus.DataStatus getDataStatus(int index) {
            return mProvider.getDataStatus(index);
        }

        @Override
        protected void dump(FileDescriptor fd, PrintWriter fout, String[] args) {
            Dumpper dumpper = new Dumpper(fd, fout, args);
            this.dump(dumpper);
        }

        @Override
        public void dump(Dumpper dumpper) {
            dumpper.dump("mOwner", mOwner);
            dumpper.dump("mConfig", mConfig);
            dumpper.dump("mProvider", mProvider);
        }

        private PlayTaskBox mOwner;
        private PlayPackage mConfig;
        private PlayProvider mProvider;
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mContex", mContext);
        dumpper.dump("mConfig", mConfig);
        dumpper.dump("mListeners", mListeners);
    }
}
