package com.ixraren.wallpaperplayer.view.standard.frame;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.SimpleBinder;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.menu.AudioTrackMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.ExtendMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.MenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.PlayURLMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.PropMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.SkipHeadTailMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.TextTrackMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.VisitMethodMenuGroupMaker;
import com.ixraren.wallpaperplayer.menu.ZoomModeMenuGroupMaker;
import com.ixraren.wallpaperplayer.player.TaskPlayer;
import com.ixraren.wallpaperplayer.view.GlobalPlayInfoForUI;
import com.ixraren.wallpaperplayer.view.standard.MainBinder;
import com.ixraren.wallpaperplayer.widget.menu.BaseCrossItemData;
import com.ixraren.wallpaperplayer.widget.menu.BaseCrossItemView;
import com.ixraren.wallpaperplayer.widget.menu.NormalSelectCrossView;
import com.ixraren.wallpaperplayer.widget.menu.SelectCrossView;
import com.ixraren.wallpaperplayer.widget.menu.TitleCrossMenuItemDataHor;
import com.ixraren.wallpaperplayer.widget.menu.TitleCrossMenuItemDataVer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 菜单界面的视图binder
 */
public class MenuFrameBinder extends SimpleBinder<PlayInfoForUI, MenuFrameBinder> implements
        SelectCrossView.onItemSelectedListener {
    private static final String TAG = "MenuFrameBinder";
    private static Map<PlayPackage.Menu, PropKey<?>> sMenuEnumMap = new TreeMap<PlayPackage.Menu, PropKey<?>>();

    private static Map<PropKey<?>, PropKey<?>> sMenuInfoMap = new TreeMap<PropKey<?>, PropKey<?>>();

    private static PlayPackage.Menu[] sEmptyMenus;

    static {
        sMenuEnumMap.put(PlayPackage.Menu.QUALITY, PlayPackage.PROP_QUALITY);
        sMenuEnumMap.put(PlayPackage.Menu.AUDIO_TRACK, PlayPackage.PROP_AUDIO_LANG);
        sMenuEnumMap.put(PlayPackage.Menu.TEXT_TRACK, PlayPackage.PROP_TEXT_LANG);
        sMenuEnumMap.put(PlayPackage.Menu.VISIT_METHOD, PlayPackage.PROP_VISIT_METHOD);
        sMenuEnumMap.put(PlayPackage.Menu.ZOOM_MODE, PlayPackage.PROP_ZOOM_MODE);
        sMenuEnumMap.put(PlayPackage.Menu.SKIP_HEAD_TAIL, PlayPackage.PROP_SKIP_HEAD_TAIL);
        sMenuInfoMap.put(PlayInfo.PROP_URL_SELECT, PlayPackage.PROP_QUALITY);
        sMenuInfoMap.put(PlayInfo.PROP_AUDIO_TRACK, PlayPackage.PROP_AUDIO_LANG);
        sMenuInfoMap.put(PlayInfo.PROP_TEXT_TRACK, PlayPackage.PROP_TEXT_LANG);
        sEmptyMenus = new PlayPackage.Menu[0];
    }
    /** 根据属性获取菜单提供者的map，提供对应的菜单显示数据 */
    private Map<PropKey<?>, MenuGroupMaker> mGlobalMenuMap = new TreeMap<PropKey<?>, MenuGroupMaker>();
    private Map<PropKey<?>, MenuGroupMaker> mMenuMap = new TreeMap<PropKey<?>, MenuGroupMaker>();
    /** 交叉选择器view */
    private NormalSelectCrossView mViewGroup;
    private OnMenuMadeListener mOnMadeListener;
    private OnMenuMadeListener mUpdateMadeListener;
    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        @Override
        public void onTaskSwitch(BasePlayer task) {
            updateMenuItems();
        };

        @Override
        public void onPackageReady(PlayPackage pack) {
            updateMenuItems();
        };

        @Override
        public void onPlaySwitch(PlayInfo info) {
            updateMenuItems();
        };

        @Override
        public void onEvent(int what, int extra) {
            if (what == PlayInfo.EVENT_READY) {
                updateMenuItems();
            } else if (what == PlayInfo.EVENT_INFO_CHANGED) {
                // 播放信息属性变化
                if (mUpdateMadeListener != null) {
                    PropKey<?> prop = PlayInfo.getPropAt(extra);
                    if (prop != null) {
                        Log.d(TAG, "onEvent info changed prop: " + prop);
                        PropKey<?> prop2 = sMenuInfoMap.get(prop);
                        if (prop2 != null) {
                            mUpdateMadeListener.update(prop2, prop);
                        } else if (prop == PlayInfo.PROP_TRACKS) {
                            mUpdateMadeListener.update(PlayPackage.PROP_AUDIO_LANG,
                                    PlayInfo.PROP_AUDIO_TRACK);
                            mUpdateMadeListener.update(PlayPackage.PROP_TEXT_LANG,
                                    PlayInfo.PROP_TEXT_TRACK);
                        }
                    }
                }
            } else if (what == PlayInfo.EVENT_CONFIG_CHANGED) {
                // 配置属性变化
                PropKey<?> prop = PlayPackage.getPropAt(extra);
                Log.v(TAG, "onEvent config changed prop: " + prop);
                if (mUpdateMadeListener != null && prop != null) {
                    mUpdateMadeListener.update(prop, prop);
                }
            }
        };
    };
    private PlayInfoForUI mBigInfo;
    private PlayInfoForUI mGlobalBigInfo;

    public MenuFrameBinder(Context context) {
        // 使用ApplicationContext和菜单布局文件id
        super(context.getApplicationContext(), R.layout.player_frame_menu);
    }

    @Override
    protected void bindObject(PlayInfoForUI bigInfo) {
        mBigInfo = bigInfo;
        // Global makers read through this wrapper, local makers read mBigInfo directly.
        mGlobalBigInfo = new GlobalPlayInfoForUI(mBigInfo);
        bigInfo.addListener(mListener);
        setupMenuMakersMap();
    }

    @Override
    protected MenuFrameBinder getHolder(View convertView) {
        // 如果使用NormalSelectCrossView，我们就不需要手动创建获取holer对象
        return null;
    }

    @Override
    public View createView(ViewGroup parent) {
        View convertView = super.createView(parent);
        mViewGroup = (NormalSelectCrossView) convertView;
        mViewGroup.setOnItemSelectedListener(this);
        // A new view may sit under another main binder, so the cached one is cleared and looked up
        // again on demand.
        mMainBinder = null;
        updateMenuItems();
        return convertView;
    }

    private void setupMenuMakersMap() {
        mGlobalMenuMap
                .put(PlayPackage.PROP_AUDIO_LANG, new AudioTrackMenuGroupMaker(mGlobalBigInfo));
        mGlobalMenuMap.put(PlayPackage.PROP_QUALITY, new PlayURLMenuGroupMaker(mGlobalBigInfo));
        mGlobalMenuMap.put(PlayPackage.PROP_TEXT_LANG, new TextTrackMenuGroupMaker(mGlobalBigInfo));
        mGlobalMenuMap.put(PlayPackage.PROP_VISIT_METHOD,
                new VisitMethodMenuGroupMaker(mGlobalBigInfo));
        mGlobalMenuMap.put(PlayPackage.PROP_ZOOM_MODE, new ZoomModeMenuGroupMaker(mGlobalBigInfo));
        mGlobalMenuMap.put(PlayPackage.PROP_SKIP_HEAD_TAIL, new SkipHeadTailMenuGroupMaker(
                mGlobalBigInfo));

        mMenuMap.put(PlayPackage.PROP_AUDIO_LANG, new AudioTrackMenuGroupMaker(mBigInfo));
        mMenuMap.put(PlayPackage.PROP_QUALITY, new PlayURLMenuGroupMaker(mBigInfo));
        mMenuMap.put(PlayPackage.PROP_TEXT_LANG, new TextTrackMenuGroupMaker(mBigInfo));
        mMenuMap.put(PlayPackage.PROP_VISIT_METHOD, new VisitMethodMenuGroupMaker(mBigInfo));
        mMenuMap.put(PlayPackage.PROP_ZOOM_MODE, new ZoomModeMenuGroupMaker(mBigInfo));
        mMenuMap.put(PlayPackage.PROP_SKIP_HEAD_TAIL, new SkipHeadTailMenuGroupMaker(mBigInfo));
    }

    protected void setGlobalMenuMakers(PropKey<?> prop, MenuGroupMaker maker) {
        mGlobalMenuMap.put(prop, maker);
    }

    /**
     * A menu kind missing from sMenuEnumMap maps to a null key.
     */
    protected void setGlobalMenuMakers(PlayPackage.Menu menu, MenuGroupMaker maker) {
        mGlobalMenuMap.put(sMenuEnumMap.get(menu), maker);
    }

    protected void setMenuMakers(PropKey<?> prop, MenuGroupMaker maker) {
        mMenuMap.put(prop, maker);
    }

    protected void setMenuMakers(PlayPackage.Menu menu, MenuGroupMaker maker) {
        mMenuMap.put(sMenuEnumMap.get(menu), maker);
    }

    private MainBinder mMainBinder;

    protected void hideMenu() {
        if (mMainBinder == null) {
            mMainBinder = MainBinder.getBySubView(mViewGroup);
        }
        if (mMainBinder != null) {
            mMainBinder.hideMenu();
        }
    }

    protected void setMenuEnabled(boolean enable) {
        if (mMainBinder == null) {
            mMainBinder = MainBinder.getBySubView(mViewGroup);
        }
        if (mMainBinder != null) {
            mMainBinder.setMenuEnabled(enable);
        }
    }
    
    protected void doCommand(int horIdx, int verIdx,boolean hideMenu) {
        if (hideMenu) {
            // 触发条目选择事件后隐藏整个菜单界面
            hideMenu();
        }
        // This assumes a menu was built; before the first notifyDataChanged mOnMadeListener is
        // null.
        mOnMadeListener.doCommand(horIdx,verIdx);
    }
      

    @Override
    protected void updateView(MenuFrameBinder holder, PlayInfoForUI convertObject, ViewGroup parent) {
        Log.d(TAG, "updateView");

        if (mOnMadeListener != null && mOnMadeListener.getMenuGroups().size() > 0) {
            mViewGroup.syncHorItemsInfo();
        }
    }

    /**
     * 菜单条目被选择
     * 
     * @param parent
     * @param horIndex
     * @param itemView
     * @param verIndex
     */
    @Override
    public void onItemSelected(BaseCrossItemView parent, int horIndex,
            BaseCrossItemView itemView, int verIndex) {
        // The selection is saved even when parent or item is null, so the cursor stays in place
        // without running a command.
        mViewGroup.saveSelectInfo(horIndex, verIndex);
        // 触发条目选择事件
        if (parent == null || itemView == null) {
            return;
        }
        doCommand(horIndex, verIndex, true);
    }

    protected void updateMenuItems() {
        Log.d(TAG, "updateMenuItems");
        mUpdateMadeListener = new OnMenuMadeListener();
        // This extra lock keeps the count above zero while makers are added, so makers that answer
        // synchronously cannot trigger a rebuild before the whole list is queued; the unlock at
        // the end releases it.
        mUpdateMadeListener.lock();
        PlayPackage.Menu[] gmenus = TaskPlayer.getConfig(PlayPackage.PROP_MENUS, 0);
        Log.d(TAG, "gmenus=" + Arrays.toString(gmenus));
        if (gmenus == null) {
            gmenus = sEmptyMenus;
        }
        List<PlayPackage.Menu> menus = new ArrayList<PlayPackage.Menu>();
        if (mBigInfo.mProgram != null) {
            menus.add(PlayPackage.Menu.QUALITY);
            menus.add(PlayPackage.Menu.AUDIO_TRACK);
            menus.add(PlayPackage.Menu.TEXT_TRACK);
        }
        if (mBigInfo.mPackage != null) {
            menus.add(PlayPackage.Menu.ZOOM_MODE);
            PlayPackage.Mode mode = mBigInfo.mPackage.getPropDef(PlayPackage.PROP_MODE, PlayPackage.Mode.VOD);
            // Live and virtual live playback get no skip head/tail or visit method menus; a
            // package without a mode is treated as VOD.
            if (mode != PlayPackage.Mode.LIVE && mode != PlayPackage.Mode.VIRTUAL_LIVE) {
                menus.add(PlayPackage.Menu.SKIP_HEAD_TAIL);
                menus.add(PlayPackage.Menu.VISIT_METHOD);
            }
            PlayPackage.Menu[] pmenus = mBigInfo.mPackage.getProp(PlayPackage.PROP_MENUS);
            Log.d(TAG, "pmenus=" + Arrays.toString(pmenus));
            // When the package has no list of its own, or shares the global array, every menu kind
            // is a candidate.
            if (pmenus == null || pmenus == gmenus) {
                pmenus = PlayPackage.Menu.values();
            }
            for (PlayPackage.Menu menu : pmenus) {
                // A menu is kept here only when the current state allows it and the global config
                // does not already list it, so no menu is shown twice.
                if (!(menus.contains(menu) && !Arrays.asList(gmenus).contains(menu))) {
                    continue;
                }
                mUpdateMadeListener.add(mMenuMap.get(sMenuEnumMap.get(menu)), true);
            }
        }
        if (gmenus != null) {
            for (PlayPackage.Menu menu : gmenus) {
                // Global menus are still filtered by what the current state allows, for example no
                // quality menu without a program.
                if (!menus.contains(menu)) {
                    continue;
                }
                mUpdateMadeListener.add(mGlobalMenuMap.get(sMenuEnumMap.get(menu)), true);
            }
        }

        PendingIntent[] exMenus1 =
                mBigInfo.mPackage == null ? null : mBigInfo.mPackage
                        .getProp(PlayPackage.PROP_EXTEND_MENUS);
        PendingIntent[] exMenus2 = TaskPlayer.getConfig(PlayPackage.PROP_EXTEND_MENUS, 0);
        Log.d(TAG, "exMenus1=" + exMenus1);
        Log.d(TAG, "exMenus2=" + exMenus2);
        // Package extend menus are skipped when they are the same array as the global ones, to
        // avoid duplicate columns.
        if (exMenus1 != null && exMenus2 != exMenus1) {
            for (PendingIntent menu : exMenus1) {
                mUpdateMadeListener.add(new ExtendMenuGroupMaker(menu), true);
            }
        }
        if (exMenus2 != null) {
            for (PendingIntent menu : exMenus2) {
                mUpdateMadeListener.add(new ExtendMenuGroupMaker(menu), false);
            }
        }
        mUpdateMadeListener.unlock();
    }

    protected class OnMenuMadeListener implements MenuGroupMaker.OnMadeListener {
        private int mPending = 0;
        private int mChanged = 0;
        private List<MenuGroupMaker> mMenuMakers = new ArrayList<MenuGroupMaker>();
        private List<MenuGroup> mMenuGroups = new ArrayList<MenuGroup>();
        private Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Each add takes one lock that the matching onMade call releases, so every maker must call
         * onMade exactly once per request, even with a null group.
         */
        public void add(MenuGroupMaker maker, boolean allowSingle) {
            lock();
            Log.d(TAG, "add maker " + maker);
            maker.makeMenuGroup(mContext, this, allowSingle);
        }

        public void lock() {
            mPending++;
        }

        public void unlock() {
            // Notification fires only when the last pending maker has reported, so a burst of add
            // calls yields a single rebuild; mChanged of zero means nothing differed and nothing
            // is redrawn.
            if (--mPending == 0 && mChanged != 0) {
                notifyDataChanged(this, mChanged);
                mChanged = 0;
            }
        }

        public void update(PropKey<?> prop, PropKey<?> prop2) {
            Log.d(TAG, "update prop: " + prop + ", prop2: " + prop2);
            MenuGroupMaker maker = null;
            // A null second key selects the global maker; otherwise a prop maker is reused only if
            // it is bound to that exact info key, so unrelated changes do not remake it.
            if (prop2 == null) {
                maker = mGlobalMenuMap.get(prop);
            } else {
                maker = mMenuMap.get(prop);
                if (maker != null && maker instanceof PropMenuGroupMaker) {
                    if (((PropMenuGroupMaker) maker).getProp() != prop2) {
                        maker = null;
                    }
                }
            }
            // Only makers already shown in this menu are remade, so an update never adds a new
            // column.
            if (maker != null && mMenuMakers.contains(maker)) {
                add(maker, true);
            }
        }

        @Override
        public void onMade(final MenuGroupMaker maker, final MenuGroup group) {
            // Makers may report from any thread; the result is reposted to the main looper so the
            // lists and the view are touched only on the main thread.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMade(maker, group);
                    }
                });
                return;
            }
            if (group != null) {
                int i = mMenuMakers.indexOf(maker);
                if (i == -1) {
                    mMenuMakers.add(maker);
                    mMenuGroups.add(group);
                    mChanged++;
                } else if (!mMenuGroups.get(i).equals(group)) {
                    MenuGroup old = mMenuGroups.set(i, group);
                    if (old.equalsNotIndex(group)) {
                        // The group changed only in its selected index, so a negative code -(i +
                        // 1) tells notifyDataChanged to refresh just this column; for i = 2 the
                        // code is -3. A later full change overwrites it with a positive count.
                        mChanged = -(i + 1);
                    } else {
                        mChanged++;
                    }
                }
            } else {
                int i = mMenuMakers.indexOf(maker);
                if (i >= 0) {
                    mMenuMakers.remove(i);
                    mMenuGroups.remove(i);
                    mChanged++;
                }
            }
            unlock();
        }

        public List<MenuGroup> getMenuGroups() {
            return mMenuGroups;
        }

        public void doCommand(int horizontalIndex, int verticalIndex) {
            MenuGroupMaker maker = mMenuMakers.get(horizontalIndex);
            maker.doCommand(verticalIndex);
            // After a command, non-prop makers and global prop makers are remade at once to show
            // the new selection; local prop makers are left to the change events.
            if (!(maker instanceof PropMenuGroupMaker) || ((PropMenuGroupMaker) maker).isGlobal()) {
                add(maker, true);
            }
        }
    }

    private void notifyDataChanged(OnMenuMadeListener listener, int changed) {
        // Results from a listener replaced by a newer updateMenuItems call are dropped, so a slow
        // maker from an earlier play state cannot overwrite the current menu.
        if (mUpdateMadeListener != listener) {
            return;
        }
        Log.d(TAG, "notifyDataAdded");
        // A negative code is handled in place only when this listener already drives the view;
        // otherwise the whole menu is rebuilt from its groups.
        if (mOnMadeListener == listener && changed < 0) {
            int horizontalIndex = -changed - 1;
            MenuGroup mg = mOnMadeListener.getMenuGroups().get(horizontalIndex);
            ArrayList<BaseCrossItemData> verItemDatas = createGroupData(mg);
            mViewGroup.updateView(mg.title, verItemDatas);
            mViewGroup.saveSelectInfo(horizontalIndex, mg.index);
            mViewGroup.syncHorItemsInfo();
            return;
        } else {
            mOnMadeListener = listener;
        }
        ArrayList<BaseCrossItemData>  mHorCrossItemDatas = new ArrayList<BaseCrossItemData>();
        Map<String, ArrayList<BaseCrossItemData>> mVerCrossItemDatasMap = new HashMap<String, ArrayList<BaseCrossItemData>>();

        List<MenuGroup> mMenuGroups = mOnMadeListener.getMenuGroups();
        for (MenuGroup mg : mMenuGroups) {
            Log.v(TAG, "notifyDataAdded group " + mg.index + ": " + mg.title);
            // 没有选中项时默认选中第一项
            if(mg.index<0){
                mg.index = 0;
            };
            TitleCrossMenuItemDataHor  horItemData = new TitleCrossMenuItemDataHor(mg.title,"");
            horItemData.setSubTitle(mg.items.get(mg.index).title);
            ArrayList<BaseCrossItemData> verItemDatas = createGroupData(mg);
            mVerCrossItemDatasMap.put(horItemData.mTitle, verItemDatas);
            // The horizontal index is the count of columns added so far, which matches this
            // group's position.
            mViewGroup.saveSelectInfo(mHorCrossItemDatas.size(), mg.index);
            mHorCrossItemDatas.add(horItemData);
        }
        mViewGroup.createView(mHorCrossItemDatas, mVerCrossItemDatasMap);
        setMenuEnabled(mMenuGroups.size() > 0);
    }

    private ArrayList<BaseCrossItemData> createGroupData(MenuGroup mg) {
        ArrayList<BaseCrossItemData> verItemDatas = new ArrayList<BaseCrossItemData>();
        for (int j = 0; j < mg.items.size(); j++) {
            Log.v(TAG, "createGroupData item " + j + ": " + mg.items.get(j).title);
            BaseCrossItemData  verItemData = new TitleCrossMenuItemDataVer(mg.items.get(j).title);
            verItemDatas.add(verItemData);
        }
        return verItemDatas;
    }

}
