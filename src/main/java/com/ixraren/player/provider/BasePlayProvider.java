/*
 * Turns a play URL into a PlayPackage and lets subclasses fill that package lazily. Each
 * constructor builds or takes the package, then init() sorts the URL's query parameters by prefix
 * into package props, config values, extras or provider parameters. Unprefixed parameters stay on
 * mUri, and the query is stripped from mUrl. getPackage() runs load() on the first call and
 * update() on later calls, and getProgram() runs update(program, info); each hook runs while
 * holding the lock of the package or program. Subclasses override the load, update and cancel
 * hooks, which do nothing useful by default.
 */
package com.ixraren.player.provider;

import android.net.Uri;
import android.os.Looper;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.core.RemoteException;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class BasePlayProvider extends PlayProvider implements Dumpable {
    /**
     * Sentinel passed as info to getProgram to skip the update step; it is compared by identity,
     * not by content.
     */
    public final static PlayInfo NO_UPDATE = new PlayInfo();

    private final static String TAG = "BasePlayProvider";

    /**
     * Filled from provider.* query keys with the prefix cut off, e.g. provider.needload=true is
     * stored as needload mapped to true.
     */
    private Map<String, String> mParams = new TreeMap<String, String>();
    private Uri mUri;
    private String mUrl;
    private boolean mLoaded;

    protected PlayPackage mPackage;

    protected BasePlayProvider(PlayPackage pack) {
        mPackage = pack;
        // init must run after mPackage is set, because it reads the URL from the package and
        // writes props into it.
        init();
    }

    protected BasePlayProvider(String url) {
        mPackage = new PlayPackage(url);
        init();
    }

    protected BasePlayProvider(String name, String url) {
        mPackage = new PlayPackage(name, url);
        init();
    }

    private void init() {
        mUrl = mPackage.getUrl();
        // parse param to mPackage
        try {
            mUri = Uri.parse(mUrl);
            Uri.Builder builder = mUri.buildUpon();
            // The builder starts with an empty query and only parameters without a known prefix
            // are appended back.
            builder.clearQuery();
            boolean dirty = false;
            for (String name : mUri.getQueryParameterNames()) {
                String val = mUri.getQueryParameter(name);
                // Prefix tests ignore case, but the key passed on keeps its own case after the
                // prefix is cut, e.g. Prop.Title yields Title.
                if (name.toLowerCase().startsWith("prop.")) {
                    @SuppressWarnings("unchecked")
                    PropMutableKey<Object> key = (PropMutableKey<Object>) mPackage
                            .findMutableKey(name.substring(5));
                    // An unknown prop name is dropped yet still marks the URI as changed, so it is
                    // removed from mUri too.
                    if (key != null)
                        mPackage.setProp(key, PlayPackage.makePropValue(key, val));
                    dirty = true;
                } else if (name.toLowerCase().startsWith("config.")) {
                    mPackage.setProp(name.substring(7), val);
                    dirty = true;
                } else if (name.toLowerCase().startsWith("extra.")) {
                    mPackage.putExtra().putString(name.substring(6), val);
                    dirty = true;
                } else if (name.toLowerCase().startsWith("provider.")) {
                    mParams.put(name.substring(9), val);
                    dirty = true;
                } else
                    builder.appendQueryParameter(name, val);
            }
            // mUri is rebuilt only when some prefixed parameter was taken out, so a URL without
            // one keeps its parsed form.
            if (dirty)
                mUri = builder.build();
        } catch (Exception e) {
            // Any failure while parsing is only logged, so construction still completes and mUrl
            // is still trimmed below.
            Log.w(TAG, "<init>", e);
        }
        mUrl = mUrl.replaceAll("\\?.*", "");
    }

    protected String getUriPath() {
        return mUri.getPath();
    }

    protected List<String> getUriPaths() {
        return mUri.getPathSegments();
    }

    protected String getUriParam(String name) {
        return mUri.getQueryParameter(name);
    }

    protected String getProviderParam(String name) {
        return mParams.get(name);
    }

    @SuppressWarnings("unchecked")
    protected <E> E getProviderParam(String name, E default_val) {
        String param = mParams.get(name);
        // The string is converted through PropValue.fromString using the class of default_val, so
        // default_val must not be null; a missing parameter returns default_val unchanged.
        return param != null ? (E) PropValue.fromString(default_val.getClass(), param) : default_val;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public PlayPackage getBasePackage() {
        return mPackage;
    }

    @Override
    public PlayPackage getPackage() {
        boolean load = false;
        // Only the first caller finds mLoaded false and does the load; the flag is set under the
        // instance lock before loading, so two first callers cannot both load, and a failed load
        // is not retried.
        synchronized (this) {
            if (!mLoaded) {
                load = true;
                mLoaded = true;
            }
        }
        try {
            if (!load) {
                // The refresh is skipped on threads that have a Looper and while PlayTaskBox is
                // calling listeners, so those callers get the package as it stands; other callers
                // block on mPackage until a running load ends.
                if (Looper.myLooper() == null && !PlayTaskBox.isCallingListeners()) {
                    synchronized (mPackage) {
                        update();
                    }
                }
            } else {
                synchronized (mPackage) {
                    load();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getPackage", e);
            // Any failure from load or update reaches the caller wrapped in RemoteException.
            throw new RemoteException(e);
        }
        return mPackage;
    }

    @Override
    public boolean cancelGetPackage() {
        return cancel();
    }

    @Override
    public PlayProgram getProgram(int idx, PlayInfo info) {
        // An index at or past the program count returns null instead of reaching the package.
        if (idx >= mPackage.getProgramCount()) {
            return null;
        } else {
            PlayProgram prog = mPackage.getProgram(idx);
            try {
                // Same thread conditions as getPackage, plus the NO_UPDATE sentinel, decide
                // whether the program is refreshed before it is returned.
                if (Looper.myLooper() == null && !PlayTaskBox.isCallingListeners()
                        && info != NO_UPDATE) {
                    synchronized (prog) {
                        update(prog, info);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "getProgram", e);
                throw new RemoteException(e);
            }
            return prog;
        }
    }

    @Override
    public boolean cancelGetProgram(int idx) {
        if (idx >= mPackage.getProgramCount()) {
            return false;
        } else {
            PlayProgram prog = mPackage.getProgram(idx);
            return cancel(prog);
        }
    }

    /**
     * By default the first load is just an update; subclasses that fill the package differently on
     * first use override this.
     */
    protected void load() throws Exception {
        update();
    }

    protected void update() throws Exception {
    }

    protected void update(PlayProgram program) throws Exception {
    }

    /**
     * The default ignores info and forwards to update(program).
     */
    protected void update(PlayProgram program, PlayInfo info) throws Exception {
        update(program);
    }

    /**
     * The default cancel hooks return false, reporting that nothing was cancelled.
     */
    protected boolean cancel() {
        return false;
    }

    protected boolean cancel(PlayProgram program) {
        return false;
    }

    @Override
    public PlayStatus.DataStatus getDataStatus(int mFirst) {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + mUrl;
    }

    @Override
    public void dump(Dumpper d) {
        d.dump("mPackage", mPackage);
    }
}
