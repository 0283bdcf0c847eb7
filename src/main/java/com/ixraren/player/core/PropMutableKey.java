package com.ixraren.player.core;

/**
 * A key whose value may be set from outside the provider, e.g. by a "prop.NAME=value" URL
 * parameter or a default config (PropertySet.findMutableKey).
 */
public class PropMutableKey<E> extends PropKey<E> {
	private static final long serialVersionUID = 1L;

	public PropMutableKey(String name) {
		super(name);
	}

	public PropMutableKey(String name, String description) {
		super(name, description);
	}

	public PropMutableKey(String name, E[] values) {
		super(name, values);
	}
}
