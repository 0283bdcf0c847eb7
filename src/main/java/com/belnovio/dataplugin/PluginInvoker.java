/*
 * Declares two entry points, one taking a positional argument array and one taking a map, each
 * returning an Object.
 */
package com.belnovio.dataplugin;

import java.util.Map;

public interface PluginInvoker {
    Object call(Object[] objects);
    Object callWithMap(Map map);
}
