/*
 * Module contract: a name, a title and a configuration property set, plus dumping for debug
 * output.
 */
package com.ixraren.player.module;

import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;

public interface IModule extends Dumpable {
    public String getName();

    public String getTitle();

    public PropertySet getConfigSet();
}
