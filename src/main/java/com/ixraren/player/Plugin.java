/*
 * Empty abstract base that plugins extend, adding nothing to PluginBase.
 */
package com.ixraren.player;

import com.ixraren.player.plugin.PluginBase;

abstract public class Plugin extends PluginBase {

}
