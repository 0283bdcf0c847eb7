/*
 * A dex class loader that resolves every class through the wrapped loader and falls back to the
 * partner plugin's class loader. Both overrides bypass the superclass lookup, so the dex path
 * given to the constructor is never searched for classes here. The dex and library paths still
 * reach BaseDexClassLoader.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jalronor.android.partner.PartnerPluginManager;

import dalvik.system.BaseDexClassLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class ClassLoaderWrapper extends BaseDexClassLoader {
    private ClassLoader delegate = null;

    /**
     * The parent and the delegate are the same loader, and optimizedDirectory is passed as null.
     */
    public ClassLoaderWrapper(String dexPath, String librarySearchPath, ClassLoader delegate) {
        super(dexPath, null, librarySearchPath, delegate);
        this.delegate = delegate;
    }

    // tries the wrapped loader first, then the partner SDK loader
    @Override
    protected final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> loadedClass = null;
        try {
            // Any exception from the delegate, including ClassNotFoundException, counts as not
            // found. The resolve flag is ignored.
            loadedClass = delegate.loadClass(name);
        } catch (Exception e) {}
        if (loadedClass == null) {
            Log.d("ClassLoaderWrapper", "ClassLoaderWrapper: " + name);
            // A ClassNotFoundException from the fallback loader propagates to the caller.
            loadedClass = PartnerPluginManager.getInstance().getClassLoader().loadClass(name);
        }
        return loadedClass;
    }

    @Override
    @SuppressLint("NewApi")
    protected final Class<?> findClass(String name) throws ClassNotFoundException {
        List<Object> suppressed = new ArrayList<>();
        Class<?> loadedClass = null;
        try {
            loadedClass = delegate.loadClass(name);
        } catch (Exception e) {}
        if (loadedClass == null) {
            Log.d("ClassLoaderWrapper", "ClassLoaderWrapper: " + name);
            loadedClass = PartnerPluginManager.getInstance().getClassLoader().loadClass(name);
        }
        if (loadedClass == null) {
            ClassNotFoundException notFound = new ClassNotFoundException("Didn't find class \"" + name + "\" on path: ");
            for (Object item : suppressed) {}
            throw notFound;
        }
        return loadedClass;
    }
}
