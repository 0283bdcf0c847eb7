/*
 * Tree node for browsable shared content: each node holds a list of child nodes that subclasses
 * fill through fetchChild or fetchChildSync, plus an int marking it a container or an item.
 * addChild and removeChild change the list while holding its lock, then tell the one weakly held
 * listener, if it is still reachable, whether the change took place. findChild searches the whole
 * subtree depth first using the subclass's isEqualTo, while containsChild checks only direct
 * children. compareByName puts containers before items, then orders by locale collation of
 * lowercased titles.
 */
package com.belnovio.android.net.share;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class DeviceContent implements Serializable {
	private static final long serialVersionUID = 4761355471920052313L;
	/**
	 * Transient, so serialization skips it and a deserialized node has no listener until one is
	 * set again; the weak reference lets the listener be collected.
	 */
	private transient WeakReference<DeviceContentChangeListner> mDeviceContentChangeListner = null;

	public void setDeviceContentChangeListner(
			DeviceContentChangeListner listner) {
		mDeviceContentChangeListner = new WeakReference<DeviceContent.DeviceContentChangeListner>(
				listner);
	}

	public interface DeviceContentChangeListner {
		void onAddChild(boolean bloacladd, DeviceContent content,
				DeviceContent parent);

		void onRemoveChild(boolean bloacl, DeviceContent content,
				DeviceContent parent);
	}

	public static final int CONTENT_TYPE_CONTAINER = 0;
	public static final int CONTENT_TYPE_ITEM = 1;

	/**
	 * container item
	 */
	protected int contentType = CONTENT_TYPE_CONTAINER;
	protected List<DeviceContent> children = new ArrayList<DeviceContent>();

	/**
	 * Example: a container titled "b" against an item titled "a" gives -1, so the container sorts
	 * first whatever the titles.
	 */
	public static Comparator<DeviceContent> compareByName = new Comparator<DeviceContent>() {
		public int compare(DeviceContent object1, DeviceContent object2) {
			if (object1.getContentType() == CONTENT_TYPE_CONTAINER
					&& object2.getContentType() != CONTENT_TYPE_CONTAINER) {
				return -1;
			} else if (object2.getContentType() == CONTENT_TYPE_CONTAINER
					&& object1.getContentType() != CONTENT_TYPE_CONTAINER) {
				return 1;
			}
			// Titles must be non-null, since toLowerCase is called on both.
			return Collator.getInstance(Locale.getDefault()).compare(
					object1.getContentTitle().toLowerCase(),
					object2.getContentTitle().toLowerCase());
		}
	};

	public boolean addChild(DeviceContent content) {
		boolean bloacl = false;
		synchronized (children) {
			// A duplicate by isEqualTo returns true without adding it and without notifying the
			// listener.
			if (containsChild(content)) {
				return true;
			}
			bloacl = children.add(content);
			if (mDeviceContentChangeListner != null) {
				DeviceContentChangeListner listner = mDeviceContentChangeListner
						.get();
				if (listner != null) {
					listner.onAddChild(bloacl, content, this);
				}
			}
		}
		return bloacl;
	}

	public boolean removeChild(DeviceContent content) {
		boolean bloacl = false;
		synchronized (children) {
			// List.remove matches by equals, not isEqualTo; the listener is told even when nothing
			// was removed, with false.
			bloacl = children.remove(content);
			if (mDeviceContentChangeListner != null) {
				DeviceContentChangeListner listner = mDeviceContentChangeListner
						.get();
				if (listner != null) {
					listner.onRemoveChild(bloacl, content, this);
				}
			}
		}
		return bloacl;
	}

	public void refresh() {
		synchronized (children) {
			children.clear();
			// fetchChild runs while the lock is held, so other synchronized callers wait until it
			// returns.
			fetchChild();
		}
	}

	public void refreshSync() {
		synchronized (children) {
			children.clear();
		}
		// Called after the lock is released, so other threads can see the emptied list before it
		// is refilled; the default fetchChildSync adds nothing.
		fetchChildSync();
	}

	public Iterator<DeviceContent> iterator() {
		// Returns an iterator over the live list, not a copy, and takes no lock.
		return children.iterator();
	}

	public boolean hasChild() {
		return children.size() > 0;
	}

	public List<DeviceContent> getChildren() {
		return this.children;
	}

	public void setChildren(List<DeviceContent> children) {
		// Synchronization locks on the list object itself, so replacing the list changes which
		// lock later calls use.
		this.children = children;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public DeviceContent findChild(DeviceContent content) {
		if (content != null) {
			if (children.size() > 0) {
				for (Iterator<DeviceContent> itr = children.iterator(); itr
						.hasNext();) {
					DeviceContent c = itr.next();
					if (c.isEqualTo(content))
						return c;
					// Recurses into this child's subtree before moving to the next sibling, so the
					// first match in depth-first order is returned.
					c = c.findChild(content);
					if (c != null)
						return c;
				}
			}
		} else {
			// a null content stands for this node itself
			return this;
		}
		return null;
	}

	public boolean containsChild(DeviceContent content) {
		// A null argument gives false here, whereas findChild returns this node for null.
		if (content == null) return false;
		for (Iterator<DeviceContent> itr = children.iterator(); itr.hasNext();) {
			DeviceContent c = itr.next();
			if (c.isEqualTo(content))
				return true;
		}
		return false;
	}

	public abstract String getContentTitle();

	public abstract void fetchChild();
	
	public void fetchChildSync(){}
	
	@Override
	public abstract DeviceContent clone();

	public abstract boolean isEqualTo(DeviceContent content);

	public abstract String getResource();

	public abstract NetSharePlayHistory getPlayHistory();
	public abstract NetSharePlayHistory creatPlayHistory();
	public abstract String getPlayHistoryContentKey();

	public abstract NetShareShotcut createShortcut();

	public abstract NetShareShotcut getShotcut();
}
