/*
 * Holds the player's settings as mutable fields with defaults, read and written through plain
 * getters and setters. The copy constructor duplicates every field, but it routes serverType
 * through setServerType, so the system property can change it during a copy. setServerType is the
 * only member that validates or rewrites its input, and toString prints a subset of the fields as
 * a multi-line summary.
 */
package com.yunos.tv.player.config;

import com.yunos.tv.common.utils.SystemUtil;

/**
 * Mutable holder for player settings. Any new field must also be copied in the copy constructor.
 */
public class OTTPlayerConfig {
    private boolean isDebug = false;
    //0=正式, 1=预发, 2=测试
    public static final int SERVER_TYPE_ONLINE = 0;
    /**
     * setServerType accepts a value only when it is below SERVER_TYPE_TEST + 1. A new constant
     * above SERVER_TYPE_TEST would be reset to SERVER_TYPE_ONLINE unless that bound changes too.
     */
    public static final int SERVER_TYPE_PREPARE = 1;
    public static final int SERVER_TYPE_TEST = 2;
    /**
     * This initializer does not consult the system property. Only setServerType reads it, so a
     * config built with the no-arg constructor keeps 0 until setServerType is called.
     */
    private int serverType = SERVER_TYPE_ONLINE;
    /**
     * ccode, playerAbility, appKey and appSecret default to empty strings. productName, appId, pid
     * and authCode default to null.
     */
    private String ccode = "";
    private String productName;
    private String playerAbility = "";
    /**
     * License values are not contiguous: LICENSE_CIBN is 7.
     */
    public static final int LICENSE_NONE = 0;
    public static final int LICENSE_HUASU = 1;
    public static final int LICENSE_CIBN = 7;
    /**
     * The default is LICENSE_HUASU (1), not LICENSE_NONE.
     */
    private int license = LICENSE_HUASU;
    private String appId;
    private String pid;
    private String authCode;
    /**
     * P2P starts enabled and HTTP DNS starts disabled.
     */
    private boolean isOpenP2P = true;
    private boolean isNeedHttpDns = false;
    private String appKey = "";
    private String appSecret = "";
    private boolean isDefinitionSmoothSwitch = false;
    private boolean enableAsyncStop = false;
    /**
     * Defaults to PlayerDefaults.asyncStopRetryTime unless set or copied.
     */
    private int asyncStopRetryTime = PlayerDefaults.asyncStopRetryTime;
    /**
     * Ad UI is shown by default.
     */
    private boolean showAdUI = true;

    /**
     * Leaves every field at its declared default, with no property lookup for serverType.
     */
    public OTTPlayerConfig(){

    }

    /**
     * serverType goes through setServerType, so a set system property overrides config.serverType
     * in the copy.
     */
    public OTTPlayerConfig(OTTPlayerConfig config){
        this.isDebug = config.isDebug;
        // This is the only field in the copy that can differ from the source. For example, a
        // property value of 2 with config.serverType 0 stores 2, and a property value of 5 stores
        // 0.
        setServerType(config.serverType);
        this.ccode = config.ccode;
        this.playerAbility = config.playerAbility;
        this.license = config.license;
        this.appId = config.appId;
        this.pid = config.pid;
        this.authCode = config.authCode;
        this.appKey = config.appKey;
        this.appSecret = config.appSecret;
        this.productName = config.productName;
        this.isOpenP2P = config.isOpenP2P;
        this.isNeedHttpDns = config.isNeedHttpDns;
        this.isDefinitionSmoothSwitch = config.isDefinitionSmoothSwitch;
        this.enableAsyncStop = config.enableAsyncStop;
        this.asyncStopRetryTime = config.asyncStopRetryTime;
        this.showAdUI = config.showAdUI;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * The stored value comes from the system property debug.player.server_type, with the given
     * serverType as the default.
     */
    public void setServerType(int serverType) {
        // With no property set, the argument passes through unchanged, e.g. setServerType(1)
        // stores 1.
        int type = SystemUtil.getInt("debug.player.server_type", serverType);
        // Accepts only 0..2. Any other value, e.g. -1 or 3, becomes SERVER_TYPE_ONLINE.
        if (type > -1 && type < SERVER_TYPE_TEST + 1) {
            this.serverType = type;
        } else {
            this.serverType = SERVER_TYPE_ONLINE;
        }
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPlayerAbility() {
        return playerAbility;
    }

    public void setPlayerAbility(String playerAbility) {
        this.playerAbility = playerAbility;
    }

    public int getLicense() {
        return license;
    }

    public void setLicense(int license) {
        // Stored without any range check, so values other than the three LICENSE constants are
        // kept as given.
        this.license = license;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public boolean isOpenP2P() {
        return isOpenP2P;
    }

    public void setOpenP2P(boolean openP2P) {
        isOpenP2P = openP2P;
    }

    public boolean isNeedHttpDns() {
        return isNeedHttpDns;
    }

    public void setNeedHttpDns(boolean isNeedHttpDns) {
        this.isNeedHttpDns = isNeedHttpDns;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public boolean isDefinitionSmoothSwitch() {
        return isDefinitionSmoothSwitch;
    }

    public void setDefinitionSmoothSwitch(boolean definitionSmoothSwitch) {
        isDefinitionSmoothSwitch = definitionSmoothSwitch;
    }

    public boolean isEnableAsyncStop() {
        return enableAsyncStop;
    }

    public void setEnableAsyncStop(boolean enableAsyncStop) {
        this.enableAsyncStop = enableAsyncStop;
    }

    public int getAsyncStopRetryTime() {
        return asyncStopRetryTime;
    }

    public void setAsyncStopRetryTime(int asyncStopRetryTime) {
        // Any int is stored as given, including zero or negative values.
        this.asyncStopRetryTime = asyncStopRetryTime;
    }

    public boolean isShowAdUI() {
        return showAdUI;
    }

    public void setShowAdUI(boolean showAdUI) {
        this.showAdUI = showAdUI;
    }

    @Override
    public String toString() {
        // Only license, serverType, ccode, pid, appKey, appSecret, productName, isOpenP2P and
        // playerAbility are printed. isDebug, appId, authCode and the remaining flags are left
        // out, and null fields appear as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("OTTPlayerConfig:");
        stringBuilder.append("\n").append("license=").append(license);
        stringBuilder.append("\n").append("serverType=").append(serverType);
        stringBuilder.append("\n").append("ccode=").append(ccode);
        stringBuilder.append("\n").append("pid=").append(pid);
        stringBuilder.append("\n").append("appKey=").append(appKey);
        stringBuilder.append("\n").append("appSecret=").append(appSecret);
        stringBuilder.append("\n").append("productName=").append(productName);
        stringBuilder.append("\n").append("isOpenP2P=").append(isOpenP2P);
        stringBuilder.append("\n").append("playerAbility=").append(playerAbility);

        // The result is the "OTTPlayerConfig:" header followed by one "name=value" line per
        // printed field, separated by newlines.
        return stringBuilder.toString();
    }
}
