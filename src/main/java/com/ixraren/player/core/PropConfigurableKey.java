package com.ixraren.player.core;

/**
 * A mutable key that the user may also configure (player setConfig/getConfig, config menus).
 */
public class PropConfigurableKey<E> extends PropMutableKey<E> {
	private static final long serialVersionUID = 1L;

	public PropConfigurableKey(String name) {
		super(name);
	}

	public PropConfigurableKey(String name, String description) {
		super(name, description);
	}

	public PropConfigurableKey(String name, E[] values) {
		super(name, values);
	}
}
