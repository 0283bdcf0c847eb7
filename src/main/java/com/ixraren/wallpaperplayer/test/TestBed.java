/*
 * Wires a WallpaperPlayer to a tree menu for manual and automated playback testing. The
 * constructor registers the test, error and resource provider factories, creates the player with a
 * spots task, and builds the menu when a menu view is given. Building the menu also starts a
 * background pass that adds one catalog group per registered provider factory, applied on the main
 * thread. Selecting a catalog or spots entry stores its URL in that group's object field and calls
 * play with both stored URLs. Depending on the ModeSet flags, play runs in place, runs an
 * auto-test with a fresh executor and statistician, or opens a new window. Anonymous PropertySet
 * views expose global defaults, init and user config, static info and live status for editing in
 * the menu.
 */
package com.ixraren.wallpaperplayer.test;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ixraren.player.PlaySpotsTask;
import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.core.PlayCatalog;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.menu.MenuItem;
import com.ixraren.player.menu.ModulesMemuGroup;
import com.ixraren.player.menu.PlayCatalogMenuGroup;
import com.ixraren.player.menu.PropertySetMenuGroup;
import com.ixraren.player.provider.PlayProviderFactory;
import com.ixraren.player.provider.ResourcePlayProvider;
import com.ixraren.player.util.WorkThread;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.player.widget.TreeAdapter;
import com.ixraren.player.widget.TreeView;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.TestWallpaperActivity;
import com.ixraren.wallpaperplayer.view.menu.MenuSuperGroupAdapter;
import com.ixraren.wallpaperplayer.view.menu.MenuUIFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TestBed implements Dumpable {
    private static final String TAG = "TestBed";

    Activity mActivity;
    /**
     * Package passed to the player for normal plays; the constructor also gives it the extend
     * menus.
     */
    PlayPackage mConfig1 = new PlayConfig();
    /**
     * Edited only through the signal settings menu entry.
     */
    PlayPackage mConfig2 = new PlayConfig();
    /**
     * Package used for auto-test plays: it asks for sampling visits and carries the sampler's
     * bundle.
     */
    PlayPackage mAutoTestConfig = new AutoTestConfig();
    CtrlSet     mCtrlSet;
    MiscSet     mMiscSet;
    ModeSet     mModeSet;
    PlaySpotsTask mSpotsTask;
    TreeView<TreeAdapter> mMenuView;
    TreeAdapter mMenuAdpater;
    View        mPlayView;
    WallpaperPlayer mWallpaperPlayer;
    /**
     * Replaced on each auto-test play; play unregisters the previous instance from the player
     * first.
     */
    TestExecutor mTestExecutor;
    TestStatistician mTestStatistician;

    MenuGroup mMenuRootGroup;

    /**
     * Catalog group whose object field holds the URL of the last chosen entry, which the spots
     * group reads back when it replays. It returns true even when the superclass rejects the
     * selection.
     */
    private MenuGroup mCatalogGroup = new MenuGroup("播放") {
        @Override
        public boolean setSelection(int[] position, int offset) {
            if (super.setSelection(position, offset)) {
                MenuItem menu = getSelectedItem();
                PlayCatalog.Item item = (PlayCatalog.Item) menu.object;
                String url = item.getProp(PlayCatalog.Item.PROP_URL);
                // An entry without a URL leaves the stored URL and the current playback unchanged.
                if (url != null) {
                    object = url;
                    play(url, (String) mSpotsGroup.object);
                }
            }
            return true;
        }

    };
    /**
     * Spots group whose object holds the chosen spots URL; the entry "none" is stored as null, so
     * play then runs without spots.
     */
    private MenuGroup mSpotsGroup = new MenuGroup("插播") {
        @Override
        public boolean setSelection(int[] position, int offset) {
            if (super.setSelection(position, offset)) {
                MenuItem menu = getSelectedItem();
                PlayCatalog.Item item = (PlayCatalog.Item) menu.object;
                String url = item.getProp(PlayCatalog.Item.PROP_URL);
                if ("none".equals(url)) {
                    url = null;
                }
                object = url;
                // Unlike the catalog group, every accepted selection replays, even with a null
                // spots URL. play does nothing while the stored catalog URL is null or empty.
                play((String)mCatalogGroup.object, url);
            }
            return true;
        }

    };

    /**
     * Routes reads and writes to WallpaperPlayer's static defaults instead of this set's own
     * storage. A key that is not a PropMutableKey fails the cast in getProp.
     */
    private PropertySet mGlobalConfig = new PlayConfig() {
        @Override
        public <E> E getProp(PropKey<E> key) {
            return WallpaperPlayer.getDefaultConfig((PropMutableKey<E>)key);
        }
        @Override
        public <E> void setProp(PropMutableKey<E> key, E value){
            WallpaperPlayer.setDefaultConfig(key, value);
        }
    };
    /**
     * Only the PropConfigurableKey overload is overridden; PlayConfig.getProp(PropKey) dispatches
     * to it, so both paths read this player's user config.
     */
    private PropertySet mUserConfig = new PlayConfig() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> E getProp(PropConfigurableKey<E> key) {
            return (E) mWallpaperPlayer.getConfig(key, null);
        }
        @Override
        public <E> void setProp(PropConfigurableKey<E> key, E value){
            mWallpaperPlayer.setConfig(key, value);
        }
    };
    /**
     * Reads and writes the player's init config through getPlayerConfig and setPlayerConfig.
     */
    private PropertySet mInitConfig = new PlayConfig() {
        @Override
        public <E> E getProp(PropKey<E> key) {
            return mWallpaperPlayer.getPlayerConfig(key);
        }
        @Override
        public synchronized <E> void setProp(PropMutableKey<E> key, E value){
            mWallpaperPlayer.setPlayerConfig(key, value);
        }
    };
    /**
     * Read-only view of WallpaperPlayer's static info; PlayInfo2 ignores writes.
     */
    private PropertySet mStaticInfo = new PlayInfo2() {
        @Override
        public <E> E getProp(PropKey<E> key) {
            return WallpaperPlayer.getStaticInfo(key);
        }
    };
    /**
     * Read-only view of this player's current info.
     */
    private PropertySet mPlayerInfo = new PlayInfo2() {
        @Override
        public <E> E getProp(PropKey<E> key) {
            return mWallpaperPlayer.getInfo(key);
        }
    };
    /**
     * Takes a fresh status snapshot from the player on every read, so each menu refresh shows
     * current values.
     */
    private PlayStatus2 mPlayStatus = new PlayStatus2() {
        @Override
        public <E> E getProp(PropKey<E> key) {
            mStatus = mWallpaperPlayer.getStatus();
            return super.getProp(key);
        }
    };

    /**
     * A non-null menuView must be a TreeView, because it is cast before the null check.
     */
    public TestBed(Activity activity, View playView, View menuView) {
        mActivity = activity;
        mPlayView = playView;
        mMenuView = (TreeView<TreeAdapter>) menuView;

        // Factories are registered before buildEpgGroup, which iterates the registered names, so
        // these three are included in the catalog pass.
        PlayProviderFactory.addFactory("test:///", new TestPlayProvider.Factory());
        PlayProviderFactory.addFactory("error:///", new ErrorPlayProvider.Factory());
        PlayProviderFactory.addFactory("res:///", new ResourcePlayProvider.Factory());

        mWallpaperPlayer = new WallpaperPlayer(activity);
        mWallpaperPlayer.setConfig(PlayPackage.PROP_CAN_RESUME, true);
        mSpotsTask = new PlaySpotsTask(activity);
        mWallpaperPlayer.setSpotsTask(mSpotsTask);

        mCtrlSet = new CtrlSet(this);
        mModeSet = new ModeSet(this);
        mMiscSet = new MiscSet(this);

        // Only mConfig1 gets the extend menus, so they are present on normal plays but not on
        // auto-test plays.
        mConfig1.setProp(PlayPackage.PROP_EXTEND_MENUS, new ExtendMenu(mActivity).make());

        // Without a menu view no menu is built, and a setConfig call of type "menu" then has no
        // root group to act on.
        if (mMenuView != null) {
            setupMenu();
        }

    }

    /**
     * Builds the menu tree from the catalog, assist, config, info, module and misc groups, binds
     * it to the tree view, then starts the provider catalog pass. The catalog pass must follow the
     * adapter setup, because its posted tasks notify mMenuAdpater.
     */
    void setupMenu() {
        mMenuRootGroup = new MenuGroup("");
        mMenuRootGroup.add(mCatalogGroup);
        mCatalogGroup.add(new PlayCatalogMenuGroup("preset", Preset.sGroup));
        MenuGroup autoTestGroup = new MenuGroup("autotest", "自测");
        autoTestGroup.add(new PropertySetMenuGroup("sampler", "采样", TestSampler.sConfig))
            .add(new PropertySetMenuGroup("executor", "用例", TestExecutor.sConfig))
            .add(new PropertySetMenuGroup("statistician", "统计", TestStatistician.sConfig));
        mMenuRootGroup.addGroup("assist", "辅助")
            .add(new PropertySetMenuGroup("mode", "模式", mModeSet))
            .add(autoTestGroup)
            .add(mSpotsGroup)
            .add(new PropertySetMenuGroup("control", "控制", mCtrlSet));
        mSpotsGroup.add(new PlayCatalogMenuGroup("spots", Preset.sSpotsGroup));
        mMenuRootGroup.addGroup("config", "设置")
            .add(new PropertySetMenuGroup("global", "全局设置", mGlobalConfig))
            .add(new PropertySetMenuGroup("init", "初始设置", mInitConfig))
            .add(new PropertySetMenuGroup("user", "用户配置", mUserConfig))
            .add(new PropertySetMenuGroup("media", "视频设置", mConfig1))
            .add(new PropertySetMenuGroup("input", "信号设置", mConfig2));
        mMenuRootGroup.addGroup("info", "信息")
            .add(new PropertySetMenuGroup("global", "全局信息", mStaticInfo))
            .add(new PropertySetMenuGroup("global", "剧集状态", mPlayStatus))
            .add(new PropertySetMenuGroup("pacakge", "节目信息", mPlayerInfo));
        // Building the module group may throw, including Errors; the failure is logged so the rest
        // of the menu still loads.
        try {
            mMenuRootGroup.add(new ModulesMemuGroup("模块"));
        } catch (Throwable th) {
            Log.w(TAG, "setupMenu", th);
        }
        mMenuRootGroup.add(new PropertySetMenuGroup("misc", "杂项", mMiscSet));

        mMenuView.setSelector(new int[] { R.drawable.player_item_focus_bak });

        mMenuAdpater = new MenuSuperGroupAdapter(new MenuUIFactory(mActivity),
            mMenuRootGroup);
        mMenuView.setAdapter(mMenuAdpater);
        // Moving the highlight only marks the item as checked; the root group may redirect the
        // position to another path first.
        mMenuView.setOnItemSelectedListener(new TreeView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TreeView<?> parent, View view, int[] position, long id) {
                int[] sel = mMenuRootGroup.getSelection(position);
                // Compared by reference, so the view is moved only when getSelection returns a
                // different array.
                if (sel != position) {
                    parent.setSelection(sel);
                }
                parent.setItemChecked(sel, true);
            }
        });
        mMenuView.setOnItemClickListener(new TreeView.OnItemClickListener() {
            @Override
            public void onItemClick(TreeView<?> parent, View view, int[] position, long id) {
                // The selection is committed only on click; moving the highlight does not commit
                // it.
                mMenuRootGroup.setSelection(position);

            }
        });
        buildEpgGroup();
    }

    /**
     * Asks each registered provider factory for a catalog group on the worker thread. Each
     * non-null group is added to the menu and the adapter is notified on the main thread.
     */
    private void buildEpgGroup() {
        WorkThread.getHandler().post(new Runnable() {
            private Handler mMainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void run() {
                for (String fn : PlayProviderFactory.getFactoryNames()) {
                    Log.d(TAG, "buildEpgGroup " + fn);
                    PlayProviderFactory f = PlayProviderFactory.getFactory(fn);
                    final String prefix = fn.replaceAll("://.*", "");
                    // A factory that throws is logged and skipped, so the remaining factories are
                    // still tried.
                    try {
                        final PlayCatalog.Group g = f.buildEpgGroup(mActivity);
                        if (g != null) {
                            // The menu group and the adapter are changed only from the main
                            // looper, never from the worker thread.
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "buildEpgGroup " + g);
                                    mCatalogGroup.add(new PlayCatalogMenuGroup(prefix, g));
                                    mMenuAdpater.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable th) {
                        Log.w(TAG, "buildEpgGroup", th);
                    }
                }
            }
        });

    }

    /**
     * Does nothing for a null or empty URL. Otherwise it sets the spots on the shared task first,
     * so every mode below sees them.
     */
    public void play(String url, String spots) {
        if (! TextUtils.isEmpty(url)) {
            mSpotsTask.set(spots);
            // In new-window mode the activity plays instead and this view is hidden; the spots URL
            // is read again from the spots group, not taken from the argument.
            if (!mModeSet.getPropDef(ModeSet.PROP_NEW_WINDOW, false)) {
                if (!mModeSet.getPropDef(ModeSet.PROP_AUTO_TEST, false)) {
                    mWallpaperPlayer.play(url, mConfig1);
                } else {
                    // The new pair registers itself as listeners on the player; the pair of the
                    // previous auto-test play is removed first and its pending step cancelled.
                    if (mTestExecutor != null) {
                        mWallpaperPlayer.removePlayStatusChangeListener(mTestExecutor);
                        mWallpaperPlayer.removePlayStatusChangeListener(mTestStatistician);
                        mTestExecutor.onProgramStateChanged(PlayStatus.ProgramState.STOPPED);
                    }
                    // Both constructors register on the player. The executor reads its script from
                    // its shared Config here, so script edits apply from the next auto-test play.
                    mTestExecutor = new TestExecutor(mWallpaperPlayer);
                    mTestStatistician = new TestStatistician(mWallpaperPlayer);
                    mWallpaperPlayer.play(url, mAutoTestConfig);
                }
                // The play view is shown again in case an earlier new-window play hid it.
                mPlayView.setVisibility(View.VISIBLE);
            } else {
                ((TestWallpaperActivity)mActivity).playNewWindow(url, (String) mSpotsGroup.object);
                mPlayView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void remove() {
        mWallpaperPlayer.remove();
    }

    /**
     * Sends a string key and value by type: "default" to global defaults, null, empty or "package"
     * to this player's user config, and "menu" to a menu path. Any other type is ignored.
     */
    public void setConfig(String type, String key, String val) {
        if ("default".equals(type)) {
            mGlobalConfig.setProp(key, val);
        } else if ("".equals(type) || "package".equals(type) || type == null) {
            mUserConfig.setProp(key, val);
        } else if ("menu".equals(type)) {
            // Joins the key and value and splits the result on slashes, e.g. key "config/user" and
            // val "x" give the path ["config", "user", "x"].
            mMenuRootGroup.setSelection((key + "/" + val).split("/"));
        }
    }

    @Override
    public void dump(Dumpper d) {
        d.dump("mPlayView",        mPlayView);
        d.dump("mMenuView",        mMenuView);
        d.dump("mMenuAdpater",     mMenuAdpater);
        d.dump("mWallpaperPlayer", mWallpaperPlayer);
        d.dump("mSpotsTask",       mSpotsTask);
        d.dump("mConfig1",         mConfig1);
        d.dump("mConfig2",         mConfig2);
        d.dump("mAutoTestConfig",  mAutoTestConfig);
        d.dump("mCtrlSet",         mCtrlSet);
        d.dump("mMiscSet",         mMiscSet);
        d.dump("mModeSet",         mModeSet);
    }

    /**
     * The package used for auto-test plays: the sampling visit method plus the shared TestSampler
     * bundle as extras.
     */
    static class AutoTestConfig extends PlayPackage {
        AutoTestConfig() {
            setProp(PROP_VISIT_METHOD, VisitMethod.SAMPLING);
            setProp(PROP_EXTRA, TestSampler.sConfig.mBundle);
        }
    }

    /**
     * Limits a package to configurable keys: allKeys lists only those, and getProp returns null
     * for any other key. The only enumerated values offered are the UI factory names.
     */
    static class PlayConfig extends PlayPackage {
        @Override
        public Collection<PropKey<?>> allKeys() {
            return (Collection)allConfigurableKeys();
        }
        @SuppressWarnings("unchecked")
        @Override
        public <E> E getProp(PropKey<E> key) {
            return (key instanceof PropConfigurableKey) ? getProp((PropConfigurableKey<E>)key) : null;
        }
        @SuppressWarnings("unchecked")
        public <E> E getProp(PropConfigurableKey<E> key) {
            return super.getProp(key);
        }
        @Override @SuppressWarnings("unchecked")
        public <E> E[] getPropValues(PropKey<E> key) {
            // Identity check against the key constant; the factory names are returned as a String
            // array, or null when there is no set.
            if (key == PROP_UI_FACTORY) {
                Collection<String> cs = WallpaperUIFactory.factorySet();
                return cs != null ? (E[])cs.toArray(new String[cs.size()]) : null;
            }
            return null;
        }
    }
    /**
     * Read-only info view: writes are ignored, and the package and program keys are left out of
     * the listed keys.
     */
    private static class PlayInfo2 extends PlayInfo {
        /**
         * Computed once at class load from a fresh PlayInfo and shared by all instances.
         */
        private static List<PropKey<?>> sKeys = new ArrayList<PropKey<?>>();
        static {
            sKeys.addAll(new PlayInfo().allKeys());
            sKeys.remove(PROP_PACKAGE);
            sKeys.remove(PROP_PROGRAM);
        }
        @Override
        public List<PropKey<?>> allKeys() {
            return sKeys;
        }
        @Override
        public synchronized <E> void setProp(PropKey<E> key, E value) {
        }

    }
    /**
     * Maps each key to one getter of a PlayStatus snapshot. It returns null when there is no
     * snapshot, no program status, or an unknown key.
     */
    private static class PlayStatus2 extends PropertySet {
        public static final PropKey<PlayStatus.PackageState>  PROP_PACAKGE_STATE    = new PropKey<PlayStatus.PackageState>("剧集状态");
        public static final PropKey<Integer>       PROP_PROGRAM_INDEX    = new PropKey<Integer>("节目索引");
        public static final PropKey<PlayStatus.ProgramState>  PROP_PROGRAM_STATE    = new PropKey<PlayStatus.ProgramState>("节目状态");
        public static final PropKey<Integer>       PROP_PROGRAM_POSITION = new PropKey<Integer>("节目位置");
        public static final PropKey<Integer>       PROP_PROGRAM_BUFFER_POS = new PropKey<Integer>("节目缓存");
        public static final PropKey<Boolean>       PROP_PROGRAM_READY    = new PropKey<Boolean>("节目准备好");
        public static final PropKey<Boolean>       PROP_PROGRAM_BUFFERING= new PropKey<Boolean>("节目缓冲中");
        public static final PropKey<Boolean>       PROP_PROGRAM_SEEKING  = new PropKey<Boolean>("节目拖动中");
        public static final PropKey<Boolean>       PROP_PROGRAM_SWITCHING= new PropKey<Boolean>("节目切换中");

        protected PlayStatus mStatus;
        @Override
        public <E> E getProp(PropKey<E> key) {
            Object v = null;

            if (mStatus != null) {
                if (key == PROP_PACAKGE_STATE) {
                    v = mStatus.getPackageState();
                } else {
                    PlayStatus.ProgramStatus ps = mStatus.getProgramStatus();
                    if (ps != null) {
                        if (key == PROP_PROGRAM_INDEX) {
                            v = ps.getIndex();
                        } else if (key == PROP_PROGRAM_STATE) {
                            v = ps.getState();
                        } else if (key == PROP_PROGRAM_POSITION) {
                            v = ps.getPosition();
                        } else if (key == PROP_PROGRAM_BUFFER_POS) {
                            v = ps.getBufferPercent();
                        } else if (key == PROP_PROGRAM_READY) {
                            v = ps.isReady();
                        } else if (key == PROP_PROGRAM_BUFFERING) {
                            v = ps.isBuffering();
                        } else if (key == PROP_PROGRAM_SEEKING) {
                            v = ps.isSeeking();
                        } else if (key == PROP_PROGRAM_SWITCHING) {
                            v = ps.isSwitching();
                        }
                    }
                }
            }
            // Each key's declared type matches its getter's result after autoboxing, so the
            // unchecked cast holds for these keys.
            return (E) v;
        }
        /**
         * Ignores writes, so status values cannot be edited from the menu.
         */
        @Override protected synchronized <E> void setProp(PropKey<E> key, E val) {
        }

    }
}
