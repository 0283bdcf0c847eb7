package com.ixraren.player.provider;

import com.ixraren.player.PlayTaskBox;

public class InputPlayProvider extends BasePlayProvider {
    public InputPlayProvider(int moduleId) {
        this("input:///" + moduleId);
    }

    public InputPlayProvider(int moduleId, int channelId) {
        this("input:///" + moduleId + "/" + channelId);
    }

    public InputPlayProvider(String url) {
        super(url);
    }

    public static class Factory extends PlayProviderFactory {
        @Override
        public PlayProvider create(PlayTaskBox player, String url) {
            return new InputPlayProvider(url);
        }
    }
}
