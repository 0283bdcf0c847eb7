/*
 * Base class for plugins: init receives the plugin context, and zero means success.
 */
package com.ixraren.player.plugin;

import android.content.Context;

public abstract class PluginBase {
    public abstract int init(Context ctx);
    
    protected void addDependency(String pkgName) {
    }
}
