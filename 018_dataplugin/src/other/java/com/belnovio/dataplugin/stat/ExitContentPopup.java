/*
 * Builds a full-screen popup, shown when the user leaves, that offers up to five or more videos to
 * watch. The three-argument constructor sets up the PopupWindow with this view as its content. It
 * then starts two loads: the layout XML (from the given body, or fetched from mUrl in the
 * background) and the tile data. The tile data is recent plays topped up with favourites from the
 * local database, plus random picks from three server video lists. showExitPopup later inflates
 * the layout, fills tiles Tile1..TileN from mRanDatas, wires clicks and reports a view event.
 * dismissExitPopup sets mIsDismiss, which the background tasks check before doing or storing more
 * work.
 */
package com.belnovio.dataplugin.stat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.StatReporter;
import com.jalronor.android.viewcreater.ViewCreater;
import com.jalronor.android.viewcreater.ViewCreaterHelper;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitContentPopup extends FrameLayout {
    private static final String TAG = "ExitContentPopup";
    private static final String DATABASE_NAME_WEBVIDEO = "webvideo.db";
    /**
     * Selector values for getLocalRecordWebVideoData: MYFAV reads favourites and WEBVIDEORECENT
     * reads play history.
     */
    public static final int MYFAV = -98;
    public static final int WEBVIDEORECENT = -99;
    /**
     * Caps how many new videos each handleNetData call collects, and sets the index ranges used
     * for random picks.
     */
    public static final int SELECT_RANGE = 10;
    PopupWindow mExitContentPopup;
    ViewCreaterWrapper mViewCreaterWrapper = null;
    String mUrl = null;
    private String mBody = null;
    private boolean mIsDismiss = false;
    Context mContext = null;
    String mXmlJson = null;
    /**
     * Local database rows as HashMaps keyed by column name ("Id", "Name", "Icon"). They always
     * come first in mRanDatas.
     */
    List mItemDatas = null;
    /**
     * Tiles to show, in tile order: all of mItemDatas followed by the randomly picked JSONObjects
     * from mNetDatas.
     */
    List mRanDatas = null;
    /**
     * Server videos not already in mItemDatas, as JSONObjects with "id", "title" and "imageUrl".
     */
    List mNetDatas = null;
    public boolean mIsXmlSuccess = false;
    public boolean mIsDataSuccess = false;
    private String mMovieUrl = null;
    private String mTvUrl = null;
    private String mVarietyUrl = null;
    private String mMovieJson = null;
    private String mTvJson = null;
    private String mVarietyJson = null;
    public static final int FIRSTPAGE = 1;
    public static final int PAGESIZE = 30;
    public static final String CONDITIONS = "&nav=remen_bofang";
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Null until isLowMemory first runs; after that it holds the cached result.
     */
    private Boolean mLowMemory = null;

    /**
     * The XML-inflation constructors set neither mContext nor the PopupWindow, so only the
     * url/body constructors produce a usable popup.
     */
    public ExitContentPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExitContentPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExitContentPopup(Context context, String url) {
        this(context, url, null);
    }

    public ExitContentPopup(Context context, String url, String body) {
        super(context);
        mContext = context;
        mUrl = url;
        mBody = body;
        initPop();
        onPrepared();
    }

    /**
     * Draws random values in [0, limit) until count distinct ones are held. A count of zero or
     * less returns an empty set at once. The count must not exceed limit, since only limit
     * distinct values exist.
     */
    final Set genUnrepeatNum(int count, int limit) {
        Set set = new HashSet();
        Random rand = new Random();
        set.clear();
        while (set.size() < count) {
            int tem = rand.nextInt(limit);
            set.add(tem);
        }
        return set;
    }

    /**
     * The conditions string is spliced straight after the channel number, so it must start with
     * "&". With CONDITIONS and channel 1 the query reads
     * page=1&size=30&_channel=1&nav=remen_bofang&_tag=1&... followed by the shared arguments.
     */
    public String getWebVideoUrl(int pageIndex, int size, String conditions, int channel, int tag) {
        return String.format("http://%s/moli20/moli-tv/getvideo?page=%d&size=%d&_channel=%d%s&_tag=%d&%s",
                Setting.getServerDomain(), pageIndex, size, channel, conditions, tag, BaseSetting.getArguments());
    }

    /**
     * Appends to mNetDatas at most SELECT_RANGE videos from video_list.videos that match no local
     * record by both id and title. mItemDatas and mNetDatas must already be non-null.
     */
    private void handleNetData(String dataJson) {
        if (!Utility.stringIsEmpty(dataJson)) {
            Utility.LogD(TAG, "-----------NetDataJson Success----------");
           JSONObject netDataJsonObj = com.belnovio.android.util.JsonUtil.getJsonObject(dataJson);
            if (netDataJsonObj != null) {
               JSONObject videoListObj = com.belnovio.android.util.JsonUtil.getJsonObject(netDataJsonObj, "video_list");
                JSONArray videosArray = com.belnovio.android.util.JsonUtil.getJsonArray(videoListObj, "videos");
                List tempList = new ArrayList();
                videos:
                for (int i = 0; i < videosArray.length(); i++) {
                    JSONObject videosObj = com.belnovio.android.util.JsonUtil.getJsonObject(videosArray, i);
                    if (videosObj != null) {
                        // A video is added only when the scan reaches the last local record
                        // without a match. With records [A, B] and video C: j=0 fails, j=1 fails
                        // and is the last index, so C is added. A match breaks out first and skips
                        // the video.
                        if (mItemDatas.size() > 0) {
                            for (int j = 0; j < mItemDatas.size(); j++) {
                                try {
                                    String idVal = com.belnovio.android.util.JsonUtil.getJsonString(videosObj, "id");
                                    String titleVal = com.belnovio.android.util.JsonUtil.getJsonString(videosObj, "title");
                                    // skip videos already present in the local records
                                    if ((mItemDatas.get(j) != null) && !Utility.stringIsEmpty(idVal) && !Utility.stringIsEmpty(titleVal) && idVal.equals(((HashMap) mItemDatas.get(j)).get("Id")) && titleVal.equals(((HashMap) mItemDatas.get(j)).get("Name"))) {
                                        break;
                                    }
                                    if (j == mItemDatas.size() - 1) {
                                        tempList.add(videosObj);
                                        if (tempList.size() >= SELECT_RANGE) {
                                            // Leaves the labelled outer loop, so each call
                                            // contributes no more than SELECT_RANGE items.
                                            break videos;
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            tempList.add(videosObj);
                            if (tempList.size() == SELECT_RANGE) {
                                break;
                            }
                        }
                    }
                }
                if (tempList.size() > 0) {
                    mNetDatas.addAll(tempList);
                }
            }
        }
    }

    /**
     * Runs on a background thread and does the database reads and then the network calls in that
     * order. loadNetData copies mItemDatas into mRanDatas, so the local rows must be loaded first.
     */
    private void handleRecent() {
        if (!mIsDismiss) {
            Utility.runInBackground(new TimerTask() {
                @Override
                public void run() {
                    try {
                        mItemDatas = getLocalRecordWebVideoData(WEBVIDEORECENT);
                        if (mItemDatas == null) mItemDatas = new ArrayList();
                        // Fewer than five recent plays are topped up with every favourite row,
                        // which may take the local count above five.
                        if (mItemDatas == null || (mItemDatas != null && mItemDatas.size() < 5)) {
                            List tempData = getLocalRecordWebVideoData(MYFAV);
                            if (tempData != null) {
                                mItemDatas.addAll(tempData);
                            }
                        }
                        //捞取随机数据
                        loadNetData();
                    } catch (Exception e) {
                        if (Utility.getDebugMode()) e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On a new PopupWindow the showing branch is not taken, so the window is set to full-size and
     * focusable, with this view as its content.
     */
    private void initPop() {
        if (mExitContentPopup == null) {
            mExitContentPopup = new PopupWindow(mContext);
        }
        if ((mExitContentPopup != null) && mExitContentPopup.isShowing()) {
            dismissExitPopup();
        } else {
            // window popuplayer
            mExitContentPopup.setWidth(LayoutParams.MATCH_PARENT);
            mExitContentPopup.setHeight(LayoutParams.MATCH_PARENT);
            mExitContentPopup.setFocusable(true);
            mExitContentPopup.setBackgroundDrawable(null);
            mExitContentPopup.setContentView(this);
            setBackgroundColor(Color.parseColor("#E6212223"));
            // When the window closes, this view is unregistered from the default content provider.
            // Any failure is only printed in debug mode.
            mExitContentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        //移除
                        BaseContentProvider.Default.unregisterReceiver(ExitContentPopup.this);
                    } catch (Exception e) {
                        if (Utility.getDebugMode()) e.printStackTrace();
                    }
                }
            });
            if (mContext != null) {
                // The animation style is looked up by name in the app package. getIdentifier
                // returns 0 when no such style exists, and the default animation is then kept.
                int style = mContext.getResources().getIdentifier("MenuSetPopupAnimStyle", "style", Utility.getContext().getPackageName());
                if (style != 0) {
                    mExitContentPopup.setAnimationStyle(style);
                }
            }
        }
    }

    /**
     * Loads the bitmap through the shared loader using a cache file path derived from the URL. The
     * callback sets the bitmap as the view background. The loader gets 1 for screens wider than
     * 1280 px that are not low on memory, and 2 otherwise.
     */
    private void loadImg(final String key, String url, final View view, int index) {
        try {
            MRImageLoader.getImageLoader().loadImage(key, url, getIconPath(url), index, new MRImageLoader.ImageLoadListener() {
                        @Override
                        public void OnImageLoaded(Bitmap value) {
                            if (value != null) {
                                BitmapDrawable drawable = new BitmapDrawable(value);
                                view.setBackgroundDrawable(drawable);
                            }
                        }
                    }, (getScreenWidth() > 1280) && !isLowMemory() ? 1 : 2,
                    Bitmap.Config.RGB_565
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called from the background thread in handleRecent because it makes three blocking HTTP
     * requests: movies (channel/tag 1), TV (2) and variety (4). The results are merged into
     * mNetDatas.
     */
    final void loadNetData() {
        if (!mIsDismiss) {
            if (mNetDatas == null) mNetDatas = new ArrayList();
            mNetDatas.clear();
            if (mRanDatas == null) mRanDatas = new ArrayList();
            mRanDatas.clear();
            mRanDatas.addAll(mItemDatas);
            mMovieUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 1, 1);
            mTvUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 2, 2);
            mVarietyUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 4, 4);
            if (!Utility.stringIsEmpty(mMovieUrl))
                mMovieJson = HttpRequest.httpRequestString(mMovieUrl);
            if (!Utility.stringIsEmpty(mTvUrl))
                mTvJson = HttpRequest.httpRequestString(mTvUrl);
            if (!Utility.stringIsEmpty(mVarietyUrl))
                mVarietyJson = HttpRequest.httpRequestString(mVarietyUrl);
            handleNetData(mMovieJson);
            handleNetData(mTvJson);
            handleNetData(mVarietyJson);
            // Fewer than SELECT_RANGE new videos leaves mIsDataSuccess false, and mRanDatas then
            // holds only the local rows.
            if (mNetDatas.size() < SELECT_RANGE) {
                mIsDataSuccess = false;
            } else {
                // Each of the three handleNetData calls adds at most 10 items, so mNetDatas holds
                // 10 to 30 here and one branch always matches. With 2 local rows and 17 net items,
                // 17 < 20, so three distinct indices from [0, 10) are drawn, giving five tiles in
                // total.
                Set uniqueNumSet = null;
                if (mNetDatas.size() < 2 * SELECT_RANGE) {
                    // 5 minus the local count makes the tile total five. When five or more local
                    // rows exist, the count is zero or less and no net item is added.
                    uniqueNumSet = genUnrepeatNum(5 - mItemDatas.size(), SELECT_RANGE);
                    if (uniqueNumSet != null) {
                        Iterator uniqueIte = uniqueNumSet.iterator();
                        while (uniqueIte.hasNext()) {
                            mRanDatas.add(mNetDatas.get((Integer) uniqueIte.next()));
                        }
                    }
                } else if (mNetDatas.size() < 3 * SELECT_RANGE) {
                    uniqueNumSet = genUnrepeatNum(5 - mItemDatas.size(), 2 * SELECT_RANGE);
                    if (uniqueNumSet != null) {
                        Iterator uniqueIte = uniqueNumSet.iterator();
                        while (uniqueIte.hasNext()) {
                            mRanDatas.add(mNetDatas.get((Integer) uniqueIte.next()));
                        }
                    }
                } else if (mNetDatas.size() < 4 * SELECT_RANGE) {
                    uniqueNumSet = genUnrepeatNum(5 - mItemDatas.size(), 3 * SELECT_RANGE);
                    if (uniqueNumSet != null) {
                        Iterator uniqueIte = uniqueNumSet.iterator();
                        while (uniqueIte.hasNext()) {
                            mRanDatas.add(mNetDatas.get((Integer) uniqueIte.next()));
                        }
                    }
                }
                mIsDataSuccess = true;
            }
        }
    }

    /**
     * Inflation runs on the UI thread. It creates the ViewCreaterWrapper with this view as parent
     * the first time, and loadData later takes its ViewCreater from that wrapper.
     */
    private void loadXml(final String body) {
        if (!Utility.stringIsEmpty(body)) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mViewCreaterWrapper == null) {
                            mViewCreaterWrapper = new ViewCreaterWrapper(mContext, ExitContentPopup.this);
                        }
                        mViewCreaterWrapper.loadWithXmlString(body);
                    } catch (Exception e) {
                        if (Utility.getDebugMode()) e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * A body passed to the constructor is used as is. Otherwise the layout is fetched from mUrl in
     * the background and kept only if the popup has not been dismissed by then.
     */
    private void loadXmlData() {
        if (!Utility.stringIsEmpty(mBody)) {
            mXmlJson = mBody;
        } else if (!Utility.stringIsEmpty(mUrl)) {
            if (!mIsDismiss) {
                Utility.runInBackground(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            String json = HttpRequest.httpRequestString(mUrl);
                            if (!mIsDismiss) {
                                mXmlJson = json;
                            }
                        } catch (Exception e) {
                            mIsXmlSuccess = false;
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    private void onPrepared() {
        loadXmlData();
        handleRecent();
    }

    private void setClickListener(View view, final int type, final String id, final String title) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mContext != null && mContext instanceof Activity) {
                        String params = String.format("time=%s&source=exitPop&type=%d&id=%s&%s", String.valueOf(System.currentTimeMillis()), type, id, BaseSetting.getArguments());
                        StatReporter stat = new StatReporter();
                        stat.call(new Object[]{1, Utility.SESSIONID_APP, 101, null, null, null, params});
                        String uri = String.format("moli://moli.tv/transfer?type=%d&value=%s&title=%s", type, id, title);
                        BaseAppContext.getAppContext().handleRequest(mContext, uri);
                    }
                }
            });
        }
    }

    /**
     * mIsDismiss stops pending background work from storing results. The PopupWindow reference is
     * dropped, so this instance cannot be shown again.
     */
    public void dismissExitPopup() {
        try {
            mIsDataSuccess = false;
            mIsXmlSuccess = false;
            mIsDismiss = true;
            if ((mExitContentPopup != null) && mExitContentPopup.isShowing()) {
                mExitContentPopup.dismiss();

            }
        } catch (Throwable e) {

        }
        mExitContentPopup = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Back pressed while the popup shows closes it and consumes the event, so the Activity
        // does not also receive it.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN && (mExitContentPopup.isShowing())) {
            this.dismissExitPopup();
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Returns "" for an empty URL; otherwise returns the CacheManager image cache file path for
     * that URL.
     */
    public String getIconPath(String url) {
        String iconPath = "";
        if (Utility.stringIsEmpty(url)) return iconPath;
        iconPath = CacheManager.getCacheFile(url, CacheManager.CacheDataType.Image);
        return iconPath;
    }

    /**
     * Returns null when there is no default content provider or the webvideo.db handle is
     * unavailable. The handle is closed after the query.
     */
    public List getLocalRecordWebVideoData(int type) {
        List list = null;
        String sql = "";
        DBApi tempDb = null;
        if (BaseContentProvider.Default != null) {
            tempDb = BaseContentProvider.Default.getDB(DATABASE_NAME_WEBVIDEO);
            if (tempDb != null) {
                if (type == WEBVIDEORECENT) {
                    // A natural join pairs each played video with its history row on their shared
                    // column names.
                    sql = "select * from WebVideo natural join WebPlayHistory";
                } else if (type == MYFAV) {
                    // Favourites are ordered newest first by the later of the favourite time and
                    // the video's update time.
                    sql = "select a.Id,a.ParentId,a.Name,a.Description,a.Label,a.Icon,a.Version,a.ChannelId,a.EpisodeType,a.SeasonNum,a.MaxSeason,a.EpisodeCount,a.MaxEpisode,a.UpdateTime,a.VideoDefinition, case when b.FavoriteTime > a.UpdateTime then b.FavoriteTime else a.UpdateTime end as OrderTime from WebVideo as a inner join MyFavorite as b on a.Id=b.Id order by OrderTime desc";
                }
                list = tempDb.query(sql);
                tempDb.close();
            }
        }
        return list;
    }

    /**
     * Caches the longer display side as the width and the shorter as the height, so 1080x1920
     * gives 1920 whatever the orientation. It stays 0 and is retried on the next call if no
     * WindowManager is found.
     */
    public int getScreenWidth() {
        if (mWidth == 0) {
            WindowManager wm = getWindowManager();
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                mWidth = Math.max(dm.widthPixels, dm.heightPixels);
                mHeight = Math.min(dm.widthPixels, dm.heightPixels);
            }
        }
        return mWidth;
    }

    /**
     * Prefers the current Activity's WindowManager and falls back to the system service from the
     * application context. It returns null if neither context exists.
     */
    public WindowManager getWindowManager() {
        WindowManager windowManager = null;
        Context context = Utility.getCurrentContext();
        if (context != null && context instanceof Activity)
            windowManager = ((Activity) context).getWindowManager();
        else {
            context = Utility.getContext();
            if (context != null)
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Counts as low memory below API 16, or when total memory divided by 1024*1024 is 600 or less.
     * The result is computed once and cached.
     */
    public boolean isLowMemory() {
        if (this.mLowMemory == null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN || Utility.getMemoryInfo().totalMem / (1024 * 1024) <= 600)
                this.mLowMemory = true;
            else
                this.mLowMemory = false;

        }
        return this.mLowMemory;
    }

    /**
     * Fills the tiles in three passes: titles, then background images, then click handlers. Entry
     * i-1 of mRanDatas goes to tile "Tile" + i. Nothing happens until handleRecent has produced
     * mRanDatas.
     */
    public void loadData() {
        if (mRanDatas != null && mRanDatas.size() > 0) {
            ViewCreater creater = mViewCreaterWrapper.getViewCreater();
            for (int i = 1; i <= mRanDatas.size(); i++) {
                ViewGroup group = (ViewGroup) creater.findViewByIdName(String.format("@+id/Tile%d", i));
                if (group != null) {
                   TextView txtTxt = (TextView) group.findViewById(ViewCreaterHelper.getIdByIdName("@+id/TitleTextView"));
                    String nameInfo = null;
                    // Positions up to the local count hold HashMap rows; later ones hold server
                    // JSONObjects with different key names.
                    if (i <= mItemDatas.size()) {
                        nameInfo = (String) ((HashMap) mRanDatas.get(i - 1)).get("Name");
                    } else {
                        try {
                            nameInfo = ((JSONObject) mRanDatas.get(i - 1)).getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (txtTxt != null)
                        txtTxt.setText(nameInfo);
                }
            }
            for (int i = 1; i <= mRanDatas.size(); i++) {
                ViewGroup group = (ViewGroup) creater.findViewByIdName(String.format("@+id/Tile%d", i));
                if (group != null) {
                   ImageView imgBg = (ImageView) group.findViewById(ViewCreaterHelper.getIdByIdName("@+id/TileBgView"));
                    if (imgBg != null) {
                        String imgUrl = null;
                        if (i <= mItemDatas.size()) {
                            imgUrl = (String) ((HashMap) mRanDatas.get(i - 1)).get("Icon");
                            loadImg(mContext.getClass().getSimpleName(), imgUrl, imgBg, imgBg.hashCode());
                        } else {
                            try {
                                imgUrl = ((JSONObject) mRanDatas.get(i - 1)).getString("imageUrl");
                                // Server items without an image URL keep the tile's existing
                                // background.
                                if (!Utility.stringIsEmpty(imgUrl)) {
                                    loadImg(mContext.getClass().getSimpleName(), imgUrl, imgBg, imgBg.hashCode());
                                }
                            } catch (JSONException e) {
                            }
                        }

                    }
                }
            }
            for (int i = 1; i <= mRanDatas.size(); i++) {
                ViewGroup group = (ViewGroup) creater.findViewByIdName(String.format("@+id/Tile%d", i));
                if (group != null) {
                    if (i <= mItemDatas.size()) {
                        setClickListener(group, 1, (String) ((HashMap) mRanDatas.get(i - 1)).get("Id"), (String) ((HashMap) mRanDatas.get(i - 1)).get("Name"));
                    } else {
                        try {
                            setClickListener(group, 1, ((JSONObject) mRanDatas.get(i - 1)).getString("id"), ((JSONObject) mRanDatas.get(i - 1)).getString("title"));
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * mContext must be an Activity, since the popup is anchored to its content view. After
     * showing, the layout is inflated and the tiles filled, then a page-view event 100 is
     * reported. Any exception is only printed.
     */
    public void showExitPopup() {
        try {
            mExitContentPopup.showAtLocation(((Activity) mContext).findViewById(android.R.id.content), Gravity.FILL, 0, 0);
            loadXml(mXmlJson);
            loadData();
            String params = String.format("time=%s&page=exitPop&value=&from=plugin&fromvalue=exitpop&%s", String.valueOf(System.currentTimeMillis()), BaseSetting.getArguments());
            StatReporter stat = new StatReporter();
            stat.call(new Object[]{1, Utility.SESSIONID_APP, 100, null, null, null, params});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the showing popup non-focusable and applies the change with update(). It then posts a
     * runnable with an empty body 50 ms later.
     */
    public void windowFocus() {
        if (mExitContentPopup != null && mExitContentPopup.isShowing()) {
            try {
                mExitContentPopup.setFocusable(false);
                mExitContentPopup.update();
            } catch (Throwable t) {

            }
            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                }
            };
            Utility.postInUIThread(runnable, 50);
        }
    }
}
