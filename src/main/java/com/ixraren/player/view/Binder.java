/*
 * Contract for turning an entry into a view, reusing the recycled view when one is given.
 */
package com.ixraren.player.view;

import android.view.View;
import android.view.ViewGroup;

public interface Binder<E> {
    View getView(E entry, View reusedView, ViewGroup parent);
}
