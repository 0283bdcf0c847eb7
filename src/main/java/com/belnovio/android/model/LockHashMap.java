/*
 * A HashMap whose overridden operations each run while holding one fair ReentrantLock, so calls to
 * them from different threads run one at a time. Each override takes the lock, calls the HashMap
 * version inside try and unlocks in finally, so an exception cannot leave the lock held. Waiting
 * threads get the lock in roughly the order they asked for it.
 */
package com.belnovio.android.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class LockHashMap<K, V> extends HashMap<K, V> {

    /**
     * Fixed so that the serialized form stays compatible across builds of this class.
     */
    private static final long serialVersionUID = 3407762151872536971L;

    private ReentrantLock mLock;

    public LockHashMap() {
        super();
        // Passing true makes the lock fair: the thread that has waited longest gets the lock next.
        mLock = new ReentrantLock(true);
    }

    public void clear() {
        mLock.lock();
        try {
            super.clear();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Object cloning copies fields shallowly, so the copy holds a reference to this same lock
     * object.
     */
    public Object clone() {
        mLock.lock();
        Object obj = null;
        try {
            obj = super.clone();
        } finally {
            mLock.unlock();
        }
        return obj;
    }

    public boolean containsKey(Object key) {
        mLock.lock();
        boolean containtKey = false;
        try {
            containtKey = super.containsKey(key);
        } finally {
            mLock.unlock();
        }
        return containtKey;
    }

    public boolean containsValue(Object value) {
        mLock.lock();
        boolean containtValue = false;
        try {
            containtValue = super.containsValue(value);
        } finally {
            mLock.unlock();
        }
        return containtValue;
    }

    public Set<java.util.Map.Entry<K, V>> entrySet() {
        mLock.lock();
        Set<Map.Entry<K, V>> entrySet = null;
        try {
            entrySet = super.entrySet();
        } finally {
            mLock.unlock();
        }
        return entrySet;
    }

    public V get(Object key) {
        mLock.lock();
        V value = null;
        try {
            value = super.get(key);
        } finally {
            mLock.unlock();
        }
        return value;
    }

    public boolean isEmpty() {
        mLock.lock();
        boolean isEmpty = false;
        try {
            isEmpty = super.isEmpty();
        } finally {
            mLock.unlock();
        }
        return isEmpty;
    }

    public Set<K> keySet() {
        mLock.lock();
        Set<K> keySet = null;
        try {
            keySet = super.keySet();
        } finally {
            mLock.unlock();
        }
        return keySet;
    }

    /**
     * Returns the previous value, or null when the key was absent or was mapped to null.
     */
    public V put(K key, V value) {
        mLock.lock();
        V oldValue = null;
        try {
            oldValue = super.put(key, value);
        } finally {
            mLock.unlock();
        }
        return oldValue;
    }

    /**
     * The lock is held for the whole copy, so no other locked call on this map sees it partly
     * filled.
     */
    public void putAll(Map<? extends K, ? extends V> map) {
        mLock.lock();
        try {
            super.putAll(map);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns the removed value, or null when the key was absent or was mapped to null.
     */
    public V remove(Object key) {
        mLock.lock();
        V value = null;
        try {
            value = super.remove(key);
        } finally {
            mLock.unlock();
        }
        return value;
    }

    public int size() {
        mLock.lock();
        int size = 0;
        try {
            size = super.size();
        } finally {
            mLock.unlock();
        }
        return size;
    }

    public Collection<V> values() {
        mLock.lock();
        Collection<V> values = null;
        try {
            values = super.values();
        } finally {
            mLock.unlock();
        }
        return values;
    }
}
