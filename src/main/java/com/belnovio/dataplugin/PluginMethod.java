/*
 * Handler contract that DataPluginDelegate dispatches to by name, with raw argument arrays.
 */
package com.belnovio.dataplugin;

public interface PluginMethod {
	public abstract Object invoke(Object[] objects);
}
