/*
 * Each override follows one pattern: take mLock, call the ArrayList implementation, then release
 * the lock in a finally block, so a thrown exception never leaves the lock held. Every constructor
 * creates its own fair ReentrantLock after the superclass is set up. That lock is the only state
 * the overrides share. Because the lock is reentrant, an inherited method that calls another
 * overridden method on the same thread takes the lock again instead of blocking.
 */
package com.belnovio.android.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ArrayList whose single calls are guarded by a fair lock; sequences of calls are not atomic
 * together.
 */
public class LockArrayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned only in the constructors. Passing true makes the lock fair, so it goes to the
     * longest-waiting thread rather than to whichever thread asks first.
     */
    private ReentrantLock mLock;

    public LockArrayList() {
        super();
        mLock = new ReentrantLock(true);
    }
    
    public LockArrayList(int initialCapacity) {
        super(initialCapacity);
        mLock = new ReentrantLock(true);
    }
    
    public LockArrayList(Collection<? extends T> collection) {
        super(collection);
        mLock = new ReentrantLock(true);
    }
    
    /**
     * This overload takes the lock, like the other add methods.
     */
    public void add(int index, T lineup) {
        mLock.lock();
        try {
            super.add(index, lineup);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The false default is never returned on failure: if super.add throws, finally unlocks and the
     * exception propagates. The same holds for the defaults in the other returning methods.
     */
    public boolean add(T object) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.add(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public boolean addAll(int index, Collection<? extends T> collection) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.addAll(index, collection);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public boolean addAll(Collection<? extends T> collection) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.addAll(collection);
        } finally {
            mLock.unlock();
        }
        return ret;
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
     * ArrayList.clone copies fields through Object.clone, so the copy holds this same mLock
     * object, and calls on the original and the copy take turns on one lock.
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

    public boolean contains(Object object) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.contains(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public void ensureCapacity(int minimumCapacity) {
        mLock.lock();
        try {
            super.ensureCapacity(minimumCapacity);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Only this list's lock is held. The compared object is read without taking its lock, even
     * when it is another LockArrayList.
     */
    public boolean equals(Object object) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.equals(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    /**
     * A check followed by a get uses two separate lock holds. For example, size() returns 1,
     * another thread calls clear(), and get(0) then throws IndexOutOfBoundsException after the
     * finally has unlocked.
     */
    public T get(int index) {
        mLock.lock();
        T ret = null;
        try {
            ret = super.get(index);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public int hashCode() {
        mLock.lock();
        int ret = 0;
        try {
            ret = super.hashCode();
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public int indexOf(Object object) {
        mLock.lock();
        int ret = 0;
        try {
            ret = super.indexOf(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        mLock.lock();
        try {
            return super.isEmpty();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The lock is held only while the iterator is created, not while it is used, so iterating
     * alongside writes from other threads is still unguarded.
     */
    public Iterator<T> iterator() {
        mLock.lock();
        try {
            return super.iterator();
        } finally {
            mLock.unlock();
        }
    }

    public int lastIndexOf(Object object) {
        mLock.lock();
        int ret = 0;
        try {
            ret = super.lastIndexOf(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public T remove(int index) {
        mLock.lock();
        T ret = null;
        try {
            ret = super.remove(index);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    /**
     * Java picks this overload only for an Object argument. On a LockArrayList<Integer>, remove(3)
     * calls remove(int) and drops index 3, while remove(Integer.valueOf(3)) removes the value 3.
     */
    @Override
    public boolean remove(Object object) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.remove(object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    protected void removeRange(int start, int end) {
        mLock.lock();
        try {
            super.removeRange(start, end);
        } finally {
            mLock.unlock();
        }
    }

    public T set(int index, T object) {
        mLock.lock();
        T ret = null;
        try {
            ret = super.set(index, object);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    @Override
    public int size() {
        mLock.lock();
        int ret = 0;
        try {
            ret = super.size();
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public Object[] toArray() {
        mLock.lock();
        Object[] ret = null;
        try {
            ret = super.toArray();
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    /**
     * The method's own type parameter T hides the class's T, so the result's element type comes
     * from the array passed in, not from the list.
     */
    public <T> T[] toArray(T[] array) {
        mLock.lock();
        T[] ret = null;
        try {
            ret = super.toArray(array);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    public void trimToSize() {
        mLock.lock();
        try {
            super.trimToSize();
        } finally {
            mLock.unlock();
        }
    }

    
    /**
     * As with iterator(), the returned iterator walks the list without the lock.
     */
    public ListIterator<T> listIterator() {
        mLock.lock();
        try {
            return super.listIterator();
        } finally {
            mLock.unlock();
        }
    }

    
    /**
     * ArrayList checks location against the size when the iterator is created, while the lock is
     * held. Later next and previous calls run outside the lock.
     */
    public ListIterator<T> listIterator(int location) {
        mLock.lock();
        try {
            return super.listIterator(location);
        } finally {
            mLock.unlock();
        }
    }

    
    /**
     * The returned view reads and writes the backing list directly, outside the lock.
     */
    public List<T> subList(int start, int end) {
        mLock.lock();
        List<T> ret = null;
        try {
            ret = super.subList(start, end);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    
    /**
     * AbstractCollection.containsAll calls contains for each element of the argument, and each
     * call takes mLock again on the same thread. The argument collection itself is iterated
     * without any lock of its own.
     */
    public boolean containsAll(Collection<?> collection) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.containsAll(collection);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    
    public boolean removeAll(Collection<?> collection) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.removeAll(collection);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    
    public boolean retainAll(Collection<?> collection) {
        mLock.lock();
        boolean ret = false;
        try {
            ret = super.retainAll(collection);
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    
    /**
     * AbstractCollection.toString walks the list through iterator(), which takes mLock again on
     * the same thread, so the whole walk runs inside this outer hold.
     */
    public String toString() {
        mLock.lock();
        String ret = null;
        try {
            ret = super.toString();
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    
    /**
     * Runs on the finalizer thread when the list is collected, with the same lock-and-delegate
     * steps as the other overrides.
     */
    protected void finalize() throws Throwable {
        mLock.lock();
        try {
            super.finalize();
        } finally {
            mLock.unlock();
        }
    }
}
