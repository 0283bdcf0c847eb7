/*
 * Routes statistics callbacks to data handles and scene objects, gated by platform and app
 * version. callWithMap works out the platform from the package name on each call. When the
 * platform and version pair qualifies, it passes the same parameter map first to every data handle
 * and then to the scene handlers. call() resets the stored state of the handles and of some
 * scenes. Handles and scenes are created on first use and then reused, and callWithMap returns
 * whatever the exit-pop scene last produced.
 */
package com.belnovio.dataplugin.stat;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.PluginCallable;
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

public class StatHandler implements PluginCallable{
    /**
     * Platform codes set by checkPlatForm; together with mVersionCode they decide which handlers
     * callWithMap and handleScene run.
     */
    private static final int PLAT_JALRONOR2 = 2;
    private static final int PLAT_JALRONOR = 1;
    private static final int PLAT_DEFAULT = -1;
    private ClickHandle mClickHandle = null;
    private TabHandle mTabHandle = null;
    private PlayHandle mPlayHandle = null;
    private AdShowHandle mAdShowHandler = null;
    private ExitPopScene mExitPopScene = null;
    private FloatintLayerAdScene mFloatAdSence = null;
    private AdPopScene mAdPopScene = null;
    /**
     * Read once at construction; callWithMap reads it again while it is zero or negative, so an
     * early value of zero does not stay.
     */
    private int mVersionCode = Utility.getVersionCode();
    /**
     * Returned by every callWithMap. It starts as false and only the exit-pop scene overwrites it,
     * so a call that skips that scene returns the previous result.
     */
    private Object mResult = false;
    private int mPlatForm = PLAT_DEFAULT;
    
    /**
     * Package names map to a platform: the two v2 names to PLAT_JALRONOR2, three older names to
     * PLAT_JALRONOR, anything else to PLAT_DEFAULT, which turns all handling off.
     */
    private void checkPlatForm() {
        String packageName = BaseSetting.getPackageName();
        if ("com.jalronor.android.v2".equalsIgnoreCase(packageName) || "com.molitvhd.android.v2".equalsIgnoreCase(packageName)) {
            mPlatForm = PLAT_JALRONOR2;
        } else if("com.jalronor.android".equalsIgnoreCase(packageName) 
                || "com.molitvhd.android".equalsIgnoreCase(packageName)
                || "com.molitvyunos.android".equalsIgnoreCase(packageName)){
            mPlatForm = PLAT_JALRONOR;
        } else {
            mPlatForm = PLAT_DEFAULT;
        }
    }
    
    /**
     * Both overloads skip handles and scenes that have not been created yet, so call() does
     * nothing to them before the first callWithMap.
     */
    private void dataRecover(BaseDataHandle handle) {
        if(handle != null) {
            handle.dataRecover();
        }
    }
    
    private void dataRecover(BaseScene secen) {
        if(secen != null) {
            secen.dataRecover();
        }
    }
    
    private void handleAdPop(Map params) {
        if(mAdPopScene == null){
            mAdPopScene = new AdPopScene();
        }
        if(mAdPopScene != null) {
            mAdPopScene.handleScene(params);
        }
    }
    
    /**
     * Each handle is created on first use and then reused; all of them receive the same params map
     * in a fixed order: click, tab, play, then ad show.
     */
    private void handleData(Map params) {
        if(mClickHandle == null) {
            mClickHandle = new ClickHandle();
        }
        if(mTabHandle == null) {
            mTabHandle = new TabHandle();
        }
        if(mPlayHandle == null) {
            mPlayHandle = new PlayHandle();
        }
        
        if(mClickHandle != null) {
            mClickHandle.handleData(params);
        }
        
        if(mTabHandle != null) {
            mTabHandle.handleData(params);
        }
        
        if(mPlayHandle != null) {
            mPlayHandle.handleData(params);
        }
        
        if(mAdShowHandler == null) {
            mAdShowHandler = new AdShowHandle();
        }
        if(mAdShowHandler != null) {
            mAdShowHandler.handleData(params);
        }
    }
    
    private void handleExitPop(Map params) {
        if(mExitPopScene == null){
            mExitPopScene = new ExitPopScene();
        }
        if(mExitPopScene != null) {
            mResult = mExitPopScene.handleScene(params);
        }
    }
    
    private void handleFloatintLayerAd(Map params) {
        if(mFloatAdSence == null){
            mFloatAdSence = new FloatintLayerAdScene();
        }
        if(mFloatAdSence != null) {
            mFloatAdSence.handleScene(params);
        }
    }
    
    /**
     * These gates are narrower than callWithMap's. Exit pop needs platform 2 at version 213 or
     * above. Ad pop and floating-layer ad need platform 2 at 214 or above, or platform 1 from 135
     * to 199. Example: platform 2 at 213 runs only the exit pop, while platform 1 at 150 runs only
     * ad pop and floating layer.
     */
    private void handleScene(Map params) {
        if(mVersionCode >= 213 && mPlatForm == PLAT_JALRONOR2) {
            handleExitPop(params);
        }
       if(mVersionCode >= 214 && mPlatForm == PLAT_JALRONOR2
               || mVersionCode >= 135&& mVersionCode <200 && mPlatForm == PLAT_JALRONOR ){
            handleAdPop(params);
            handleFloatintLayerAd(params);
       }
    }
    
    @Override
    public Object call(Object[] args) {
        // Resets the click, tab and play handles and the exit-pop and ad-pop scenes; always
        // returns null.
        dataRecover(mClickHandle);
        dataRecover(mTabHandle);
        dataRecover(mPlayHandle);
        dataRecover(mExitPopScene);
        dataRecover(mAdPopScene);
        return null;
    }

    @Override
    public Object callWithMap(Map params) {
        if(mVersionCode <= 0) {
            mVersionCode = Utility.getVersionCode();
        }
        checkPlatForm();
        // Nothing runs unless platform 2 is at version 213 or higher, or platform 1 is between 135
        // and 199; the data handles always run before the scenes.
        if(mPlatForm == PLAT_JALRONOR2 && mVersionCode >= 213 ||
                mPlatForm == PLAT_JALRONOR && mVersionCode >= 135 && mVersionCode < 200){
            handleData(params);
            handleScene(params);
        }
        return mResult;
    }
}
