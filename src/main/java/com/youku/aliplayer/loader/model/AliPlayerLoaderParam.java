/*
 * Collects everything a loader needs to build a player: the merge-URL and P2P parameter objects,
 * an Android Context, the anti-theft-chain client type, an auth code and two native library paths.
 * It is a plain mutable holder with no validation, so any field a caller never sets keeps its
 * default, which is null for every field except the client type.
 */
package com.youku.aliplayer.loader.model;

import android.content.Context;

import com.youku.aliplayer.mergeurl.model.AliPlayerMergeUrlParam;
import com.youku.aliplayer.p2p.model.AliPlayerP2pParam;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;

/**
 * 搜集调用AliPlayerLoader构建AliPlayer所需参数
 */
public class AliPlayerLoaderParam {
    private AliPlayerMergeUrlParam aliPlayerMergeUrlParam;
    private AliPlayerP2pParam aliPlayerP2pParam;
    private Context context = null;
    /**
     * Starts as Unknown rather than null, so a caller that never sets it still reads a usable enum
     * value.
     */
    private AntiTheftChainClientType antiTheftChainClientType = AntiTheftChainClientType.Unknown;
    private String authCode;
    /**
     * Null means no path was given; the setter stores whatever it receives, including null or an
     * empty string.
     */
    private String playerSoPath = null;
    private String hulkCacheSoPath = null;

    public AliPlayerMergeUrlParam getAliPlayerMergeUrlParam() {
        return aliPlayerMergeUrlParam;
    }

    public void setAliPlayerMergeUrlParam(AliPlayerMergeUrlParam aliPlayerMergeUrlParam) {
        this.aliPlayerMergeUrlParam = aliPlayerMergeUrlParam;
    }

    public AliPlayerP2pParam getAliPlayerP2pParam() {
        return aliPlayerP2pParam;
    }

    public void setAliPlayerP2pParam(AliPlayerP2pParam aliPlayerP2pParam) {
        this.aliPlayerP2pParam = aliPlayerP2pParam;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AntiTheftChainClientType getAntiTheftChainClientType() {
        return antiTheftChainClientType;
    }

    public void setAntiTheftChainClientType(AntiTheftChainClientType antiTheftChainClientType) {
        this.antiTheftChainClientType = antiTheftChainClientType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getPlayerSoPath() {
        return playerSoPath;
    }

    /**
     * The parameter name differs from the field, but the value goes straight into playerSoPath.
     */
    public void setPlayerSoPath(String playSoPath) {
        this.playerSoPath = playSoPath;
    }

    public String getHulkCacheSoPath() {
        return hulkCacheSoPath;
    }

    public void setHulkCacheSoPath(String hulkCacheSoPath) {
        this.hulkCacheSoPath = hulkCacheSoPath;
    }

}
