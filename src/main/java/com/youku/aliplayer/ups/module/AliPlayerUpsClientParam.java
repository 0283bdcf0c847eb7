/*
 * Mutable bag of request settings (server domain, timeouts, app and user identifiers, HTTPS flag,
 * anti-theft client type, HTTP client), filled through setters and read back through getters.
 * Fields are protected, so subclasses can read or preset them directly. Only the two timeouts, the
 * auth code and the anti-theft client type start with non-default values; every other field is
 * null, zero or false until set. No setter validates or copies its argument.
 */
package com.youku.aliplayer.ups.module;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;

import okhttp3.OkHttpClient;

public class AliPlayerUpsClientParam {
    protected String utid;
    /**
     * Both timeouts start at 10000 and keep whatever a setter gives them, including zero or a
     * negative number, because nothing checks the range.
     */
    protected int connectTimeOut = 10000;
    protected int readTimeOut = 10000;
    protected String upsDomain;
    protected String appVersion;
    protected boolean isUseHttps;
    protected String ccode;
    protected String licenseType;
    protected String tmallPid;
    protected String userAgent;
    /**
     * No initializer, so serverEnv reads 0 until setServerEnv is called.
     */
    protected int serverEnv;
    /**
     * This is the only string field with a non-null default, and setAuthCode(null) clears it.
     */
    protected String authCode = "mwua";

    // type of AntiTheftChainClient to use
    protected AntiTheftChainClientType antiTheftChainClientType = AntiTheftChainClientType.Internal;

    /**
     * Null until setOkHttpClient is called; the setter stores the caller's reference, so the same
     * instance is shared rather than copied.
     */
    protected OkHttpClient okHttpClient = null;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getServerEnv() {
        return serverEnv;
    }

    public void setServerEnv(int serverEnv) {
        this.serverEnv = serverEnv;
    }

    public String getUtid() {
        return utid;
    }

    public void setUtid(String utid) {
        this.utid = utid;
    }

    public String getUpsDomain() {
        return upsDomain;
    }

    public void setUpsDomain(String upsDomain) {
        this.upsDomain = upsDomain;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public boolean isUseHttps() {
        return isUseHttps;
    }

    /**
     * The setter name drops the is prefix but writes the isUseHttps field, which stays false until
     * it is called.
     */
    public void setUseHttps(boolean useHttps) {
        isUseHttps = useHttps;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public String getTmallPid() {
        return tmallPid;
    }

    public void setTmallPid(String tmallPid) {
        this.tmallPid = tmallPid;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public AntiTheftChainClientType getAntiTheftChainClientType() {
        return antiTheftChainClientType;
    }

    /**
     * Accepts null, which replaces the Internal default set in the field's initializer.
     */
    public void setAntiTheftChainClientType(AntiTheftChainClientType type) {
        antiTheftChainClientType = type;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
