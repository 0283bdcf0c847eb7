/*
 * A LinkedList whose overridden operations each hold one fair ReentrantLock for the duration of
 * the matching LinkedList call, so threads calling these methods never run inside the node
 * structure at the same time. Every override has the same shape: take the lock, delegate to super,
 * release the lock in finally. The lock is released even when the superclass throws, for example
 * get(5) on a three-element list. The lock belongs to each instance, so two separate lists never
 * block each other.
 */
package com.belnovio.android.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

public class LockLinkedList<T> extends LinkedList<T> {
	private static final long serialVersionUID = -877805030956531302L;
	
	/**
	 * Fair mode grants the lock to the longest-waiting thread, so a steady stream of readers such
	 * as size() cannot starve a writer. Because the lock is reentrant, a thread that already holds
	 * it can enter another override on the same list without deadlocking.
	 */
	private ReentrantLock mLock = new ReentrantLock(true);
	
	/**
	 * location may equal size(), which appends; any index outside 0..size() makes the superclass
	 * throw IndexOutOfBoundsException, and the finally still unlocks.
	 */
	@Override
	public void add(int location, T object) {
		mLock.lock();
		try {
			super.add(location, object);
		} finally {
			mLock.unlock();
		}
	}
	
	@Override
	public boolean add(T object) {
		mLock.lock();
		try {
			return super.add(object);
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * The whole collection goes in during a single lock hold, so other callers of these methods
	 * see either none of its elements or all of them.
	 */
	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		mLock.lock();
		try {		
			return super.addAll(location, collection);
		} finally {
			mLock.unlock();
		}		
	}
	
	@Override
	public boolean addAll(Collection<? extends T> collection) {
		mLock.lock();
		try {
			return super.addAll(collection);
		} finally {
			mLock.unlock();
		}				
	}
	
	@Override
	public void addFirst(T object) {
		mLock.lock();
		try {
			super.addFirst(object);
		} finally {
			mLock.unlock();
		}				
	}
	
	@Override
	public void addLast(T object) {
		mLock.lock();
		try {		
			super.addLast(object);
		} finally {
			mLock.unlock();
		}				
	}
	
	@Override
	public void clear() {		
		mLock.lock();
		try {
			super.clear();
		} finally {
			mLock.unlock();
		}				
	}

	@Override
	public Object clone() {
		mLock.lock();
		try {
			return super.clone();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public boolean contains(Object object) {
		mLock.lock();
		try {
			return super.contains(object);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public Iterator<T> descendingIterator() {
		mLock.lock();
		try {
			return super.descendingIterator();		
		} finally {
			mLock.unlock();
		}	
	}

	/**
	 * Valid indexes run from 0 to size()-1.
	 */
	@Override
	public T get(int location) {
		mLock.lock();
		try {
			return super.get(location);		
		} finally {
			mLock.unlock();
		}			
	}

	/**
	 * Throws NoSuchElementException on an empty list, whereas peekFirst returns null.
	 */
	@Override
	public T getFirst() {
		mLock.lock();
		try {
			return super.getFirst();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public T getLast() {
		mLock.lock();
		try {
			return super.getLast();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public int indexOf(Object object) {
		mLock.lock();
		try {
			return super.indexOf(object);		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public int lastIndexOf(Object object) {
		mLock.lock();
		try {
			return super.lastIndexOf(object);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public ListIterator<T> listIterator(int location) {
		mLock.lock();
		try {
			return super.listIterator(location);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public boolean offer(T o) {
		mLock.lock();
		try {
			return super.offer(o);		
		} finally {
			mLock.unlock();
		}			
	}

	@Override
	public T element() {
		mLock.lock();
		try {
			return super.element();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public boolean offerFirst(T e) {
		mLock.lock();
		try {
			return super.offerFirst(e);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public boolean offerLast(T e) {
		mLock.lock();
		try {
			return super.offerLast(e);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public T peek() {
		mLock.lock();
		try {
			return super.peek();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public T peekFirst() {
		mLock.lock();
		try {
			return super.peekFirst();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public T peekLast() {
		mLock.lock();
		try {
			return super.peekLast();		
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Returns null on an empty list; pop, remove() and removeFirst throw NoSuchElementException
	 * instead.
	 */
	@Override
	public T poll() {
		mLock.lock();
		try {
			return super.poll();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public T pollFirst() {
		mLock.lock();
		try {
			return super.pollFirst();		
		} finally {
			mLock.unlock();
		}
	}

	@Override
	public T pollLast() {
		mLock.lock();
		try {
			return super.pollLast();		
		} finally {
			mLock.unlock();
		}			
	}

	@Override
	public T pop() {
		mLock.lock();
		try {
			return super.pop();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public void push(T e) {
		mLock.lock();
		try {
			super.push(e);		
		} finally {
			mLock.unlock();
		}			
	}

	@Override
	public T remove(int location) {
		mLock.lock();
		try {
			return super.remove(location);		
		} finally {
			mLock.unlock();
		}			
	}

	/**
	 * Removes only the first element equal by equals (null matches null): [a, b, a] becomes [b,
	 * a]. Returns false when nothing matches.
	 */
	@Override
	public boolean remove(Object object) {
		mLock.lock();
		try {
			return super.remove(object);		
		} finally {
			mLock.unlock();
		}
	}

	@Override
	public T removeFirst() {
		mLock.lock();
		try {
			return super.removeFirst();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public T remove() {
		mLock.lock();
		try {
			return super.remove();		
		} finally {
			mLock.unlock();
		}
	}

	@Override
	public boolean removeFirstOccurrence(Object object) {
		mLock.lock();
		try {
			return super.removeFirstOccurrence(object);		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public T removeLast() {
		mLock.lock();
		try {
			return super.removeLast();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public boolean removeLastOccurrence(Object object) {
		mLock.lock();
		try {
			return super.removeLastOccurrence(object);		
		} finally {
			mLock.unlock();
		}		
	}

	/**
	 * Returns the element that was replaced.
	 */
	@Override
	public T set(int location, T object) {
		mLock.lock();
		try {
			return super.set(location, object);		
		} finally {
			mLock.unlock();
		}	
	}

	/**
	 * Each call holds the lock only for itself. A size() check followed by getFirst() is two
	 * separate holds, and another thread may remove elements in between.
	 */
	@Override
	public int size() {
		mLock.lock();
		try {
			return super.size();		
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public Object[] toArray() {
		mLock.lock();
		try {
			return super.toArray();		
		} finally {
			mLock.unlock();
		}			
	}

	@Override
	public <T> T[] toArray(T[] array) {
		mLock.lock();
		try {
			return super.toArray(array);		
		} finally {
			mLock.unlock();
		}				
	}
	
	@Override
	public Iterator<T> iterator() {
		mLock.lock();
		try {
			return super.iterator();		
		} finally {
			mLock.unlock();
		}		
	}

	/**
	 * True for any List holding equal elements in the same order, as the List contract requires.
	 */
	@Override
	public boolean equals(Object o) {
		mLock.lock();
		try {
			return super.equals(o);		
		} finally {
			mLock.unlock();
		}		
	}

	/**
	 * Depends on order: [a, b] and [b, a] usually hash differently.
	 */
	@Override
	public int hashCode() {
		mLock.lock();
		try {
			return super.hashCode();		
		} finally {
			mLock.unlock();
		}	
	}

	@Override
	public ListIterator<T> listIterator() {
		mLock.lock();
		try {
			return super.listIterator();		
		} finally {
			mLock.unlock();
		}	
	}

	/**
	 * AbstractList calls removeRange when clear() is used on a subList, so this override puts that
	 * path under the lock too. fromIndex is inclusive and toIndex exclusive: (1, 3) on [a, b, c,
	 * d] leaves [a, d].
	 */
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		mLock.lock();
		try {
			super.removeRange(fromIndex, toIndex);
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public List<T> subList(int fromIndex, int toIndex) {
		mLock.lock();
		try {
			return super.subList(fromIndex, toIndex);
		} finally {
			mLock.unlock();
		}		
	}

	/**
	 * The inherited implementation calls contains() for each element. The reentrant lock lets
	 * those nested calls proceed while this thread already holds it.
	 */
	@Override
	public boolean containsAll(Collection<?> collection) {
		mLock.lock();
		try {
			return super.containsAll(collection);
		} finally {
			mLock.unlock();
		}		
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
	 * Returns true if at least one element was removed.
	 */
	@Override
	public boolean removeAll(Collection<?> collection) {
		mLock.lock();
		try {
			return super.removeAll(collection);
		} finally {
			mLock.unlock();
		}		
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		mLock.lock();
		try {
			return super.retainAll(collection);
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Produces text such as "[a, b]", or "[]" for an empty list.
	 */
	@Override
	public String toString() {
		mLock.lock();
		try {
			return super.toString();
		} finally {
			mLock.unlock();
		}
	}
}
