/*
 * Routes statistics maps from the plugin interface to lazily created data handlers and ad scene
 * objects, but only for package and version combinations it recognises. callWithMap first
 * refreshes the version code and platform, then runs the data handlers and the version-gated
 * scenes. call asks the handlers and scenes it has already created to recover their data. The
 * returned value is the exit-pop scene result, kept in a field across calls.
 */
package com.belnovio.dataplugin.stat;

import android.util.Log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.DataPlugin;
import com.belnovio.dataplugin.stat.handle.AdShowHandle;
import com.belnovio.dataplugin.stat.handle.BaseDataHandle;
import com.belnovio.dataplugin.stat.handle.ClickHandle;
import com.belnovio.dataplugin.stat.handle.PlayHandle;
import com.belnovio.dataplugin.stat.handle.TabHandle;
import com.belnovio.dataplugin.stat.scene.AdPopScene;
import com.belnovio.dataplugin.stat.scene.BaseScene;
import com.belnovio.dataplugin.stat.scene.ExitPopScene;
import com.belnovio.dataplugin.stat.scene.FloatintLayerAdScene;

import java.util.Map;

public class StatHandler implements DataPlugin {

    private ClickHandle mClickHandle = null;
    private TabHandle mTabHandle = null;
    private PlayHandle mPlayHandle = null;
    private AdShowHandle mAdShowHandler = null;
    private ExitPopScene mExitPopScene = null;
    private FloatintLayerAdScene mFloatAdSence = null;
    private AdPopScene mAdPopScene = null;
    /**
     * Read once at construction; callWithMap reads it again while it is zero or negative.
     */
    private int mVersionCode = Utility.getVersionCode();
    /**
     * Starts as Boolean false and is changed only by handleExitPop, so callWithMap returns the
     * last exit-pop result, even on later calls that skip that scene.
     */
    private Object mResult = false;
    private int mPlatForm = -1;

    private static final int PLAT_JALRONOR = 1;
    private static final int PLAT_JALRONOR2 = 2;
    private static final int PLAT_DEFAULT = -1;//默认


    //区分平台
    private void checkPlatForm() {
        String panageName = BaseSetting.getPackageName();
        // The v2 names are checked before the plain ones, so each package maps to exactly one
        // platform; unknown names fall back to PLAT_DEFAULT.
        if ("com.jalronor.android.v2".equalsIgnoreCase(panageName) || "com.molitvhd.android.v2".equalsIgnoreCase(panageName)) {
            mPlatForm = PLAT_JALRONOR2;
        } else if ("com.jalronor.android".equalsIgnoreCase(panageName) || "com.molitvhd.android".equalsIgnoreCase(panageName) || "com.molitvyunos.android".equalsIgnoreCase(panageName)) {
            mPlatForm = PLAT_JALRONOR;
        } else {
            mPlatForm = PLAT_DEFAULT;
        }
    }


    private void dataRecover(BaseDataHandle dataHandle) {
        if (dataHandle != null) {
            dataHandle.dataRecover();
        }
    }

    private void dataRecover(BaseScene scene) {
        if (scene != null) {
            scene.dataRecover();
        }
    }

    /**
     * Each handler is created on first use and then kept, so state inside it survives from one map
     * to the next; the click, tab, play and ad-show handlers all receive the same map, in that
     * order.
     */
    private void handleData(Map map) {
        if (mClickHandle == null) {
            mClickHandle = new ClickHandle();
        }
        if (mTabHandle == null) {
            mTabHandle = new TabHandle();
        }
        if (mPlayHandle == null) {
            mPlayHandle = new PlayHandle();
        }
        if (mClickHandle != null) {
            mClickHandle.handleData(map);
        }
        if (mTabHandle != null) {
            mTabHandle.handleData(map);
        }
        if (mPlayHandle != null) {
            mPlayHandle.handleData(map);
        }
        if (mAdShowHandler == null) {
            mAdShowHandler = new AdShowHandle();
        }
        if (mAdShowHandler != null) {
            mAdShowHandler.handleData(map);
        }
    }


    private void handleExitPop(Map map) {
        if (mExitPopScene == null) {
            mExitPopScene = new ExitPopScene();
        }
        if (mExitPopScene != null) {
            // Only the exit-pop scene stores its return value; the other scenes' results are
            // discarded.
            mResult = mExitPopScene.handleScene(map);
        }
    }

    private void handleFloatintLayerAd(Map map) {
        if (mFloatAdSence == null) {
            mFloatAdSence = new FloatintLayerAdScene();
        }
        if (mFloatAdSence != null) {
            mFloatAdSence.handleScene(map);
        }

    }

    private void handleAdPop(Map map) {
        if (mAdPopScene == null) {
            mAdPopScene = new AdPopScene();
        }
        if (mAdPopScene != null) {
            mAdPopScene.handleScene(map);
        }
    }

    /**
     * The gates are stricter than the one in callWithMap: with version 213 on PLAT_JALRONOR2, only
     * the exit pop runs, and the ad pop and floating layer need 214; with version 150 on
     * PLAT_JALRONOR, the ad pop and floating layer run but the exit pop does not.
     */
    private void handleScene(Map map) {
        //退屏广告
        if (mVersionCode >= 213 && mPlatForm == PLAT_JALRONOR2) {
            //退屏广告
            handleExitPop(map);
        }
        //浮层广告和强插广告
        if ((mVersionCode >= 214 && mPlatForm == PLAT_JALRONOR2)
                || (mVersionCode >= 135 && mVersionCode < 200 && mPlatForm == PLAT_JALRONOR)) {
            //强插广告
            handleAdPop(map);
            //浮层广告
            handleFloatintLayerAd(map);
        }
    }

    /**
     * Params are ignored; objects not yet created are skipped by the null checks, and the ad-show
     * handler and floating-layer scene are not asked to recover.
     */
    @Override
    public Object call(Object[] params) {
        dataRecover(mClickHandle);
        dataRecover(mTabHandle);
        dataRecover(mPlayHandle);
        dataRecover(mExitPopScene);
        dataRecover(mAdPopScene);
        return null;
    }

    //处理统计相关的信息
    @Override
    public Object callWithMap(Map map) {

        if (mVersionCode <= 0) {
            mVersionCode = Utility.getVersionCode();
        }

        // Recomputed on every call, so the platform always follows the current package name.
        checkPlatForm();

        Log.e("StatHandler", "version:" + mVersionCode + "  platFrom:" + mPlatForm + "  panageName:" + BaseSetting.getPackageName());


        // The same version and platform gate as handleScene, so handlers run for version 213 and
        // above on PLAT_JALRONOR2, or 135 to 199 on PLAT_JALRONOR; PLAT_DEFAULT never records
        // anything.
        if ((mPlatForm == PLAT_JALRONOR2 && mVersionCode >= 213)
                || (mPlatForm == PLAT_JALRONOR && (mVersionCode >= 135 && mVersionCode < 200))) {

            handleData(map);
            //场景(包括：退屏广告、浮层广告和强插广告)
            handleScene(map);
        }

        return mResult;
    }
}
