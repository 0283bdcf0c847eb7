/*
 * A menu tree node whose children are either all leaf items or all child groups, together with the
 * index of its selected child. A selection path is an int array of child positions from this group
 * downward. getSelection completes a partial path by following stored indices. setSelection walks
 * a path by position or by name/title, storing indices on the way, and asks the select hook before
 * a leaf is chosen. Subclasses override select to veto or apply that choice. Parceling writes the
 * parent fields, then the index, the child count and each child.
 */
package com.ixraren.player.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MenuGroup extends MenuItem {

	public static final Parcelable.Creator<MenuGroup> CREATOR = new Parcelable.Creator<MenuGroup>() {

		@Override
		public MenuGroup createFromParcel(Parcel source) {
			return new MenuGroup(source);
		}

		@Override
		public MenuGroup[] newArray(int size) {
			return new MenuGroup[size];
		}
	};

	public List<MenuItem> items;
	/**
	 * Position of the selected child in items; a negative value means no selection, and
	 * getSelection and getSelectedItem then stop at this group.
	 */
	public int index;

	public MenuGroup(Parcel source) {
		super(source);
		items = new ArrayList<MenuItem>();
		index = source.readInt();
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			items.add((MenuItem) source.readParcelable(MenuGroup.class
					.getClassLoader()));
		}
	}

	public MenuGroup(String name, String title, Object data, int selected) {
		super(name, title, data);
		items = new ArrayList<MenuItem>();
		index = selected;
	}

	public MenuGroup(String name) {
		this(name, name, 0);
	}

	public MenuGroup(String name, String title) {
		this(name, title, null, 0);
	}

	public MenuGroup(String name, String title, Object data) {
		this(name, title, data, 0);
	}

	public MenuGroup(String name, int selected) {
		this(name, name, selected);
	}

	public MenuGroup(String name, String title, int selected) {
		this(name, title, null, selected);
	}
	
	/**
	 * Overloads are picked by static type: an argument typed as MenuItem lands here and is added
	 * only while the list holds no groups. Rejected items are dropped silently, and this group is
	 * still returned for chaining.
	 */
	public MenuGroup add(MenuItem item) {
		if (items.isEmpty() || !(items.get(0) instanceof MenuGroup)) {
			items.add(item);
		}
		return this;
	}
	
	/**
	 * Accepted only when the list is empty or already holds groups, so a group of leaves never
	 * gains a group child through add.
	 */
	public MenuGroup add(MenuGroup item) {
		if (items.isEmpty() || items.get(0) instanceof MenuGroup) {
			items.add(item);
		}
		return this;
	}

	public MenuGroup addGroup(String name) {
		return addGroup(name, name);
	}

	public MenuGroup addGroup(String name, String title) {
		MenuGroup group = new MenuGroup(name, title, 0);
		add(group);
		return group;
	}
	
	public MenuGroup addGroup(String name, String title, int index) {
		MenuGroup group = new MenuGroup(name, title, index);
		add(group);
		return group;
	}

	public int[] getSelection(int[] paths) {
		return getSelection(paths, 0);
	}
	
	public int[] getSelection() {
		return getSelection(new int[0], 0);
	}
	
	/**
	 * Follows the stored index down to a leaf. It returns this group itself when it is empty or
	 * has a negative index.
	 */
	public MenuItem getSelectedItem() {
		MenuItem item = this;
		if (!items.isEmpty() && index >= 0) {
			item = items.get(index);
			if (item instanceof MenuGroup) {
				item = ((MenuGroup) item).getSelectedItem();
			}
		}
		return item;
	}

	public boolean setSelection(int[] paths) {
		return setSelection(paths, 0);
	}
	
	public boolean setSelection(String[] paths) {
		return setSelection(paths, 0);
	}
	
	/**
	 * Example: this group has index 1 and is asked with paths {}; child 1 is a group with index 0
	 * over leaves, so that child is asked with {1} and returns {1,0}. A path that runs past a leaf
	 * or uses an out-of-range position gives null. A path given fully down to a leaf is returned
	 * as the same array.
	 */
	protected int[] getSelection(int[] paths, int depth) {
		if (depth < paths.length) {
			if (paths[depth] >= 0 && paths[depth] < items.size()) {
				MenuItem item = items.get(paths[depth]);
				if (item instanceof MenuGroup) {
					return ((MenuGroup) item).getSelection(paths, depth + 1);
				} else if (depth + 1 == paths.length) {
					return paths;
				}
			}
		} else if (depth == paths.length) {
			if (!items.isEmpty() && index >= 0) {
				// Copies into a longer array, so the caller's array is never modified.
				int[] newpaths = Arrays.copyOf(paths, depth + 1);
				newpaths[depth] = index;
				MenuItem item = items.get(index);
				if (item instanceof MenuGroup) {
					return ((MenuGroup) item).getSelection(newpaths, depth + 1);
				} else {
					return newpaths;
				}
			} else {
				return paths;
			}
		}
		return null;
	}
	
	/**
	 * Indices are stored at each group level before recursing, so a deeper failure still leaves
	 * the outer indices changed. A leaf must be the last path element, and its index is set only
	 * when select() agrees.
	 */
	protected boolean setSelection(int[] paths, int depth) {
		if (depth < paths.length) {
			if (paths[depth] < items.size()) {
				MenuItem item = items.get(paths[depth]);
				if (item instanceof MenuGroup) {
					index = paths[depth];
					if (depth + 1 < paths.length) {
						return ((MenuGroup) item).setSelection(paths,
								depth + 1);
					} else {
						return true;
					}
				} else if (depth + 1 == paths.length) {
					if (select(paths[depth])) {
						index = paths[depth];
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Case-insensitive. All names are tried before any title, and the first match wins.
	 */
	private MenuItem find(String key) {
		for (MenuItem item : items) {
			if (key.equalsIgnoreCase(item.name)) {
				return item;
			}
		}
		for (MenuItem item : items) {
			if (key.equalsIgnoreCase(item.title)) {
				return item;
			}
		}
		return null;
	}
	
	private boolean setSelection(String[] path, int depth) {
		if (depth < path.length) {
			MenuItem item = find(path[depth]);
			if (item != null) {
				if (item instanceof MenuGroup) {
					index = items.indexOf(item);
					if (depth + 1 < path.length) {
						return ((MenuGroup) item).setSelection(path,
								depth + 1);
					} else {
						return true;
					}
				} else if (depth + 1 == path.length) {
					int i = items.indexOf(item);
					if (select(i)) {
						index = i;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Hook called before a leaf becomes selected; returning false leaves index unchanged and fails
	 * setSelection. The default always allows the selection.
	 */
	protected boolean select(int index) {
		return true;
	}

	public boolean isSuperGroup() {
		return !items.isEmpty() && items.get(0) instanceof MenuGroup;
	}
	
	/**
	 * Same comparison as equals but ignoring the selected index. The icon is compared with ==.
	 */
	public boolean equalsNotIndex(MenuGroup obj) {
		return title.equals(obj.title) && icon == obj.icon && items.equals(obj.items);
	}
	
	public boolean equals(MenuGroup obj) {
		return title.equals(obj.title) && icon == obj.icon && index == obj.index && items.equals(obj.items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(index);
		dest.writeInt(items.size());
		for (MenuItem item : items) {
			dest.writeParcelable(item, flags);
		}
	}
}
