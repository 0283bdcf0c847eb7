package com.belnovio.videoparser;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * delivery ip
 *
 */
public final class CdnIpRewriter
{
    private String ipCountry = "";
    private String ipRegion  = "";
    private String ipCity    = "";
    private String ipIsp     = "";
    private RemoteCacheParser cacheStore = new RemoteCacheParser();

    public CdnIpRewriter() {
        try {
            String ipinfo = BaseSetting.getConfig("config_ipinfo");
            if (!Utility.stringIsEmpty(ipinfo)) {
                String[] ipp = ipinfo.split(",");
                if (ipp.length == 4) {
                    this.ipCountry = ipp[0];
                    this.ipRegion  = ipp[1];
                    this.ipCity    = ipp[2];
                    this.ipIsp     = ipp[3];
                }
            } else {
                this.ipCountry = "";
                this.ipIsp = "";
            }
        } catch (Throwable t) { }
    }

    public final String rewriteHost(String url) {
        try {
            String pattern = "http://([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)/";
            Pattern urlP = Pattern.compile(pattern);
            Matcher urlM = urlP.matcher(url);
            if (urlM != null && urlM.find() && urlM.groupCount() > 0) {
                String delIp = urlM.group(1);
                String keyFull  = String.format("cpti:%s:%s:%s:%s", this.ipCountry,
                        this.ipRegion, this.ipCity, this.ipIsp);
                keyFull = "" + MD5Util.getMD5String(keyFull);
                String[] ipData = null;
                String ipStr = cacheStore.getCache(keyFull, "");
                if (Utility.stringIsEmpty(ipStr)) {
                    ipData = null;
                } else {
                    ipData = ipStr.split("\\|");
                }
                if (ipData == null || ipData.length == 0) {
                    String keyRegIsp   = String.format("", this.ipCountry,
                            this.ipRegion, this.ipIsp);
                    keyRegIsp = "" + MD5Util.getMD5String(keyRegIsp);
                    ipStr = cacheStore.getCache(keyRegIsp, "");
                    if (Utility.stringIsEmpty(ipStr)) {
                        ipData = null;
                    } else {
                        ipData = ipStr.split("\\|");
                    }
                }
                if (ipData == null || ipData.length == 0) {
                    String keyReg = String.format("", this.ipCountry,
                            this.ipRegion);
                    keyReg = "" + MD5Util.getMD5String(keyReg);
                    ipStr = cacheStore.getCache(keyReg, "");
                    if (Utility.stringIsEmpty(ipStr)) {
                        ipData = null;
                    } else {
                        ipData = ipStr.split("\\|");
                    }
                }
                if (ipData == null || ipData.length == 0) {
                    String keyCountry = String.format("", this.ipCountry,
                            this.ipIsp);
                    keyCountry = "" + MD5Util.getMD5String(keyCountry);
                    ipStr = cacheStore.getCache(keyCountry, "");
                    if (!Utility.stringIsEmpty(ipStr)) {
                        ipData = ipStr.split("\\|");
                    }
                }
                if (ipData == null || ipData.length == 0) {
                    return "";
                }
                List validIpAddress = new ArrayList();
                Pattern p = Pattern.compile("");
                for(int j = 0; j < ipData.length; j++) {
                    String ip = ipData[j];
                    Matcher m = p.matcher(ip);
                    if (m != null && m.find()) {
                        validIpAddress.add(ip);
                    }
                }

                if (validIpAddress.size() > 0) {
                    Random rand = new Random(System.nanoTime());
                    int randCount = rand.nextInt(validIpAddress.size());
                    String newDel = (String) validIpAddress.get(randCount);
                    return url.replace(delIp, newDel);
                }
            } else {
                // no numeric host to replace: keep the original url
                return url;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }
}
