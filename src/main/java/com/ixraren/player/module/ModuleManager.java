/*
 * Keeps one lazily created instance per module class in a process-wide singleton. The first
 * getInstance(Context) call fixes the application context that ClassWrapper.newInstance receives
 * whenever a module is created, and getInstance() and the static getModule(Class) return null
 * until that call has happened. Modules are built by reflection on first get and cached by class,
 * so later requests return the same object, and dump walks every cached module.
 */
package com.ixraren.player.module;

import android.content.Context;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.reflect.ClassWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModuleManager implements Dumpable {
    private static ModuleManager sInstance;

    public static synchronized ModuleManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ModuleManager(c.getApplicationContext());
        }

        return sInstance;
    }

    public static synchronized ModuleManager getInstance() {
        return sInstance;
    }

    public static <E extends IModule> E getModule(Context c, Class<E> cls) {
        return getInstance(c).get(cls);
    }

    public static synchronized <E extends IModule> E getModule(Class<E> cls) {
        return null == sInstance ? null : sInstance.get(cls);
    }

    private static String TAG = "ModuleManager";
    private Context mContext;
    private Map<Class<? extends IModule>, IModule> mModules;

    ModuleManager(Context c) {
        mModules = new HashMap<Class<? extends IModule>, IModule>();
        mContext = c;
    }

    /**
     * Creates and caches the module if it is absent, discarding the returned instance.
     */
    public <E extends IModule> void add(Class<E> cls) {
        get(cls);
    }

    /**
     * Keyed by the runtime class, so a lookup by a parent class does not find a subclass instance,
     * and an existing entry is never replaced.
     */
    public <E extends IModule> void add(E mod) {
        if (!mModules.containsKey(mod.getClass())) {
            mModules.put(mod.getClass(), mod);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends IModule> E get(Class<E> cls) {
        E e = (E) mModules.get(cls);
        if (null == e) {
            ClassWrapper<E> cw = new ClassWrapper<E>(cls);
            e = cw.newInstance(mContext);
            if (null != e) {
                // Only a non-null instance is cached, so a failed construction is tried again on
                // the next get.
                mModules.put(cls, e);
            } else {
                Log.w(TAG, "get module instance failed!");
            }
        }

        return e;
    }

    public Collection<IModule> getModules() {
        return mModules.values();
    }

    @Override
    public void dump(Dumpper dumpper) {
        for (IModule mod : mModules.values()) {
            dumpper.dump(null, mod);
        }
    }
}
