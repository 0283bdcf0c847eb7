/*
 * Public entry point of the player library: initPlayer sets up process-wide services, and
 * getInstance gives each view its own facade whose instance methods forward to an internal
 * OttPlayerManager held in playerManager. Facades live in a static WeakHashMap keyed by IBaseView,
 * so a view gets the same facade on repeated calls without the map itself keeping the view alive.
 * initPlayer must run before playback because it sets appContext, the shared preferences and the
 * image loader; setAppConfig must come first if its values, such as catchCrash, are to affect
 * initPlayer. After unInitPlayer nulls playerManager, every method on that instance throws
 * NullPointerException.
 */
package com.ixraren.ottplayer.external;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixraren.medialib.Plugin;
import com.ixraren.ottplayer.ad.AdPlugin;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.app.UserAppConfig;
import com.ixraren.ottplayer.base.IBaseView;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.feedback.FeedBackManager;
import com.ixraren.ottplayer.module.player.logiclayer.manager.OttPlayerManager;
import com.ixraren.ottplayer.util.ApplogManager;
import com.ixraren.ottplayer.util.CrashHandler;
import com.ixraren.ottplayer.util.FileUtil;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.LogcatHelper;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SettingPreferenceUtils;
import com.ixraren.ottplayer.util.SizeUtil;
import com.ixraren.player.WallpaperPlayerManager;
import com.ixraren.wallpaperplayer.WallpaperPlayerManagerService;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.WeakHashMap;

public class OTTPlayerManager {
    private static WeakHashMap<IBaseView, OTTPlayerManager> managers = new WeakHashMap<IBaseView, OTTPlayerManager>();
    public IPlayerManager playerManager = null;

    /**
     * Assigned by initPlayer and passed to FileUtil.getExtraFileAttachment at its end; null until
     * initPlayer runs.
     */
    public static Context appContext;

    /**
     * Private so that instances come only from getInstance; each facade builds its own
     * OttPlayerManager.
     */
    private OTTPlayerManager() {
        playerManager = new OttPlayerManager();
    }

    /**
     * Looks up by the view's equals and hashCode; on a miss it creates and stores a facade, then
     * reads the map again so the stored instance is what comes back.
     */
    public static OTTPlayerManager getInstance(IBaseView baseView) {
        if (managers.get(baseView) == null) {
            OTTPlayerManager man = new OTTPlayerManager();
            managers.put(baseView, man);
        }
        return managers.get(baseView);
    }

    /**
     * 播放器初始化
     * @param context
     */
    public static void initPlayer(Context context) {
        appContext = context;
        //init ad sdk
        AdPlugin.init(context);
        //init cache view 
        InLaiedVideoView.initPlayerManager(context);
        //init wallpaper service
        WallpaperPlayerManager.getInstance(context, WallpaperPlayerManagerService.getInstance(context, false));
        new Plugin().init(context);
        LogUtils.v("PLAYER--", "wallpaper player init");
        // Fills the shared static preferences only if nothing set them earlier, so a second
        // initPlayer call keeps the first handle.
        if (SettingPreferenceUtils.preferences == null) {
            SettingPreferenceUtils.preferences = context.getSharedPreferences("setting_preferences", Context.MODE_PRIVATE);
        }
        // ImageLoader is a process-wide singleton; the check leaves any configuration already in
        // place untouched. This one uses 3 threads, LIFO ordering so the newest request loads
        // first, a 10 MB memory cache (10 × 1024 × 1024 = 10,485,760 bytes) and a 100 MB disk
        // cache with MD5-named files.
        if(!ImageLoader.getInstance().isInited()){
    		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
    		.threadPoolSize(3)
    		.denyCacheImageMultipleSizesInMemory()
    		.discCacheFileNameGenerator(new Md5FileNameGenerator())
    		.tasksProcessingOrder(QueueProcessingType.LIFO)
    		.memoryCacheSize(10 * 1024 *1024)
    		.diskCacheSize(100 * 1024 *1024)
    		.build();
    		ImageLoader.getInstance().init(configuration);
    	}
        SizeUtil.initScreenScale(context);
        RUtil.init(context);
        // The log manager, logcat helper and feedback manager all receive paths derived from
        // AppConfig.getInstance(context).
        ApplogManager.getInstance().init(context,AppConfig.getInstance(context).APP_PLAYER_DIR+ File.separator);
        // Reads AppConfig.config directly, so whether the crash handler is installed depends on
        // the config that setAppConfig installed before this call.
        if (AppConfig.config.catchCrash) CrashHandler.getInstance().init(context);
        LogcatHelper.init(AppConfig.getInstance(context).APP_PLAYER_DIR, "logcat.log");
        FeedBackManager.INSTANCE.init(context, new File(AppConfig.getInstance(context).APP_LOG_DIR + File.separator), AppConfig.getInstance(context).APP_PLAYER_DIR, FileUtil.getExtraFileAttachment(appContext));
    	
    }

    /**
     * 更改播放器配置
     * @param config
     */
    public static void setAppConfig(UserAppConfig config) {
        // Replaces the whole static config object, so fields not set on the passed instance revert
        // to UserAppConfig defaults. logOn is copied into the ad plugin's debug flag only here, so
        // later changes to logOn on the object do not reach it.
        AppConfig.config = config;
        AdPlugin.LOG_DEBUG = config.logOn;
    }

    public void disableLogicControll(boolean disableControll) {
        playerManager.disableLogicControll(disableControll);
    }

    public boolean isDisableControll() {
        return playerManager.isDisableControll();
    }

    public void changeFt(int ft) {
        playerManager.changeFt(ft);
    }

    public void changeScale(int scale) {
        playerManager.changeScale(scale);
    }

    public void setPlayInfoChangeListener(IPlayInfoChangeListener playInfoChangeListener) {
        playerManager.setPlayInfoChangeListener(playInfoChangeListener);
    }

    public boolean initVideoView(Context context, InLaiedVideoView inLaiedVideoView, ImageView poster) {
        return playerManager.initVideoView(context, inLaiedVideoView, poster);
    }

    public HashMap<String, String> getPlayMap() {
        return playerManager.getPlayMap();
    }

    public void innerPlay(EpgVideoBean.VBean.VideoListBean.Playlink2Bean clickPlayBean, int currentFt,
                          VideoBean introBean) {
        playerManager.innerPlay(clickPlayBean, currentFt, introBean);

    }

    public void startPlay(HashMap<String, String> params, int ft, IBaseView baseView) {

        playerManager.startPlay(params, ft, baseView);

    }

    public void setPlayerStatusCallback(IPlayerStatusCallback playerStatusCallback) {
        playerManager.setPlayerStatusCallback(playerStatusCallback);
    }


    public void removeCurrentTask() {
        playerManager.removeCurrentTask();
    }

    public boolean playBootAd(HashMap<String, String> params, IBaseView baseView, IAdBootListener adListener) {
        return playerManager.playBootAd(params, baseView, adListener);
    }

    public ICarouselPlayerContract.IPresenter getCarouselPresenter() {
        return playerManager.getCarouselPresenter();
    }

    public int getTotalDuration() {
        return playerManager.getTotalDuration();
    }

    public void setAutoPlayNextListener(IAutoPlayNextListener autoPlayNextListener) {
        playerManager.setAutoPlayNextListener(autoPlayNextListener);
    }


    public void initAdcache(Context context, String playState, String introUrl, String from) {
        playerManager.initAdcache(context, playState, introUrl, from);
    }

    public void setCarouseToVod(boolean carouseToVod) {
        playerManager.setCarouseToVod(carouseToVod);
    }

    public void setAutoSkip(boolean isAutoSkip) {
        playerManager.setAutoSkip(isAutoSkip);
    }

    public int getCurrentPosition() {
        return playerManager.getCurrentPosition();
    }

    public void resume() {
        playerManager.resume();
    }

    public void pause() {
        playerManager.pause();
    }

    public void seekTo(int pos) {
        playerManager.seekTo(pos);
    }

    /**
     * First the internal manager releases the view. Then the facade is unmapped, so a later
     * getInstance for that view builds a fresh one. Finally playerManager is nulled.
     */
    public void unInitPlayer(IBaseView baseView) {
        playerManager.unInitPlayer(baseView);
        managers.remove(baseView);
        playerManager = null;
    }

    public void onResume() {
        playerManager.onResume();
    }

    public void onPause() {
        playerManager.onPause();
    }

    /**
     * Returns the internal manager's verdict, telling the caller whether the key was consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return playerManager.dispatchKeyEvent(event);
    }


}
