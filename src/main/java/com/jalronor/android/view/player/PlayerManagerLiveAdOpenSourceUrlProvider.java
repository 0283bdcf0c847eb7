/*
 * Supplies ad data for a live stream before its source opens, by asking the P2P plugin for the ad
 * JSON of the stored URL.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;

final class PlayerManagerLiveAdOpenSourceUrlProvider
        implements AdPlayerController.AdUrlProvider {
    final PlayerManager  manager;
    final String         url;

    PlayerManagerLiveAdOpenSourceUrlProvider(final PlayerManager manager, final String url) {
        super();
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final String getAdUrl() {
        P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
        // Returns null when no P2P plugin is available.
        if (p2pPlugin!=null) {
            return p2pPlugin.getLoadADJson(url);
        }
        return null;
    }
}
