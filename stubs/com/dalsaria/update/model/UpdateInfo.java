package com.dalsaria.update.model;

/**
 * Stand-in for the market update SDK's update description: what the update server answered (the app's
 * full package and, in diffInfo, the market's own package), as UpdateRequester fills it.
 */
public class UpdateInfo {
    public String appkey;
    public String code;
    public String channel;
    public String update;
    public String dbscDownurl;
    public String detailUrl;
    public String appName;
    public String newVersion;
    public String apkUrl;
    public String size;
    public String updateLog;
    public String updateMdl;
    public String isMktUpt;
    public String fromdb;
    public String updateTime;
    public String appid;
    public String reurl;
    public String reurl2;
    public String md5v;
    public int contentLength;
    public DiffInfo diffInfo;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setDbscDownurl(String dbscDownurl) {
        this.dbscDownurl = dbscDownurl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUpdateMdl(String updateMdl) {
        this.updateMdl = updateMdl;
    }

    public void setIsMktUpt(String isMktUpt) {
        this.isMktUpt = isMktUpt;
    }

    public void setFromdb(String fromdb) {
        this.fromdb = fromdb;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setReurl(String reurl) {
        this.reurl = reurl;
    }

    public void setReurl2(String reurl2) {
        this.reurl2 = reurl2;
    }

    public void setMd5v(String md5v) {
        this.md5v = md5v;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setDiffInfo(DiffInfo diffInfo) {
        this.diffInfo = diffInfo;
    }

    public static class DiffInfo {
        public String dbscDownurl;
        public String appid;
        public String reurl;
        public String reurl2;
        public int contentLength;
        public String md5v;

        public void setDbscDownurl(String dbscDownurl) {
            this.dbscDownurl = dbscDownurl;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setReurl(String reurl) {
            this.reurl = reurl;
        }

        public void setReurl2(String reurl2) {
            this.reurl2 = reurl2;
        }

        public void setContentLength(int contentLength) {
            this.contentLength = contentLength;
        }

        public void setMd5v(String md5v) {
            this.md5v = md5v;
        }
    }
}
