/*
 * Shows the current package's programs as a nested tree of groups, programs, live EPG entries and
 * descriptions, and keeps the tree's checked and selected row in step with playback. bindObject
 * registers a listener on the shared PlayInfoForUI and fills a DataBinderContext with item binders
 * from its UI factory. createView supplies the tree view that setPackage and setProgramIndex use.
 * When a package is ready, setPackage stores its root group and program list, builds a chain of
 * adapters that create one another level by level, and marks the program named by the package
 * status. Clicks seek the player to the chosen program and hide the group frame, while selections
 * only move the highlight.
 */
package com.ixraren.wallpaperplayer.view.standard.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.BigArray;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.SimpleBinder;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.player.widget.BinderTreeAdapter;
import com.ixraren.player.widget.TreeAdapter;
import com.ixraren.player.widget.TreeView;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;
import com.ixraren.wallpaperplayer.view.standard.MainBinder;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class GroupFrameBinder extends SimpleBinder<PlayInfoForUI, GroupFrameBinder>
                    implements TreeView.OnItemClickListener, TreeView.OnItemSelectedListener {
    private static final String TAG = "GroupFrameBinder";
    
    /**
     * Shared play state supplied by bindObject. The program index, current program, package,
     * package status, player and UI factory are all read from it.
     */
    private PlayInfoForUI mBigInfo;
    /**
     * Set together with mRootGroup by setPackage and cleared on a task switch. While it is null,
     * updateView leaves the tree alone.
     */
    private List<PlayProgram> mPrograms;
    /**
     * Maps flat program indexes to tree paths and back. It stays null only when the package has no
     * groups and at most one program, because createAdapter builds a synthetic group for larger
     * ungrouped packages.
     */
    private PlayGroup mRootGroup;
    
    /**
     * Shared by reference with every adapter built here. bindObject fills it before any package
     * arrives.
     */
    private DataBinderContext mDataBinderContext = new DataBinderContext();
    private ViewGroup mViewGroup;
    private TreeView<TreeAdapter> mTreeView;
    /**
     * Found lazily from the view hierarchy and reset in createView, so the lookup is redone
     * against the new view.
     */
    private MainBinder mMainBinder;
    
    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {

        @Override
        public void onTaskSwitch(BasePlayer player) {
            // Empties the tree and disables the group frame until the next package is ready.
            setPackage(null);
        }

        @Override
        public void onPackageReady(PlayPackage pack) {
            setPackage(pack);
        }

        @Override
        public void onPlaySwitch(PlayInfo info) {
            // Flag 3 checks the newly playing row and selects it only while the tree is hidden.
            if (mBigInfo.mInfo != null) {
                setProgramIndex(mBigInfo.getProgramIndex(), 3);
            }
        }

        @Override
        public void onEvent(int what, int extra) {
            // only the live program list matters here
            if (what == PlayInfo.EVENT_PROGRAM_CHANGED && PlayProgram.getPropAt(extra) == PlayProgram.PROP_LIVE_PROGRAMS) {
                // The program's live list changed, so its row is refreshed before the live entry
                // is marked again. An empty path addresses the top level, which holds the single
                // program's EPG list when there is no root group.
                int index = mBigInfo.getProgramIndex();
                int[] indexs = mRootGroup == null ? new int[] {} : mRootGroup.getIndexs(index);
                mTreeView.updateItem(indexs);
                setProgramIndex(mBigInfo.getProgramIndex(), 3);
            }
        }
    };
    
    public GroupFrameBinder(Context context, int layoutId) {
        super(context, layoutId);
    }
    
    public GroupFrameBinder(Context context) {
        // Uses the standard group-frame layout.
        this(context.getApplicationContext(), R.layout.player_frame_group);
    }
    
    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        // From here on, package, play-switch and program-change notices reach this binder through
        // mListener.
        mBigInfo.addListener(mListener);
        
        createItemBinders();
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = super.createView(parent);
        mViewGroup = (ViewGroup) view;
        mMainBinder = null;
        TreeView treeView = (TreeView) view.findViewById(R.id.wvg_player_programs);
        setTreeView(treeView);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.player_item_focus_bak);
        // Four selector entries: the first is left empty and the other three share one focus
        // drawable. They must be set after setTreeView, which clears all selectors.
        mTreeView.setSelector(new Drawable[] { null, drawable, drawable, drawable });
        return view;
    }

    @Override
    protected GroupFrameBinder getHolder(View view) {
        // There is no separate holder; updateView ignores it and works from this binder's fields.
        return null;
    }

    @Override
    protected void updateView(GroupFrameBinder holder, PlayInfoForUI object, ViewGroup parent) {
        // setProgramIndex reads mPrograms, so nothing happens until a package has arrived. Flag 2
        // selects the playing row only while the tree is hidden.
        if (mPrograms != null) {
            setProgramIndex(mBigInfo.getProgramIndex(), 2);
        }
    }
    
    protected void setTreeView(TreeView<TreeAdapter> view) {
        mTreeView = view;
        mTreeView.setOnItemClickListener(this);
        mTreeView.setOnItemSelectedListener(this);
        // Clears selectors and divider heights, so only what createView sets afterwards applies.
        mTreeView.setSelector((Drawable[]) null);
        mTreeView.setSelector((int[]) null);
        mTreeView.setDividerHeight((int[]) null);
    }
    
    public TreeView<TreeAdapter> getTreeView() {
        return mTreeView;
    }
    
    protected void setPackage(PlayPackage pack) {
        if (pack == null) {
            mRootGroup = null;
            mPrograms = null;
            setGroupEnabled(false);
            mTreeView.setAdapter(null);
        } else {
            mRootGroup = pack.getRootGroup();
            mPrograms = pack.getProgramList();
            // createAdapter may replace mRootGroup with a synthetic group over all programs. It
            // therefore runs after mRootGroup is assigned and before the index is marked.
            TreeAdapter adapter = createAdapter(pack, mContext);
            // A null adapter means no programs, or a single program without a live list, and
            // leaves the group frame disabled.
            setGroupEnabled(adapter != null);
            mTreeView.setAdapter(adapter);
            PlayStatus.ProgramStatus status = mBigInfo.mPackageStatus.getProgramStatus();
            // Marks the program the package status points at, or program 0 when there is no
            // status.
            setProgramIndex(status == null ? 0 : status.getIndex(), 2);
        }
    }
    
    protected void hideGroup() {
        // MainBinder is found once and cached. If none is found, this method and setGroupEnabled
        // do nothing.
        if (mMainBinder == null) {
            mMainBinder = MainBinder.getBySubView(mViewGroup);
        }
        if (mMainBinder != null) {
            mMainBinder.hideGroup();
        }
    }
    
    protected void setGroupEnabled(boolean enabled) {
        if (mMainBinder == null) {
            mMainBinder = MainBinder.getBySubView(mViewGroup);
        }
        if (mMainBinder != null) {
            mMainBinder.setGroupEnabled(enabled);
        }
    }
    
    protected PlayPackage getPackage() {
        return mBigInfo.mPackage;
    }
    
    protected PlayProgram getProgram(int[] indexs) {
        // With a root group, the group maps the path. Without one, only the empty top-level path
        // maps to program 0; any other path gives -1, and the result is null.
        int index = mRootGroup == null ? indexs.length == 0 ? 0 : -1 : mRootGroup.getIndex(indexs);
        return index == -1 ? null : mPrograms.get(index);
    }
    
    /**
     * Flags in {@code what}: 1 checks the item, 2 selects it when the tree is
     * not visible, 4 selects it regardless of visibility.
     */
    protected void setProgramIndex(int index, int what) {
        BaseBinder.Log.d(TAG, "setProgramIndex index=" + index + " what=" + what);
        // Without a root group the path is empty, meaning the top level.
        int[] indexs = mRootGroup == null ? new int[] {} : mRootGroup.getIndexs(index);
        // The playing index uses mBigInfo.mProgram and any other index uses the list entry. An
        // index at or past the list size gives null and skips the live step.
        PlayProgram prg = (mBigInfo.mProgram != null && index == mBigInfo.getProgramIndex()) ? mBigInfo.mProgram
                : index < mPrograms.size() ? mPrograms.get(index) : null;
        if (prg != null && prg.hasProp(PlayProgram.PROP_LIVE_PROGRAMS)) {
            // A stored live index is used as it is. -1 means unknown, so the entry airing now is
            // searched for.
            int liveIndex = prg.getPropDef(PlayProgram.PROP_LIVE_INDEX, -1);
            if (liveIndex == -1) {
                PlayProgram[] epgs = prg.getProp(PlayProgram.PROP_LIVE_PROGRAMS).get();
                long curtime = System.currentTimeMillis();
                for (int i = 0; i < epgs.length; ++i) {
                    PlayProgram epg = epgs[i];
                    long time = epg.getPropDef(PlayProgram.PROP_LIVE_TIME, 0L);
                    int duration = epg.getPropDef(PlayProgram.PROP_DURATION, 0);
                    // An entry is live when now falls in [time, time + duration). For example,
                    // time 1000 and duration 500 match now from 1000 to 1499. Missing values
                    // default to 0, and such an entry never matches.
                    if (time <= curtime && curtime < time + duration) {
                        liveIndex = i;
                        break;
                    }
                }
            }
            if (liveIndex >= 0) {
                // The live entry's position is appended as one more path level, so the row under
                // the program is marked. If no entry is live, the path stays at the program.
                indexs = Arrays.copyOf(indexs, indexs.length + 1);
                indexs[indexs.length - 1] = liveIndex;
            }
        }
        if ((what & 1) != 0) {
            mTreeView.setItemChecked(indexs, true);
        }
        // Without flag 4, selection only happens while the tree is hidden, so playback changes do
        // not move the selection of a visible tree.
        if ((what & 2) != 0 && ((what & 4) != 0 || !FormatHelper.isViewVisible((View) mTreeView))) {
            mTreeView.setSelection(indexs);
        }
    }
    
    protected void seekTo(int[] indexs, boolean hide) {
        BasePlayer player = mBigInfo.mPlayer;
        if (mRootGroup != null) {
            // Acts only when there is a root group, so EPG rows of a single ungrouped program
            // never seek. A path mapping to -1, or the program already playing, does nothing.
            int index = mRootGroup.getIndex(indexs);
            BaseBinder.Log.d(TAG, "onItemClick index=" + index);
            if (index >= 0 && index != mBigInfo.getProgramIndex()) {
                mTreeView.setItemChecked(indexs, true);
                if (hide) {
                    hideGroup();
                }
                // Checks the row and optionally hides the group frame first, then starts the
                // chosen program at position 0.
                player.seekTo(index, 0);
            }
        }
    }
    
    private TreeAdapter createAdapter(PlayPackage pack, Context context) {
        TreeAdapter adapter = null;
        
        PlayGroup rootGroup = pack.getRootGroup();
        List<PlayProgram> programs = pack.getProgramList();
        if (rootGroup == null) {
            // 整体是：无分组 OR 有分组没信息
            if (pack.getProgramCount() == 0) {
                adapter = null;
            } else if (pack.getProgramCount() == 1) {
                // A single program shows its EPG entries at the top level, or no adapter when it
                // has no live list. Zero programs also gives no adapter.
                PlayProgram program = pack.getProgram(0);
                adapter = ProgramEpgAdapter.make(mDataBinderContext, program);
            } else {
                // Synthetic, unnamed group spanning programs 0 to count. It is saved in mRootGroup
                // so clicks and selections can map paths back to program indexes.
                rootGroup = new PlayGroup("", 0, pack.getProgramCount());
                mRootGroup = rootGroup;
                adapter = GroupAdapter1.make(mDataBinderContext, rootGroup, programs);
            }
        } else {
            adapter = GroupAdapter1.make(mDataBinderContext, rootGroup, programs);
        }
        return adapter;
    }
    
    /**
     * Fetches the four item binders from the bound UI factory. A missing binder is stored as null,
     * and ProgramDescAdapter.make then returns no adapter for descriptions.
     */
    private void createItemBinders() {
        // save them to context
        mDataBinderContext.mGroupBinder = mBigInfo.mUIFactory.create(WallpaperUIFactory.KEY_ITEM_GROUP);
        mDataBinderContext.mProgramBinder = mBigInfo.mUIFactory.create(WallpaperUIFactory.KEY_ITEM_PROGRAM);
        mDataBinderContext.mEpgBinder = mBigInfo.mUIFactory.create(WallpaperUIFactory.KEY_ITEM_EPG);
        mDataBinderContext.mDescBinder = mBigInfo.mUIFactory.create(WallpaperUIFactory.KEY_ITEM_DESC);
    }
    
    @Override
    public void onItemClick(TreeView<?> parent, View convertView, int[] indexs, long id) {
        // A click seeks to the program and hides the group frame.
        seekTo(indexs, true);
    }

    @Override
    public void onItemSelected(TreeView<?> parent, View view, int[] indexs, long id) {
        if (mRootGroup != null) {
            int index = mRootGroup.getIndex(indexs);
            BaseBinder.Log.d(TAG, "onItemSelected index=" + index);
            if (index >= 0) {
                // Flag 6 is 2|4: it selects the row, plus its live EPG level, even while the tree
                // is visible, but it does not check it.
                setProgramIndex(index, 6);
            }
        }
    }
    
    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mRootGroup", mRootGroup);
        dumpper.dump("mPrograms", mPrograms);
        dumpper.dump("mViewGroup", mViewGroup);
        dumpper.dump("mTreeView", mTreeView);
    }
    
    /**
     * The item binders the adapters render with, one per tree level.
     */
    static class DataBinderContext {
        private Binder<PlayGroup> mGroupBinder;
        private Binder<PlayProgram> mProgramBinder;
        private Binder<PlayProgram> mEpgBinder;
        private Binder<String> mDescBinder;
    }
    
    /**
     * Lists one program's live EPG entries. Each entry's child adapter holds its description.
     */
    static class ProgramEpgAdapter extends BinderTreeAdapter<PlayProgram> {
        private DataBinderContext mContext;
        private PlayProgram mProgram;
        private PlayProgram[] mEpgs;
        
        static ProgramEpgAdapter make(DataBinderContext context, PlayProgram program) {
            BigArray<PlayProgram> epg = program.getProp(PlayProgram.PROP_LIVE_PROGRAMS);
            // Returns null when the program has no live list or the list has no array, so no
            // adapter is created.
            return epg == null || epg.get() == null ? null : new ProgramEpgAdapter(context, program);
        }

        public ProgramEpgAdapter(DataBinderContext context, PlayProgram program) {
            mContext = context;
            mProgram = program;
            mEpgs = mProgram.getProp(PlayProgram.PROP_LIVE_PROGRAMS).get();
            setBinder(mContext.mEpgBinder);
        }

        @Override
        public int getCount() {
            return mEpgs.length;
        }

        @Override
        public PlayProgram getItem(int position) {
            return mEpgs[position];
        }

        @Override
        public int getItemViewType(int position) {
            // Each adapter level reports one fixed view type: groups 1, programs 2, EPG entries 3,
            // descriptions 4.
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Re-reads the live list before notifying, since the program's property may now return
            // a different array.
            mEpgs = mProgram.getProp(PlayProgram.PROP_LIVE_PROGRAMS).get();
            super.notifyDataSetChanged();
        }
        
        @Override
        public TreeAdapter getItemAdapter(int position) {
            PlayProgram epg = getItem(position);
            // Gives null when the entry has no description or there is no description binder.
            return ProgramDescAdapter.make(mContext, epg.getProp(PlayProgram.PROP_DESCRIPTION));
        }
    }
    
    /**
     * A single-row adapter holding one description string under an EPG entry.
     */
    static class ProgramDescAdapter extends BinderTreeAdapter<String> {
        private String mDesc;

        static ProgramDescAdapter make(DataBinderContext context, String desc) {
            return context.mDescBinder == null || desc == null ? null : new ProgramDescAdapter(context, desc);
        }

        public ProgramDescAdapter(DataBinderContext context, String desc) {
            setBinder(context.mDescBinder);
            mDesc = desc;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public String getItem(int position) {
            return mDesc;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Makes the containing view non-focusable before each description row is built.
            parent.setFocusable(false);
            return super.getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return 4;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public TreeAdapter getItemAdapter(int position) {
            return null;
        }
    }
    
    /**
     * One row per child group of mGroup.
     */
    static class GroupAdapter1 extends BinderTreeAdapter<PlayGroup> {
        private DataBinderContext mContext;
        private PlayGroup mGroup;
        private List<PlayProgram> mPrograms;

        public GroupAdapter1(DataBinderContext context, PlayGroup group, List<PlayProgram> programs) {
            mContext = context;
            mGroup = group;
            mPrograms = programs;
            setBinder(context.mGroupBinder);
        }

        @Override
        public int getCount() {
            return mGroup.getChildren().size();
        }

        @Override
        public PlayGroup getItem(int position) {
            return mGroup.getChildren().get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public TreeAdapter getItemAdapter(int position) {
            PlayGroup group = mGroup.getChildren().get(position);
            return make(mContext, group, mPrograms);
        }
        
        public static TreeAdapter make(DataBinderContext context, PlayGroup group, List<PlayProgram> programs) {
            // A child that has children of its own gets another GroupAdapter1; a leaf group gets a
            // GroupAdapter2 over its program range.
            return group.hasChild() ? new GroupAdapter1(context, group, programs) : new GroupAdapter2(context, group, programs);
        }
    }
    
    /**
     * Lists the programs in a leaf group's [begin, end) range of the shared program list.
     */
    static class GroupAdapter2 extends BinderTreeAdapter<PlayProgram> {
        private DataBinderContext context;
        private PlayGroup group;
        private List<PlayProgram> programs;

        public GroupAdapter2(DataBinderContext context, PlayGroup group, List<PlayProgram> programs) {
            this.context = context;
            this.group = group;
            this.programs = programs;
            setBinder(this.context.mProgramBinder);
        }

        @Override
        public int getCount() {
            // 每个放多少节目
            return group.getEnd() - group.getBegin();
        }

        @Override
        public PlayProgram getItem(int position) {
            // Positions are offsets from the group's begin; for example, begin 10 and position 2
            // gives list entry 12. The range excludes end, matching getCount.
            return programs.get(group.getBegin() + position);
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public TreeAdapter getItemAdapter(int position) {
            PlayProgram program = getItem(position);
            // A program row gets child EPG rows only when it has a live list.
            return ProgramEpgAdapter.make(context, program);
        }
    }
}
