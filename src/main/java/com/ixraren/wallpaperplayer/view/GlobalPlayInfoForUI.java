/*
 * Wraps another PlayInfoForUI so that its package and player reach the wrapped object's global
 * configuration. Package props go to the wrapped object's global config. Configurable keys with a
 * package prop index also go there, while other player keys go to the wrapped player, and info
 * props are read straight through. The wrapper's own listener, update and global-config methods do
 * nothing, and mProgram is copied from the wrapped object on each play switch.
 */
package com.ixraren.wallpaperplayer.view;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * <pre>
 * GlobalPlayInfoForUI
 * 以全局配置访问另一个PlayInfoForUI的包装.</br>
 * </pre>
 * 
 */
public class GlobalPlayInfoForUI extends PlayInfoForUI {
    private PlayInfoForUI mImpl;

    public GlobalPlayInfoForUI(PlayInfoForUI impl) {
        // The anonymous package reads mImpl only when called, so it can be built before mImpl is
        // assigned; getProp reads with check set to true, and setProp forces the write.
        mPackage = new PlayPackage() {
            @Override
            public <E> E getProp(PropKey<E> key) {
                return mImpl.getGlobalConfig((PropMutableKey<E>) key, true);
            }

            @Override
            public <E> void setProp(PropMutableKey<E> key, E value) {
                mImpl.setGlobalConfig(key, value, true);
            }
        };

        mImpl = impl;
        mPlayer = new GlobalBasePlayer();

        // Registered on the wrapped object so mProgram follows its current program whenever it
        // switches plays.
        mImpl.addListener(new PlayInfoForUI.Listener() {
			@Override
			public void onPackageReady(PlayPackage pack) {
			}
			@Override
			public void onPlaySwitch(PlayInfo info) {
                mProgram = mImpl.mProgram;
			}
		});
    }

    /**
     * Listeners registered here are ignored; this wrapper fires no events of its own.
     */
    @Override
    public void addListener(PlayInfoForUI.IListener l) {
    }

    @Override
    public void removeListener(PlayInfoForUI.IListener l) {
    }

    @Override
    public void update(boolean force) {
    }

    /**
     * Global config on the wrapper itself does nothing: writes report false and reads return null.
     */
    @Override
    public <E> boolean setGlobalConfig(PropMutableKey<E> key, E value, boolean force) {
        return false;
    }

    @Override
    public <E> E getGlobalConfig(PropMutableKey<E> key, boolean check) {
        return null;
    }

    @Override
    public <E> E getInfoProp(PropKey<E> key) {
        return mImpl.getInfoProp(key);
    }

    private class GlobalBasePlayer extends BasePlayer {
        public GlobalBasePlayer() {
            // Passes null to the base player; play and remove do nothing, and only the config
            // methods below forward work.
            super(null);
        }

        @Override
        protected ITaskPlayer play(IPlayTask task) {
            return null;
        }

        @Override
        protected boolean remove(IPlayTask mTask) {
            return false;
        }

        @Override
        public <E> boolean setConfig(PropConfigurableKey<E> key, E value) {
            // Keys that map to a package prop index are written to the wrapped global config
            // without force; other keys go to the wrapped player's own config.
            return PlayPackage.getPropIndex(key) >= 0 ? mImpl.setGlobalConfig(key, value, false) : mImpl.mPlayer
                    .setConfig(key, value);
        }

        @Override
        public <E> E getConfig(PropConfigurableKey<E> key) {
            return PlayPackage.getPropIndex(key) >= 0 ? mImpl.getGlobalConfig(key, false) : mImpl.mPlayer.getConfig(key);
        }
    }
}
