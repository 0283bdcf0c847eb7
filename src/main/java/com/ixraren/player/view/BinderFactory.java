/*
 * Factory that returns a Binder whose entry type matches the given key.
 */
package com.ixraren.player.view;

import com.ixraren.player.core.Factory;
import com.ixraren.player.core.PropKey;

public abstract class BinderFactory extends Factory {
    public abstract <E> Binder<E> create(PropKey<E> key);
}
