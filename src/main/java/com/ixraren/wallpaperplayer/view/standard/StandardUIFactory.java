/*
 * Builds one binder per UI property key when it is constructed and returns them on request. The
 * constructor fills a map through setBinder, and create looks up the key and casts the stored
 * binder back to the key's element type. The frame and item binders receive the application
 * context, while the state and play binders are built without one. A key with no registered binder
 * makes create return null, and repeated calls for one key return the same instance.
 */
package com.ixraren.wallpaperplayer.view.standard;

import android.content.Context;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.wallpaperplayer.view.standard.frame.GroupFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.frame.MenuFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.frame.PlayFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.frame.SpotsFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.frame.StateFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.frame.ToastFrameBinder;
import com.ixraren.wallpaperplayer.view.standard.group.DescItemBinder;
import com.ixraren.wallpaperplayer.view.standard.group.EpgItemBinder;
import com.ixraren.wallpaperplayer.view.standard.group.GroupItemBinder;
import com.ixraren.wallpaperplayer.view.standard.group.ProgramItemBinder;
import com.ixraren.wallpaperplayer.view.standard.play.InputTitleBarBinder;
import com.ixraren.wallpaperplayer.view.standard.play.LiveEpgBinder;
import com.ixraren.wallpaperplayer.view.standard.play.SeekBarBinder;
import com.ixraren.wallpaperplayer.view.standard.play.TitleBarBinder;
import com.ixraren.wallpaperplayer.view.standard.state.ErrorBinder;
import com.ixraren.wallpaperplayer.view.standard.state.StateBinder;

import java.util.HashMap;
import java.util.Map;

public class StandardUIFactory extends WallpaperUIFactory {
    /**
     * Because setBinder ties each binder's type parameter to its key's, every entry's binder
     * matches its key, which keeps the unchecked cast in create sound.
     */
    private Map<PropKey<?>, Binder<?>> mBinderMap = new HashMap<PropKey<?>, Binder<?>>();
    
    public StandardUIFactory(Context context) {
        // All binders built below share the application context rather than the caller's, so they
        // do not keep a shorter-lived context reachable.
        context = context.getApplicationContext();
        setBinder(KEY_MAIN, new MainBinder(context));
        setBinder(KEY_FRAME_STATE, new StateFrameBinder(context));
        setBinder(KEY_FRAME_PLAY, new PlayFrameBinder(context));
        setBinder(KEY_FRAME_SPOTS, new SpotsFrameBinder(context));
        setBinder(KEY_FRAME_GROUP, new GroupFrameBinder(context));
        setBinder(KEY_FRAME_MENU, new MenuFrameBinder(context));
        setBinder(KEY_FRAME_TOAST, new ToastFrameBinder(context));
        setBinder(KEY_ITEM_GROUP, new GroupItemBinder(context));
        setBinder(KEY_ITEM_PROGRAM, new ProgramItemBinder(context));
        setBinder(KEY_ITEM_EPG, new EpgItemBinder(context));
        setBinder(KEY_ITEM_DESC, new DescItemBinder(context));
        
        setBinder(KEY_STATE_STATE, new StateBinder());
        setBinder(KEY_STATE_ERROR, new ErrorBinder());
        
        setBinder(KEY_PLAY_TITLE_BAR, new TitleBarBinder());
        setBinder(KEY_PLAY_SEEK_BAR, new SeekBarBinder());
        setBinder(KEY_PLAY_LIVE_EPG, new LiveEpgBinder());
        setBinder(KEY_PLAY_INPUT_TITLE_BAR, new InputTitleBarBinder());
    }
    
    /**
     * Replaces any binder already stored for the key. It is protected, so a subclass constructor
     * can override individual entries after this constructor has filled the map.
     */
    protected <E> void setBinder(PropKey<E> key, Binder<E> binder) {
        mBinderMap.put(key, binder);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <E> Binder<E> create(PropKey<E> key) {
        // Entries only enter through setBinder, so the stored binder's type matches E. An unknown
        // key returns null.
        return (Binder<E>) mBinderMap.get(key);
    }
}
