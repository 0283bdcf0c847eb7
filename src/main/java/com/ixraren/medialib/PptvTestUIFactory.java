/*
 * Supplies the test UI binder: only the main key gets a PptvTestBinder, and every other key yields
 * null.
 */
package com.ixraren.medialib;

import android.content.Context;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.TestUIFactory;

public class PptvTestUIFactory extends TestUIFactory {
    Context mContext;

    public PptvTestUIFactory(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> Binder<E> create(PropKey<E> key) {
        if (key == KEY_MAIN) {
            // The unchecked cast holds only because KEY_MAIN's type parameter matches the binder's
            // TestUIInfo.
            return (Binder<E>)new PptvTestBinder(mContext);
        }
        return null;
    }
}
