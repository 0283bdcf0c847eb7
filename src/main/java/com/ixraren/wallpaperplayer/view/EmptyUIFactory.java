/*
 * Creates an EmptyBinder for every key, so every UI slot gets the same placeholder binder type.
 */
package com.ixraren.wallpaperplayer.view;

import android.content.Context;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.EmptyBinder;
import com.ixraren.player.view.WallpaperUIFactory;

/**
 * <pre>
 * EmptyUIFactory
 * 实现空UI创建.</br>
 * </pre>
 * 
 */
public class EmptyUIFactory extends WallpaperUIFactory {
    private Context mContext;

    /**
     * 构造函数
     * 
     * @param context - 上下文.
     */
    public EmptyUIFactory(Context context) {
        // Keeps the application context rather than the one passed in, for the binders it creates.
        mContext = context.getApplicationContext();
    }

    /**
     * 创建Key值对应的Binder为EmptyBinder<br/>
     */
    @Override
    public <E> Binder<E> create(PropKey<E> key) {
        return new EmptyBinder<E>(mContext);
    }
}
