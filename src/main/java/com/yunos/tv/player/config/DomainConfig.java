/*
 * Rewrites a bare service hostname into a replacement hostname chosen by the current license, or
 * returns it unchanged. A static initializer fills two private lookup tables, one for each
 * supported license, and getComplianceDomain is the only code that reads them. Each call asks
 * OTTPlayer for the license again, picks a table, looks the key up exactly, and falls back to the
 * input when nothing matches. It logs the license on every call and the full outcome only in debug
 * builds. Callers need no setup step, because the static initializer has finished before the
 * method can run.
 */
package com.yunos.tv.player.config;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;

import java.util.HashMap;

/**
 * Maps the default service hostnames to replacement hostnames, chosen by the license reported by
 * OTTPlayer. Both tables are filled once when the class loads and are only read afterwards.
 */
public class DomainConfig {

    /**
     * Hostname table used when the license is 1. Keys are bare hostnames with no scheme, port or
     * path, so callers must pass only the host part.
     */
    private static HashMap<String,String> wasuDomainMap = new HashMap<String,String>();
    /**
     * Hostname table used when the license is 7. Its keys mostly match the license 1 table, but a
     * few differ, so an entry added to one table is not added to the other.
     */
    private static HashMap<String,String> cibnDomainMap = new HashMap<String,String>();
    static{
        // Keys are matched exactly and are case-sensitive. A subdomain such as
        // "x.api.m.taobao.com" finds no entry and stays unchanged.
        wasuDomainMap.put("api.m.taobao.com","m.yunos.wasu.tv");
        wasuDomainMap.put("acs.m.taobao.com","acs.cp12.wasu.tv");

        wasuDomainMap.put("account.yunos.com","account.cp12.wasu.tv");
        wasuDomainMap.put("tvpay.yunos.com","pay.cp12.wasu.tv");
        wasuDomainMap.put("video.alitv.yunos.com","epg.cp12.wasu.tv");
        // Several source hosts may share one target, as video.alitv.yunos.com and alitv.yunos.com
        // do here. A duplicate key, however, would silently replace the earlier put.
        wasuDomainMap.put("alitv.yunos.com","epg.cp12.wasu.tv");
        wasuDomainMap.put("video.tv.yunos.com","video.cp12.wasu.tv");

        wasuDomainMap.put("tvlauncher.yunos.com","launcher.cp12.wasu.tv");
        wasuDomainMap.put("osupdateservice.yunos.com","upgrade.cp12.wasu.tv");
        wasuDomainMap.put("tvupgrade.yunos.com","appupgrade.cp12.wasu.tv");
        // tvupgrade.yunos.com and upgrade.tv.yunos.com both resolve to appupgrade.cp12.wasu.tv, so
        // changing that target means editing both lines.
        wasuDomainMap.put("upgrade.tv.yunos.com","appupgrade.cp12.wasu.tv");
        wasuDomainMap.put("speechapi.m.taobao.com","speechapi.cp12.wasu.tv");
        wasuDomainMap.put("cmns.mobile.aliyun.com","cmns.cp12.wasu.tv");
        wasuDomainMap.put("mbsts.yunos.com","mbsts.cp12.wasu.tv");
        wasuDomainMap.put("activity.tv.yunos.com","activity.cp12.wasu.tv");
        // tvactvity.yunos.com is a separate key from activity.tv.yunos.com, though both map to the
        // same target. A host matches only when it is spelled exactly like the key.
        wasuDomainMap.put("tvactvity.yunos.com","activity.cp12.wasu.tv");
        wasuDomainMap.put("tvapps.yunos.com","apps.cp12.wasu.tv");
        // icserver.yunos.com and ic.mobile.aliyun.com share the ic target, while ic.tv.aliyun.com
        // gets tic. The license 7 table groups these three the same way but uses the labels
        // icserver and ic, so neither table can be derived from the other by swapping the suffix.
        wasuDomainMap.put("icserver.yunos.com","ic.cp12.wasu.tv");
        wasuDomainMap.put("ic.mobile.aliyun.com","ic.cp12.wasu.tv");
        wasuDomainMap.put("ic.tv.aliyun.com","tic.cp12.wasu.tv");
        wasuDomainMap.put("tvadvert.yunos.com","advert.cp12.wasu.tv");
        wasuDomainMap.put("tvacs.yunos.com","tacs.cp12.wasu.tv");
        wasuDomainMap.put("tvos.taobao.com","tb.cp12.wasu.tv");
        wasuDomainMap.put("videocall.tv.yunos.com","call.cp12.wasu.tv");

        wasuDomainMap.put("openapi.youku.com","openapi.cp12.wasu.tv");
        wasuDomainMap.put("account.youku.com","login.cp12.wasu.tv");
        wasuDomainMap.put("id.youku.com","id.cp12.wasu.tv");

        wasuDomainMap.put("api.taobao.com","topapi.cp12.wasu.tv");
        wasuDomainMap.put("gw.api.taobao.com","topapi.cp12.wasu.tv");
        wasuDomainMap.put("fragment.tmall.com","fragment.cp12.wasu.tv");
        // ra.yunos.com and console.ra.yunos.com are independent keys with unrelated targets.
        // Removing the parent entry leaves the console host mapped, and the reverse is also true.
        wasuDomainMap.put("ra.yunos.com","ra.cp12.wasu.tv");
        wasuDomainMap.put("console.ra.yunos.com","consolera.cp12.wasu.tv");

        wasuDomainMap.put("uuidapi.yunos.com","uuidapi.cp12.wasu.tv");
        wasuDomainMap.put("uap.rtmp.yunos.com","uap.cp12.wasu.tv");
        wasuDomainMap.put("gk.mmp.yunos.com","gk.cp12.wasu.tv");
        wasuDomainMap.put("safehome.yunos.com","safehome.cp12.wasu.tv");
        wasuDomainMap.put("tvmusic.yunos.com","music.cp12.wasu.tv");

        wasuDomainMap.put("mmpus.yunos.com","mmpus.cp12.wasu.tv");
        wasuDomainMap.put("life.yunos.com","life.cp12.wasu.tv");
        // tv.yunos.com matches only the whole host. For example, video.tv.yunos.com still takes
        // its own entry (video.cp12.wasu.tv) and never assist.cp12.wasu.tv.
        wasuDomainMap.put("tv.yunos.com","assist.cp12.wasu.tv");
        wasuDomainMap.put("qrlogin.taobao.com","qrlogin.cp12.wasu.tv");
        wasuDomainMap.put("gw.yunos.com","gw.cp12.wasu.tv");

        wasuDomainMap.put("ynuf.alipay.com","ynuf.cp12.wasu.tv");
        wasuDomainMap.put("acjs.aliyun.com","acjs.cp12.wasu.tv");
        wasuDomainMap.put("cf.aliyun.com","cf.cp12.wasu.tv");

        // In this table, dotted source labels are flattened into one target label, so
        // val.atm.youku.com becomes valatm.cp12.wasu.tv. The license 7 table keeps the dots
        // instead (val.atm.cp31.ott.cibntv.net).
        wasuDomainMap.put("tv.api.3g.youku.com","api3g.cp12.wasu.tv");
        wasuDomainMap.put("statis.api.3g.youku.com","statisapi.cp12.wasu.tv");
        wasuDomainMap.put("desktop.youku.com","desktop.cp12.wasu.tv");
        wasuDomainMap.put("val.atm.youku.com","valatm.cp12.wasu.tv");
        wasuDomainMap.put("store.tv.api.3g.youku.com","storeapi.cp12.wasu.tv");

        wasuDomainMap.put("p.youku.com","p.cp12.wasu.tv");
        // Not every target sits under the same parent domain. This entry and image.tv.yunos.com
        // point outside it, so do not rewrite targets by changing the suffix alone.
        wasuDomainMap.put("s.p.youku.com","pss.alicdn.com");
        wasuDomainMap.put("yun.youku.com","yun.cp12.wasu.tv");
        wasuDomainMap.put("k.youku.com","k.cp12.wasu.tv");
        wasuDomainMap.put("pl.youku.com","pl.cp12.wasu.tv");
        wasuDomainMap.put("pl2.youku.com","pl2.cp12.wasu.tv");

        wasuDomainMap.put("valf.atm.youku.com","valfatm.cp12.wasu.tv");
        wasuDomainMap.put("r1.ykimg.com","r1.cp12.wasu.tv");
        wasuDomainMap.put("r2.ykimg.com","r2.cp12.wasu.tv");
        wasuDomainMap.put("r3.ykimg.com","r3.cp12.wasu.tv");
        wasuDomainMap.put("r4.ykimg.com","r4.cp12.wasu.tv");

        wasuDomainMap.put("count.atm.youku.com","countatm.cp12.wasu.tv");
        wasuDomainMap.put("qr.youku.com","qr.cp12.wasu.tv");
        wasuDomainMap.put("ups.youku.com","ups.cp12.wasu.tv");
        wasuDomainMap.put("poll.youku.com","poll.cp12.wasu.tv");
        wasuDomainMap.put("ipm.atm.youku.com","ipmatm.cp12.wasu.tv");

        // Both play-ott hosts share one target here. The same pair appears in the license 7 table,
        // pointing at cp31.
        wasuDomainMap.put("play-ott.youku.taobao.com","play-ott.cp12.wasu.tv");
        wasuDomainMap.put("play-ott.youku.com","play-ott.cp12.wasu.tv");

        // The admin targets do not reuse the source label; for example, tvmbos.yunos-inc.com
        // becomes appsadmin. Each target must therefore be read from this list rather than
        // inferred.
        wasuDomainMap.put("tvadmin.yunos-inc.com","admin.cp12.wasu.tv");
        wasuDomainMap.put("tv.admin.taobao.org","madmin.cp12.wasu.tv");
        wasuDomainMap.put("yunosadmin.yunos-inc.com","yoadmin.cp12.wasu.tv");
        wasuDomainMap.put("tvlauncheradmin.yunos-inc.com","launcheradmin.cp12.wasu.tv");
        wasuDomainMap.put("tvmbos.yunos-inc.com","appsadmin.cp12.wasu.tv");
        wasuDomainMap.put("tvtaoadmin.yunos-inc.com","tadmin.cp12.wasu.tv");
        wasuDomainMap.put("pubadmin.yunos.com","pubadmin.cp12.wasu.tv");
        wasuDomainMap.put("osupdateadmin.yunos.com","osupdateadmin.cp12.wasu.tv");

        // image-h.taobao.com and image-m.taobao.com map to auto-hls and m3u8 targets, again with
        // labels that differ from the source.
        wasuDomainMap.put("image-h.taobao.com","auto-hls.cp12.wasu.tv");
        wasuDomainMap.put("image-m.taobao.com","m3u8.cp12.wasu.tv");
        wasuDomainMap.put("image.tv.yunos.com","galitv.alicdn.com");


        // In this table, Youku-related hosts generally resolve under the cp31 subdomain, while the
        // other hosts use cp12.
        cibnDomainMap.put("api.m.taobao.com","api.cp12.ott.cibntv.net");
        // This key maps to api.cp12.ott.cibntv.net, whereas the license 1 table sends it to
        // m.yunos.wasu.tv, outside that table's usual cp12 pattern. The two tables agree on most
        // keys but not on the shape of their targets.
        cibnDomainMap.put("acs.m.taobao.com","acs.cp12.ott.cibntv.net");

        cibnDomainMap.put("account.yunos.com","account.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvpay.yunos.com","pay.cp12.ott.cibntv.net");
        cibnDomainMap.put("video.alitv.yunos.com","epg.cp12.ott.cibntv.net");
        cibnDomainMap.put("alitv.yunos.com","epg.cp12.ott.cibntv.net");
        cibnDomainMap.put("video.tv.yunos.com","video.cp12.ott.cibntv.net");

        cibnDomainMap.put("tvlauncher.yunos.com","launcher.cp12.ott.cibntv.net");
        cibnDomainMap.put("osupdateservice.yunos.com","upgrade.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvupgrade.yunos.com","appupgrade.cp12.ott.cibntv.net");
        cibnDomainMap.put("upgrade.tv.yunos.com","appupgrade.cp12.ott.cibntv.net");
        cibnDomainMap.put("speechapi.m.taobao.com","speechapi.cp12.ott.cibntv.net");
        cibnDomainMap.put("cmns.mobile.aliyun.com","cmns.cp12.ott.cibntv.net");
        cibnDomainMap.put("mbsts.yunos.com","mbsts.cp12.ott.cibntv.net");
        cibnDomainMap.put("activity.tv.yunos.com","activity.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvactvity.yunos.com","activity.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvapps.yunos.com","apps.cp12.ott.cibntv.net");
        cibnDomainMap.put("icserver.yunos.com","icserver.cp12.ott.cibntv.net");
        cibnDomainMap.put("ic.mobile.aliyun.com","icserver.cp12.ott.cibntv.net");
        cibnDomainMap.put("ic.tv.aliyun.com","ic.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvadvert.yunos.com","advert.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvacs.yunos.com","tacs.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvos.taobao.com","tb.cp12.ott.cibntv.net");
        cibnDomainMap.put("videocall.tv.yunos.com","call.cp12.ott.cibntv.net");

        // Within this group, only openapi.youku.com moves to cp31, while account.youku.com and
        // id.youku.com stay on cp12. The cp31 rule therefore has exceptions even among youku.com
        // hosts.
        cibnDomainMap.put("openapi.youku.com","openapi.cp31.ott.cibntv.net");
        cibnDomainMap.put("account.youku.com","login.cp12.ott.cibntv.net");
        cibnDomainMap.put("id.youku.com","id.cp12.ott.cibntv.net");

        cibnDomainMap.put("api.taobao.com","topapi.cp12.ott.cibntv.net");
        cibnDomainMap.put("gw.api.taobao.com","topapi.cp12.ott.cibntv.net");
        cibnDomainMap.put("fragment.tmall.com","fragment.cp12.ott.cibntv.net");
        cibnDomainMap.put("ra.yunos.com","ra.cp12.ott.cibntv.net");
        cibnDomainMap.put("console.ra.yunos.com","consolera.cp12.ott.cibntv.net");

        cibnDomainMap.put("uuidapi.yunos.com","uuidapi.cp12.ott.cibntv.net");
        cibnDomainMap.put("uap.rtmp.yunos.com","uap.cp12.ott.cibntv.net");
        cibnDomainMap.put("gk.mmp.yunos.com","gk.cp12.ott.cibntv.net");
        cibnDomainMap.put("safehome.yunos.com","safehome.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvmusic.yunos.com","music.cp12.ott.cibntv.net");

        cibnDomainMap.put("mmpus.yunos.com","mmpus.cp12.ott.cibntv.net");
        cibnDomainMap.put("life.yunos.com","life.cp12.ott.cibntv.net");
        cibnDomainMap.put("tv.yunos.com","assist.cp12.ott.cibntv.net");
        cibnDomainMap.put("qrlogin.taobao.com","qrlogin.cp12.ott.cibntv.net");
        cibnDomainMap.put("gw.yunos.com","gw.cp12.ott.cibntv.net");

        cibnDomainMap.put("ynuf.alipay.com","ynuf.cp12.ott.cibntv.net");
        cibnDomainMap.put("acjs.aliyun.com","acjs.cp12.ott.cibntv.net");
        cibnDomainMap.put("cf.aliyun.com","cf.cp12.ott.cibntv.net");

        // This entry replaces the leading tv label with cibn. Its neighbours keep their source
        // labels in front of cp31, as in statis.api.3g.cp31.ott.cibntv.net.
        cibnDomainMap.put("tv.api.3g.youku.com","cibn.api.3g.cp31.ott.cibntv.net");
        cibnDomainMap.put("statis.api.3g.youku.com","statis.api.3g.cp31.ott.cibntv.net");
        cibnDomainMap.put("desktop.youku.com","desktop.cp31.ott.cibntv.net");
        cibnDomainMap.put("val.atm.youku.com","val.atm.cp31.ott.cibntv.net");
        cibnDomainMap.put("store.tv.api.3g.youku.com","store.tv.api.3g.cp31.ott.cibntv.net");

        cibnDomainMap.put("p.youku.com","p.cp31.ott.cibntv.net");
        // s.p.youku.com and image.tv.yunos.com map to the same alicdn.com targets under both
        // licenses. These are the only two results that do not depend on which table is chosen.
        cibnDomainMap.put("s.p.youku.com","pss.alicdn.com");
        cibnDomainMap.put("yun.youku.com","yun.cp31.ott.cibntv.net");
        cibnDomainMap.put("k.youku.com","k.cp31.ott.cibntv.net");
        cibnDomainMap.put("pl.youku.com","pl.cp31.ott.cibntv.net");
        cibnDomainMap.put("pl2.youku.com","pl2.cp31.ott.cibntv.net");

        cibnDomainMap.put("valf.atm.youku.com","valf.atm.cp31.ott.cibntv.net");
        cibnDomainMap.put("r1.ykimg.com","r1.cp31.ott.cibntv.net");
        cibnDomainMap.put("r2.ykimg.com","r2.cp31.ott.cibntv.net");
        cibnDomainMap.put("r3.ykimg.com","r3.cp31.ott.cibntv.net");
        cibnDomainMap.put("r4.ykimg.com","r4.cp31.ott.cibntv.net");

        cibnDomainMap.put("count.atm.youku.com","count.atm.cp31.ott.cibntv.net");
        cibnDomainMap.put("qr.youku.com","qr.cp31.ott.cibntv.net");
        // poll.youku.com and ipm.atm.youku.com have no entry in this table, so under license 7
        // those hosts are returned unchanged.
        cibnDomainMap.put("ups.youku.com","ups.cp31.ott.cibntv.net");

        cibnDomainMap.put("play-ott.youku.taobao.com","play-ott.cp31.ott.cibntv.net");
        cibnDomainMap.put("play-ott.youku.com","play-ott.cp31.ott.cibntv.net");

        cibnDomainMap.put("tvadmin.yunos-inc.com","admin.cp12.ott.cibntv.net");
        cibnDomainMap.put("tv.admin.taobao.org","madmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("yunosadmin.yunos-inc.com","yoadmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvlauncheradmin.yunos-inc.com","launcheradmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvmbos.yunos-inc.com","appsadmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("tvtaoadmin.yunos-inc.com","tadmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("pubadmin.yunos.com","pubadmin.cp12.ott.cibntv.net");
        cibnDomainMap.put("osupdateadmin.yunos.com","osupdateadmin.cp12.ott.cibntv.net");

        cibnDomainMap.put("image-h.taobao.com","auto-hls.cp12.ott.cibntv.net");
        cibnDomainMap.put("image-m.taobao.com","m3u8.cp12.ott.cibntv.net");
        cibnDomainMap.put("image.tv.yunos.com","galitv.alicdn.com");

    }

    /**
     * 根据传入license 返回对应的 domain
     * @param domain
     * @return
     */
    public static String getComplianceDomain(String domain){
        // The license is fetched on every call and not cached. If the value OTTPlayer reports
        // changes, later lookups use the new table.
        int license = OTTPlayer.getLicense();
        // This line logs on every call, whether or not the build is a debug build.
        YLog.d("DomainConfig", "getComplianceDomain license="+license);
        // Both variables start as null. invokeMap stays null when the license selects no table,
        // and the fallback branch below relies on that.
        HashMap<String,String> invokeMap = null;
        String result = null;
        // Only licenses 1 and 7 select a table. Any other value leaves invokeMap null, and every
        // host passes through unchanged.
        if(1 == license) {
            invokeMap = wasuDomainMap;
        } else if (7 == license){
            invokeMap = cibnDomainMap;
        }
        // A null domain never matches, because no table holds a null key, so null is returned as
        // null.
        if (invokeMap!=null && invokeMap.containsKey(domain)) {
            // Every stored value is a non-null hostname, so a matched key always yields a non-null
            // result. With license 7, p.youku.com yields p.cp31.ott.cibntv.net; with license 1, it
            // yields p.cp12.wasu.tv.
            result = invokeMap.get(domain);
        } else {
            // Unmatched input is returned as the very same String reference. For example, license
            // 7 with poll.youku.com reaches this branch, and so does license 3 with any host.
            result = domain;
        }
        // The full map is printed only in debug builds, which keeps the dozens of entries out of
        // release logs.
        if(OTTPlayer.isDebug()) {
            // When no table was selected, string concatenation prints invokeMap as null. Otherwise
            // HashMap.toString lists every entry of the chosen table.
            YLog.d("DomainConfig", "getComplianceDomain domain=" + domain + " result=" + result + " domainMap=" + invokeMap);
        }

        // The result is either a value from the chosen table or the argument itself. The method
        // never builds or alters a string.
        return result;
    }}
