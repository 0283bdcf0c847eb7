package com.calbetra.m3u8Proxy;

import java.util.ArrayList;

/**
 * 一次代理请求的相关信息
 */
class ProxyInfo {
    //playlist url
    public String url = null;
    //CDN ip
    public String ip = null;
    //CDN host
    public String host = null; //域名/ip
    //CDN path
    public String path = null;
    //请求的playlist名称
    public String name = null;
    //平均速度
    public float averageSpeed = 0;
    //最新的瞬时速度
    public float currentSpeed = 0;
    //代理请求是否使用备份地址
    public boolean  isBackupUrl = false;
    //播放列表分片
    public ArrayList<String> segments = null;
    //加载完毕
    public boolean finished = false;
    //代理服务返回给播放器的响应码: 510xxx为m3u8，520xxx为ts
    public String responseCode = null;

    //运行中的请求信息
    public boolean isRunning = false;

    /**
     * Separate from url; the fields below are kept alongside the other request fields.
     */
    public String m3u8Url = null;

    public String tsUrl = null;
}
