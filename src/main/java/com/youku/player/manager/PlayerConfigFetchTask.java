package com.youku.player.manager;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.RequestResult;
import com.youku.player.setting.PlayerSettings;

/**
 * Fetches the player configuration of the device (decoders, P2P, adverts...) and saves the answer
 * with its time, where PlayerUACheckUtils reads it; the P2P switch is saved on its own.
 */
class PlayerConfigFetchTask implements Runnable {
    private static final String TAG = "PlayerConfigFetchTask";

    @Override
    public void run() {
        try {
            RequestParam<RequestResult<PlayerDecodeConfig>> param = YoukuPlayerClient.getPlayerDecodeConfig("");
            RequestResult<PlayerDecodeConfig> result = AppContext.getInstance().getPlayerClient().request(param);
            if (result == null || result.status == null || !result.isSuccess()) {
                LG.e(TAG, "fetch player config failed.");
                return;
            }
            PlayerSettings.setPlayerUA(AppContext.getContext(), PlayerUACheckUtils.getSaveUARequest(param.entryContent));
            PlayerDecodeConfig config = result.getResult(PlayerDecodeConfig.class);
            if (config != null) {
                PlayerSettings.setPlayP2PSwitch(AppContext.getContext(), PlayerUACheckUtils.P2PSaveContent(config.p2p == 1));
            }
            LG.d(TAG, "player config saved.");
        } catch (Exception e) {
            LG.e(TAG, "fetch player config exception : " + e);
        }
    }
}
