/*
 * Decides whether playback goes to a partner app instead of the local player. isPartnerSource
 * gates on lite mode, on the config_player_partner switch (default on) and on whether the source's
 * player type equals one of the two partner app ids. routePartnerPlay repeats that match to pick
 * the handler and returns true only when that handler accepted the hand-off.
 */
package com.jalronor.android.partner;

import android.content.Context;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlayItem;

/**
 * 合作方播放路由分发。
 *
 * 判断 BasePlaySource.playerType 是否是合作方播放器，
 * 如果是 → 委托合作方处理；否则 → 走本地 BasePlayer。
 */
public final class PartnerRouter {

    /**
     * 尝试将播放请求委托给合作方模块。
     *
     * @param playItem  视频信息
     * @param playSource 播放源，playerType 标识目标合作方
     * @return true 已委托合作方处理，不需要本地播放器
     *         false 非合作方源或委托失败，走本地 BasePlayer
     */
    public static boolean routePartnerPlay(PlayItem playItem, BasePlaySource playSource) {
        if (!isPartnerSource(playSource)) return false;

        int appId = playSource.getPlayerType();

        // 按pid/vid转交合作方应用
        if (appId > 0 && appId == PartnerAppManager.getInstance().getAppId()) {
            int pid = Utility.parseInt(playSource.getExtraValue("pid"));
            int vid = Utility.parseInt(playSource.getExtraValue("vid"));
            if (pid > 0 && vid > 0) {
                // When no current context is available, the context from Utility.getContext is
                // used instead.
                Context context = Utility.getCurrentContext();
                if (context == null) context = Utility.getContext();
                if (PartnerAppManager.getInstance().launchPartnerApp(context, playItem, pid, vid)) {
                    return true;
                }
            }
        }
        // 按播放源转交应用
        else if (appId > 0 && appId == MarketAppPartner.getInstance().getAppId()) {
            Context context = Utility.getCurrentContext();
            if (context == null) context = Utility.getContext();
            if (MarketAppPartner.getInstance().transfer(context, playItem, playSource)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断播放源是否是合作方播放源。
     */
    public static boolean isPartnerSource(BasePlaySource playSource) {
        if (playSource == null) return false;
        if (AppSettings.isLiteMode()) return false;
        if (!AppSettings.getConfigBoolean("config_player_partner", true)) return false;

        int playerType = playSource.getPlayerType();

        // A player type of 0 or below never matches, even when getAppId returns 0 after a failed
        // lookup.
        if (playerType > 0 && playerType == PartnerAppManager.getInstance().getAppId()) {
            return true;
        }
        if (playerType > 0 && playerType == MarketAppPartner.getInstance().getAppId()) {
            return true;
        }

        return false;
    }
}
