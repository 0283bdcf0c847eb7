/*
 * Binder factory for the wallpaper player UI. Its PropKey constants name each frame, list item and
 * play-bar piece that a factory can build binders for. Registration, lookup and listing go through
 * Factory's static methods, keyed by WallpaperUIFactory.class.
 */
package com.ixraren.player.view;

import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.menu.MenuItem;
import com.ixraren.player.widget.TreeAdapter;

import java.util.Collection;

public abstract class WallpaperUIFactory extends BinderFactory {
	/**
	 * Most keys carry a PlayInfoForUI, so their binders render from the shared playback state. The
	 * string label does not always match the field name: for example, KEY_FRAME_MENU uses
	 * FRAME_CTRL and KEY_FRAME_PLAY uses FRAME_INFO.
	 */
	public static final PropKey<PlayInfoForUI> KEY_MAIN = new PropKey<PlayInfoForUI>("MAIN");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_GROUP = new PropKey<PlayInfoForUI>("FRAME_GROUP");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_MENU = new PropKey<PlayInfoForUI>("FRAME_CTRL");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_PLAY = new PropKey<PlayInfoForUI>("FRAME_INFO");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_STATE = new PropKey<PlayInfoForUI>("FRAME_STATE");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_TOAST = new PropKey<PlayInfoForUI>("FRAME_TOAST");
	public static final PropKey<PlayInfoForUI> KEY_FRAME_SPOTS = new PropKey<PlayInfoForUI>("FRAME_SPOTS");

	/**
	 * The tree and item keys carry list data instead of playback state: tree adapters, menu groups
	 * and items, play groups, programs and a description string.
	 */
	public static final PropKey<TreeAdapter> KEY_GROUP_TREE = new PropKey<TreeAdapter>("GROUP_TREE");
	public static final PropKey<TreeAdapter> KEY_MENU_TREE = new PropKey<TreeAdapter>("MENU_TREE");
	public static final PropKey<MenuGroup> KEY_MENU_GROUP = new PropKey<MenuGroup>("MENU_GROUP");
	public static final PropKey<PlayGroup> KEY_ITEM_GROUP = new PropKey<PlayGroup>("ITEM_GROUP");
	public static final PropKey<PlayProgram> KEY_ITEM_PROGRAM = new PropKey<PlayProgram>("ITEM_PROGRAM");
	public static final PropKey<PlayProgram> KEY_ITEM_EPG = new PropKey<PlayProgram>("ITEM_EPG");
	public static final PropKey<String> KEY_ITEM_DESC = new PropKey<String>("ITEM_DESC");
	public static final PropKey<MenuItem> KEY_ITEM_MENU = new PropKey<MenuItem>("ITEM_MENU");

	public static final PropKey<PlayInfoForUI> KEY_STATE_STATE = new PropKey<PlayInfoForUI>("STATE_STATE");
	public static final PropKey<PlayInfoForUI> KEY_STATE_ERROR = new PropKey<PlayInfoForUI>("STATE_ERROR");

	public static final PropKey<PlayInfoForUI> KEY_PLAY_TITLE_BAR = new PropKey<PlayInfoForUI>("PLAY_TITLE_BAR");
	public static final PropKey<PlayInfoForUI> KEY_PLAY_LIVE_EPG = new PropKey<PlayInfoForUI>("PLAY_LIVE_EPG");
	public static final PropKey<PlayInfoForUI> KEY_PLAY_SEEK_BAR = new PropKey<PlayInfoForUI>("PLAY_SEEK_BAR");
	public static final PropKey<PlayInfoForUI> KEY_PLAY_INPUT_TITLE_BAR = new PropKey<PlayInfoForUI>("PLAY_INPUT_TITLE_BAR");

	public static void register(String name, WallpaperUIFactory factory) {
	    register(WallpaperUIFactory.class, name, factory);
	}

	/**
	 * If nothing is registered under the given name, the lookup is tried again with a null name,
	 * so a factory registered under null acts as the default.
	 */
	public static WallpaperUIFactory get(String name) {
		WallpaperUIFactory factory = get(WallpaperUIFactory.class, name);
		if (factory == null) {
		    factory = get(WallpaperUIFactory.class, null);
		}
		return factory;
	}

	public static Collection<String> factorySet() {
	    return getNames(WallpaperUIFactory.class);
	}

	public static Collection<WallpaperUIFactory> getAll() {
	    return getFactories(WallpaperUIFactory.class);
	}

	/**
	 * Declared abstract again so that each concrete UI factory must supply its own mapping from
	 * keys to binders.
	 */
	@Override
	public abstract <E> Binder<E> create(PropKey<E> key);
}
