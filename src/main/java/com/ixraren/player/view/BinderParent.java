/*
 * Exposes key dispatch and focus requests to code holding a binder's container.
 */
package com.ixraren.player.view;

import android.view.KeyEvent;

public interface BinderParent {
    boolean dispatchKeyEvent(KeyEvent event);
    boolean requestFocus();
}
