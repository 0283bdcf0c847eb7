/*
 * Decides when to show an advertising popup and which ad URL it loads, reacting to the lifecycle
 * and data-ready events passed to handleDetail. handleDetail reads the context and the inherited
 * event type and name, checks global flags such as firstSplashShowEnd, adShowReady and
 * homePopShow, and then calls showAdPop. showAdPop maps a screen name and tag to a URL through
 * getUrl and loads it into the shared AdPopup. The homePopShow flag limits the home popup to one
 * display until dataRecover clears it along with the restart counters, and pause or destroy events
 * dismiss the popup.
 */
package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.AdPopup;
import com.belnovio.dataplugin.stat.Setting;

import java.util.Map;

public class AdPopScene extends BaseScene {
    /**
     * Global-variable key under which the shared popup instance is registered and looked up.
     */
    private static final String AD_POPUP = "adPopup";
    /**
     * Global flag that is set after any home popup is shown and blocks further home popups until
     * dataRecover clears it.
     */
    private static final String HOME_POP_SHOW = "homePopShow";
    /**
     * Time in milliseconds of the last restart-triggered home popup; starting at 0 lets the first
     * time check pass at once.
     */
    private long mIndexLastShowTime = 0;
    private int mIndexShowCount = 0;
    /**
     * Static, so every instance shares them; a value of 0 or less means the value has not yet been
     * read from config, so it is loaded on the next restart check.
     */
    private static int mPopupDuration = 0;
    private static int mShowCount = 0;

    /**
     * Registers a new AdPopup under AD_POPUP; getAdPop later looks up the same key.
     */
    public AdPopScene() {
        setGlobalVarObject(AD_POPUP, new AdPopup());
    }

    /**
     * Returns null when the global is missing or holds another type, so callers check for null
     * before each use.
     */
    private AdPopup getAdPop() {
        Object pop = Utility.getGlobalVariable(AD_POPUP);
        return pop != null && pop instanceof AdPopup ? (AdPopup) pop : null;
    }

    /**
     * Chooses an ad position by activity or scene name and builds its URL; returns an empty string
     * when the name matches no branch or a required tag is missing.
     */
    private String getUrl(String clsName, String tag) {
        String url = "";
        if ("HomeActivity".equalsIgnoreCase(clsName) || "IndexScene".equalsIgnoreCase(clsName)) {
            AdPosition apos = AdPosition.mt_home_popup;
            url = Setting.getAdUrl(apos.name().toLowerCase());
        } else if ("ProgramListActivity".equalsIgnoreCase(clsName) || "WebVideoListScene".equalsIgnoreCase(clsName) || "TopicListScene".equalsIgnoreCase(clsName)) {
            // ProgramListActivity needs a non-empty tag, while the two scene names build a URL
            // even without one.
            if (!Utility.stringIsEmpty(tag) || !"ProgramListActivity".equalsIgnoreCase(clsName)) {
                int categoryId = Utility.parseInt(tag,1);
                AdPosition apos = AdPosition.mt_video_category_popup;
                // For ProgramListActivity, the category ids -89 and -83 switch to the playlist
                // position; TopicListScene always uses it.
                if(("ProgramListActivity".equalsIgnoreCase(clsName) && (categoryId == -89 || categoryId == -83)) || "TopicListScene".equalsIgnoreCase(clsName)) {
                    apos = AdPosition.mt_playlist_category_popup;
                }
                url = Setting.getVideoCategoryAdUrl(apos.name().toLowerCase(), categoryId);
            }
        } else if ("WebVideoActivity".equalsIgnoreCase(clsName)) {
            if (!Utility.stringIsEmpty(tag)) {
                int videoId = Utility.parseInt(tag,1);
                // Only a positive parsed video id produces a detail URL; otherwise the empty
                // default is returned.
                if (videoId > 0) {
                    AdPosition apos = AdPosition.mt_video_detail_popup;
                    url = Setting.getVideoDetailsAdUrl(apos.name().toLowerCase(), videoId);
                }
            }
        } else if ("CustomActivity".equalsIgnoreCase(clsName)) {
            AdPosition apos = AdPosition.mt_metro_popup;
            // The tag is passed through unparsed for the metro position.
            url = Setting.getMetroAdUrl(apos.name().toLowerCase(), tag);
        }
        return url;
    }

    /**
     * Dismisses any popup already showing before loading the new URL, so only one is visible at a
     * time.
     */
    private void showAdPop(Context ctx, String clsName, String tag) {
        final String url = getUrl(clsName, tag);
        if (getAdPop() != null) {
            getAdPop().onDimiss();
            getAdPop().load(ctx, url);
        }
    }

    /**
     * Resets the home-shown flag and the restart counters, including the shared static config
     * values, so they are read from config again.
     */
    @Override
    public void dataRecover() {
        super.dataRecover();
        setGlobalVarBoolean(HOME_POP_SHOW, false);
        //恢复首页上次显示时间
        mIndexLastShowTime = 0;
        mIndexShowCount = 0;
        mPopupDuration = 0;
        mShowCount = 0;
    }

    @Override
    public Object handleDetail(Map args) {
        // Without a context nothing can be shown, so the call returns null at once.
        Context ctx = (Context) args.get("context");
        if (ctx == null) {
            return null;
        }
        // The simple class name picks the branch and is also passed to getUrl as the screen name.
        String clsName = ctx.getClass().getSimpleName();
        // The home activity shows its popup only once the first splash has ended and no home popup
        // has been shown yet.
        if (ctx != null && ctx instanceof Activity && "HomeActivity".equalsIgnoreCase(clsName)) {
            boolean firstSplashEnd = getGlobalVarBoolean("firstSplashShowEnd", false);
            boolean homeShowPopUp = getGlobalVarBoolean(HOME_POP_SHOW, false);
            if (firstSplashEnd && !homeShowPopUp) {
                showAdPop(ctx, clsName, null);
                setGlobalVarBoolean(HOME_POP_SHOW, true);
            }
        }

        // The Cocos2d root activity stands in for the home screen, so it loads the IndexScene URL
        // and also requires homeReady.
        if (ctx != null && ctx instanceof Activity && "Cocos2dRootActivity".equalsIgnoreCase(clsName)) {
            boolean homeShowPopUp = getGlobalVarBoolean(HOME_POP_SHOW, false);
            boolean firstSplashEnd = getGlobalVarBoolean("firstSplashShowEnd", false);
            boolean homeReady = getGlobalVarBoolean("homeReady", false);
            if (!homeShowPopUp && firstSplashEnd && homeReady) {
                showAdPop(ctx, "IndexScene", null);
                setGlobalVarBoolean(HOME_POP_SHOW, true);
            }
        }

        // The event blocks below are separate if statements, so a single call can pass through
        // several of them.
        if ("lifeCircleScene".equalsIgnoreCase(mEventType)) {
            if ("onResume".equalsIgnoreCase(mEventName)) {
                boolean adShowReady = getGlobalVarBoolean("adShowReady", false);
                if (adShowReady) {
                    String name = (String) args.get("name");
                    // A resumed IndexScene gets the one-time home popup; list scenes use the
                    // global listId as the tag; any other named scene loads with a null tag.
                    if (!Utility.stringIsEmpty(name) && "IndexScene".equalsIgnoreCase(name)
                            && getGlobalVarBoolean("firstSplashShowEnd", false)
                            && !getGlobalVarBoolean(HOME_POP_SHOW, false)) {
                        showAdPop(ctx, name, null);
                        setGlobalVarBoolean(HOME_POP_SHOW, true);
                    } else if (!Utility.stringIsEmpty(name) && ("topicListScene".equalsIgnoreCase(name) || "webVideoListScene".equalsIgnoreCase(name))) {
                        String tag = String.valueOf(Utility.getGlobalVariable("listId"));
                        if (!Utility.stringIsEmpty(tag)) {
                            showAdPop((Activity) ctx, name, tag);
                        }
                    } else if (!Utility.stringIsEmpty(name) && !"IndexScene".equalsIgnoreCase(name)) {
                        showAdPop(ctx, name, null);
                    } else if(getGlobalVarBoolean("sceneRestart", false)) {
                        if("com.molitvhd.android".equalsIgnoreCase(ctx.getPackageName())) {
                            long curTime = System.currentTimeMillis();
                            if(mPopupDuration <= 0) {
                                // Example: with a config of 0 or an unparsable value, the duration
                                // falls back to 1800 seconds (30 minutes).
                                mPopupDuration = Utility.parseInt(BaseSetting.getConfig("config_popupad_duration", "0"));
                                if(mPopupDuration <= 0)
                                    mPopupDuration = 30*60;
                            }
                            if(mShowCount <= 0) {
                                mShowCount = Utility.parseInt(BaseSetting.getConfig("config_ad_show_count", "3"));
                                if(mShowCount <= 0)
                                    mShowCount = 3;
                            }
                            // The elapsed time is converted from milliseconds to seconds before
                            // comparing; since the count starts at 0 and the check is <=, the
                            // default of 3 allows four restart popups before dataRecover.
                            if((curTime-mIndexLastShowTime)/1000 >= mPopupDuration && mIndexShowCount <= mShowCount) {
                                Utility.LogD("adPopScene", "from restart show pop ad.show count:"+mIndexShowCount+" /"+mPopupDuration);
                                mIndexLastShowTime = curTime;
                                mIndexShowCount++;
                                showAdPop(ctx, "IndexScene", null);
                                setGlobalVarBoolean(HOME_POP_SHOW, true);
                            }

                        }
                    }
                }
            } else if ("onPause".equalsIgnoreCase(mEventName) || "onDestory".equalsIgnoreCase(mEventName)) {
                if (getAdPop() != null) {
                    getAdPop().onDimiss();
                }
            }
        }

        // Background-thread events fire after data loads; each requires adShowReady before
        // showing.
        if ("subThread".equalsIgnoreCase(mEventType)) {
            if (ctx != null && ctx instanceof Activity) {
                boolean adShowReady = getGlobalVarBoolean("adShowReady", false);
                if ("homeSuccess".equalsIgnoreCase(mEventName)) {
                    boolean firstSplashEnd = getGlobalVarBoolean("firstSplashShowEnd", false);
                    boolean homeShowPopUp = getGlobalVarBoolean(HOME_POP_SHOW, false);
                    if (firstSplashEnd && adShowReady && !homeShowPopUp) {
                        showAdPop(ctx, clsName, null);
                        setGlobalVarBoolean(HOME_POP_SHOW, true);
                    }
                }
                // Program lists use the global listId as the tag; video detail and custom screens
                // use detailId.
                if ("programsDataReady".equalsIgnoreCase(mEventName)) {
                    String tag = String.valueOf(Utility.getGlobalVariable("listId"));
                    if (adShowReady && !Utility.stringIsEmpty(tag)) {
                        showAdPop(ctx, clsName, tag);
                    }
                } else if ("webVideoSuccess".equalsIgnoreCase(mEventName) || "customDataReady".equalsIgnoreCase(mEventName)) {
                    String tag = String.valueOf(Utility.getGlobalVariable("detailId"));
                    if (adShowReady && !Utility.stringIsEmpty(tag)) {
                        showAdPop(ctx, clsName, tag);
                    }
                }
            }
        }

        if ("lifeCircleActivity".equalsIgnoreCase(mEventType)) {
            if ("onPause".equals(mEventName)) {
                if (ctx != null) {
                    // Only these activities dismiss the popup on pause; other activities leave it
                    // open.
                    if ("HomeActivity".equalsIgnoreCase(clsName) ||
                            "ProgramListActivity".equalsIgnoreCase(clsName) ||
                            "SearchActivity".equalsIgnoreCase(clsName) ||
                            "WebVideoActivity".equalsIgnoreCase(clsName) ||
                            "CustomActivity".equalsIgnoreCase(clsName)) {
                        if (getAdPop() != null) {
                            getAdPop().onDimiss();
                        }
                    }
                }
            }
        }

        // Always returns null; the popup itself is the only effect.
        return null;
    }
}
