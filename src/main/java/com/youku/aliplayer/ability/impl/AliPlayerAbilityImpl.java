/*
 * Adapts a ConfigManager to the AliPlayerAbility interface. The constructor creates and
 * initialises the manager, the getters return its whole config or the player type, and setAbility
 * pushes a new config string, rethrowing any failure as AliPlayerException.
 */
package com.youku.aliplayer.ability.impl;

import android.content.Context;

import com.youku.aliplayer.ability.AliPlayerAbility;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayercore.AliPlayerCoreFactory;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.config.ConfigManager;
import com.youku.aliplayercore.config.exception.ConfigManagerException;

public class AliPlayerAbilityImpl implements AliPlayerAbility {
    private final String TAG = "Ap_Api_" + getClass().getSimpleName();
    private ConfigManager configManager;

    public AliPlayerAbilityImpl(Context context) {
        // init must run here before anything else, because every later call delegates to this
        // manager.
        this.configManager = AliPlayerCoreFactory.createConfigManager();
        this.configManager.init(context);
    }

    public String getAbility() {
        return this.configManager.getConfig(null);
    }

    public void setAbility(String playerAbility) throws AliPlayerException {
        try {
            this.configManager.updateConfig(playerAbility);
        } catch (ConfigManagerException e) {
            // The rejected string is kept in the message so a failure can be traced to the config
            // that caused it.
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayerAbility_Internal_Error, "playerAbility=" + playerAbility);
        }
    }

    public AliPlayerType getAliPlayerType() {
        return this.configManager.getAliPlayerType();
    }
}
