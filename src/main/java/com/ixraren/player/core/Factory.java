/*
 * Base for named factories, kept in a static registry keyed first by factory subclass and then by
 * name, so each subclass has its own namespace. Subclasses add instances with register and look
 * them up through get, getNames and getFactories.
 */
package com.ixraren.player.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Factory {

    public Factory() {
    }

    /**
     * The per-class map is created on first registration; registering an existing name replaces
     * the earlier factory.
     */
    private static Map<Class<? extends Factory>, Map<String, Factory>> sMap = new HashMap<>();

    protected static <E extends Factory> void register(Class<E> clazz, String name, E factory) {
        Map<String, Factory> map = sMap.get(clazz);

        if (map == null) {
            map = new HashMap<>();
            sMap.put(clazz, map);
        }

        map.put(name, factory);
    }

    protected static <E extends Factory> E get(Class<E> clazz, String name) {
        Map<String, Factory> map = sMap.get(clazz);

        return (map == null) ? null : (E) map.get(name);
    }

    protected static <E extends Factory> Collection<String> getNames(Class<E> clazz) {
        Map<String, Factory> map = sMap.get(clazz);

        // Returns a live view of the map's keys, so later registrations show up in it; null means
        // the class never registered anything.
        return (map == null) ? null : map.keySet();
    }

    protected static <E extends Factory> Collection<E> getFactories(Class<E> clazz) {
        Map<String, Factory> map = sMap.get(clazz);

        return (map == null) ? null : (Collection<E>) map.values();
    }

    public PropertySet getConfigSet() {
        return null;
    }

}
