/*
 * Mirrors a catalog group as a menu, naming children by their 1-based position ("1", "2", ...).
 * Nested catalog groups become nested menu groups recursively, and other entries become leaves
 * titled by PROP_TITLE with the entry as data.
 */
package com.ixraren.player.menu;

import com.ixraren.player.core.PlayCatalog;

public class PlayCatalogMenuGroup extends MenuGroup {

	public PlayCatalogMenuGroup(String name, PlayCatalog.Group group) {
		super(name, group.getTitle(), group);
		
		int i = 1;
		for (PlayCatalog.Item item : group.getItems()) {
			if (item instanceof PlayCatalog.Group) {
				add(new PlayCatalogMenuGroup(String.valueOf(i), (PlayCatalog.Group) item));
			} else {
				add(new MenuItem(String.valueOf(i),
							item.getProp(PlayCatalog.Group.PROP_TITLE),
							item));
			}
			// The counter advances even when add() drops an entry whose kind differs from the
			// first child, so names keep the catalog positions.
			++i;
		}
	}
}
