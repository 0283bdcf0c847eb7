/*
 * Supplies ad JSON for a live stream from the P2P plugin, keyed by the stored URL, on the play
 * path; returns null when there is no plugin.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;

final class PlayerManagerLiveAdPlayUrlProvider implements AdPlayerController.AdUrlProvider {
    final PlayerManager  manager;
    final String         url;

    PlayerManagerLiveAdPlayUrlProvider(final PlayerManager manager, final String url) {
        super();
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final String getAdUrl() {
        P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
        if (p2pPlugin!=null) {
            return p2pPlugin.getLoadADJson(url);
        }
        return null;
    }
}
