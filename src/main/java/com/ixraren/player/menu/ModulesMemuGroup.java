/*
 * Builds the "modules" group with one property-set submenu per registered module that has a config
 * set. Each submenu is named and titled from its module, and modules whose set is null are
 * skipped.
 */
package com.ixraren.player.menu;

import com.ixraren.player.module.IModule;
import com.ixraren.player.module.ModuleManager;

public class ModulesMemuGroup extends MenuGroup {

	public ModulesMemuGroup(String title) {
        super("modules", title);

        for (IModule mod : ModuleManager.getInstance().getModules()) {

            if (mod.getConfigSet() != null) {
            	add(new PropertySetMenuGroup(mod.getName(), mod.getTitle(), mod.getConfigSet()));
            }
        }
	}
}
