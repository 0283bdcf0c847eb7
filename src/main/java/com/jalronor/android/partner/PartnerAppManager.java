/*
 * Looks up partner app descriptions from the data plugin and hands a video off to that app.
 * getAppItem supplies the general partner app, whose id getAppId caches for PartnerRouter to
 * compare against a play source's player type. findAppItem resolves the app for a specific pid/vid
 * pair. launchPartnerApp records a transfer event and then either launches the installed app or
 * shows an install dialog, returning true in both cases so the local player is not used.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.belnovio.android.tracking.TrackDetail;
import com.jalronor.android.ApkStore;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 合作方应用管理：获取合作方应用信息并缓存其应用ID。
 * 拿到视频对应的合作方应用时，转交合作方应用播放；未安装则提示安装。
 */
public final class PartnerAppManager extends PartnerBase {
    private static PartnerAppManager instance = new PartnerAppManager();
    /**
     * 0 means not yet resolved; a failed lookup leaves it at 0, so the plugin is queried again on
     * the next call.
     */
    private int cachedAppId = 0;

    public static PartnerAppManager getInstance() {
        return instance;
    }

    /**
     * Any exception, a missing plugin, a non-Map result, an id of 0 or an empty package name all
     * yield null.
     */
    public static AppItem getAppItem() {
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
            	Object res = dataPlugin.getData(DataPluginHelper.TYPE_DATA_LETV, null);
                if (res != null && res instanceof Map) {
                    AppItem item = new AppItem((Map<String, Object>) res);
                    if (item.id != 0 && !Utility.stringIsEmpty(item.packageName)) {
                        return item;
                    }
                }
            }
        } catch (Throwable ex) {}
        return null;
    }

    /**
     * Same validation as getAppItem, but pid and vid are passed as parameters and a different data
     * type is requested.
     */
    private static AppItem findAppItem(int pid, int vid) {
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("pid", pid);
                param.put("vid", vid);
                Object res = dataPlugin.getData(DataPluginHelper.TYPE_DATA_LETVPLAY, param);
                if (res != null && res instanceof Map) {
                    AppItem item = new AppItem((Map<String, Object>) res);
                    if (item.id != 0 && !Utility.stringIsEmpty(item.packageName)) {
                        return item;
                    }
                }
            }
        } catch (Throwable ex) {}
        return null;
    }

    public int getAppId() {
        if (cachedAppId == 0) {
            AppItem appItem = getAppItem();
            if (appItem != null) {
                cachedAppId = appItem.id;
            }
        }
        return cachedAppId;
    }

    public boolean launchPartnerApp(Context context, PlayItem playItem, int pid, int vid) {
        final AppItem appItem = findAppItem(pid, vid);

        // No matching app for this pid/vid, so the caller falls back to other handling.
        if (appItem == null) {
            return false;
        }
        // The play item rides along on extraObj when the item is passed to the stats event and to
        // ApkStore.launch.
        appItem.extraObj = playItem;
        StatHelper.partnerEvent(appItem, TrackDetail.Partner_WillTransfer, playItem);
        if (Utility.isAppInstalled(appItem.packageName)) {
            ApkStore.launch(context, appItem);
        } else {
            // The install button passes the same not-yet-installed item to ApkStore.launch; the
            // cancel button has no handler.
            Utility.showDialog(new DialogBuilder(context, R.layout.dialog)
                .setTitle(Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82"))
                .setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApkStore.launch(v.getContext(), appItem);
                    }
                })
                .setButton(R.id.DialogButton2, R.string.cancel, null)
                .createDialog(null));
        }
        // True even when only the install dialog was shown, since the hand-off has been taken over
        // either way.
        return true;
    }
}
