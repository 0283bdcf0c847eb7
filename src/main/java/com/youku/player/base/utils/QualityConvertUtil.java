/*
 * Converts between quality and definition codes through a two-way map. The static block fills it
 * with identity pairs 0 to 5, so each of these codes converts to itself.
 */
package com.youku.player.base.utils;

public class QualityConvertUtil {

    private static BidiMap<Integer, Integer> sDefinitionMap = new BidiMap<>();

    static {
        sDefinitionMap.put(0, 0);
        sDefinitionMap.put(1, 1);
        sDefinitionMap.put(2, 2);
        sDefinitionMap.put(3, 3);
        sDefinitionMap.put(4, 4);
        sDefinitionMap.put(5, 5);
    }

    public static int quality2Definition(int quality) {
        return sDefinitionMap.getValue(quality);
    }

    public static int definition2Quality(int definition) {
        return sDefinitionMap.getKey(definition);
    }
}
