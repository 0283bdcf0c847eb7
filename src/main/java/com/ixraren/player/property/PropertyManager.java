/*
 * Keeps a single shared registry of PropertySet objects, grouped first by an arbitrary context
 * object and then by name. Callers register sets under a context, or under null through the
 * two-argument register, which serves as the global scope. Lookups search an ordered list of
 * contexts and then fall back to that null scope. Registry changes and lookups synchronize on the
 * instance, which the first getInstance(Context) call creates while keeping only the application
 * context.
 */
package com.ixraren.player.property;

import android.content.Context;

import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.util.HashMap;
import java.util.Map;

public class PropertyManager implements Dumpable {
    final private static String TAG = "PropertyManager";
    /**
     * Stays null until getInstance(Context) has run, so getInstance() returns null before that.
     */
    private static PropertyManager mInstance;

    private Context mAppContext;

    /**
     * The outer key is the context object and may be null, which HashMap permits; the inner key is
     * the property name.
     */
    final private Map<Object, Map<String, PropertySet>> mPropertyMap = new HashMap<Object, Map<String, PropertySet>>();

    private PropertyManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static PropertyManager getInstance() {
        return mInstance;
    }

    public static PropertyManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new PropertyManager(context);

        return mInstance;
    }

    /**
     * The first registration for a context creates its inner map; later ones go through merge, so
     * a repeated name replaces the earlier set.
     */
    public synchronized void register(Object context, String name, PropertySet property) {
        Map<String, PropertySet> plist = mPropertyMap.get(context);
        if (plist == null) {
            plist = new HashMap<String, PropertySet>();
            plist.put(name, property);
            mPropertyMap.put(context, plist);
        } else
            merge(plist, name, property);
    }

    private void merge(Map<String, PropertySet> plist, String name, PropertySet property) {
        // A duplicate name is only logged; the new set still overwrites the old one.
        if (plist.containsKey(name))
            Log.w(TAG, "PropertyManager has  duplicate name:" + name);
        plist.put(name, property);
    }

    public void register(String name, PropertySet property) {
        register(null, name, property);
    }

    public synchronized void unregister(Object context) {
        mPropertyMap.remove(context);
    }

    /**
     * Removes one name; the context's inner map is kept even when this leaves it empty.
     */
    public synchronized void unregister(Object context, String name) {
        Map<String, PropertySet> plist = mPropertyMap.get(context);
        if (plist == null) {
            Log.w(TAG, "unregister no such property context:" + context + " name" + name);
            return;
        }
        plist.remove(name);
    }

    /**
     * Contexts are checked in array order and the first that holds the name wins, e.g. with {a, b}
     * and the name under both, a's set is returned; if none has it, the null-context set is tried.
     * context_list must not be null.
     */
    public synchronized PropertySet getPropertySet(String name, Object[] context_list) {
        PropertySet property = null;
        for (int i = 0; i < context_list.length; i++) {
            Map<String, PropertySet> plist = mPropertyMap.get(context_list[i]);
            if (plist != null) {
                property = plist.get(name);
                if (property != null)
                    break;
            }
        }
        if (property == null)
            property = getPropertySet(name);
        return property;
    }

    public synchronized PropertySet getPropertySet(String name) {
        Map<String, PropertySet> plist = mPropertyMap.get(null);
        // Returns null if nothing was ever registered under the null context.
        return plist == null ? null : plist.get(name);
    }

    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void dump(Dumpper d) {
        d.dump("mPropertyMap", mPropertyMap);
    }
}
