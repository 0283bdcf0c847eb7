package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.menu.MenuItem;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.view.GlobalPlayInfoForUI;

import java.util.List;

/**
 * A menu column over one configurable key of the play: the items are the values offered
 * (getValues), the selected item is the current value, and choosing an item sets the key on the
 * player, or as a global config when the info is the global one. getProp names the property whose
 * change remakes the column.
 */
public abstract class PropMenuGroupMaker<E> extends MenuGroupMaker {
	protected final PlayInfoForUI mInfo;
	protected final PropConfigurableKey<E> mKey;
	private final PropKey<?> mProp;
	private final String mName;
	private List<E> mValues;

	protected PropMenuGroupMaker(PlayInfoForUI info, String name, PropConfigurableKey<E> key, PropKey<?> prop) {
		mInfo = info;
		mName = name;
		mKey = key;
		mProp = prop;
	}

	public PropKey<?> getProp() {
		return mProp;
	}

	public boolean isGlobal() {
		return mInfo instanceof GlobalPlayInfoForUI;
	}

	/** The values offered, in menu order; null or empty when the menu has nothing to offer. */
	protected abstract List<E> getValues();

	protected abstract String getTitle(Context context);

	protected abstract String getItemTitle(Context context, E value);

	/** Index of the current value in the values, -1 when none is current. */
	protected int getSelected(List<E> values) {
		E current = isGlobal() ? mInfo.getGlobalConfig(mKey, false)
				: mInfo.mPackage == null ? null : mInfo.mPackage.getProp(mKey);
		return values.indexOf(current);
	}

	@Override
	public void makeMenuGroup(Context context, OnMadeListener listener, boolean allowSingle) {
		List<E> values = getValues();
		mValues = values;
		if (values == null || values.isEmpty() || (!allowSingle && values.size() == 1)) {
			listener.onMade(this, null);
			return;
		}
		MenuGroup group = new MenuGroup(mName, getTitle(context));
		for (E v : values) {
			group.items.add(new MenuItem(String.valueOf(v), getItemTitle(context, v), v));
		}
		group.index = getSelected(values);
		listener.onMade(this, group);
	}

	@Override
	public void doCommand(int index) {
		List<E> values = mValues;
		if (values == null || index < 0 || index >= values.size()) {
			return;
		}
		apply(values.get(index), index);
	}

	/** Sets the chosen value. */
	protected void apply(E value, int index) {
		if (isGlobal()) {
			mInfo.setGlobalConfig(mKey, value, true);
		} else if (mInfo.mPlayer != null) {
			mInfo.mPlayer.setConfig(mKey, value);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + (isGlobal() ? "(global)" : "");
	}
}
