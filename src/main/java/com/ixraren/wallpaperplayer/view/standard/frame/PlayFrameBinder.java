package com.ixraren.wallpaperplayer.view.standard.frame;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.wallpaperplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The play frame shown while a program plays: at the top the input title (TV inputs) and the
 * title bar, at the bottom the live schedule and the seek bar; each part is the factory's binder
 * for its key, bound into its own container of this frame.
 */
public class PlayFrameBinder extends BaseBinder<PlayInfoForUI, PlayFrameBinder> {
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static final PropKey<PlayInfoForUI>[] sPartKeys = new PropKey[] { WallpaperUIFactory.KEY_PLAY_INPUT_TITLE_BAR,
            WallpaperUIFactory.KEY_PLAY_TITLE_BAR, WallpaperUIFactory.KEY_PLAY_LIVE_EPG, WallpaperUIFactory.KEY_PLAY_SEEK_BAR };
    private static final int[] sPartIds = { R.id.llayout_player_input_title, R.id.llayout_player_title_bar,
            R.id.llayout_player_live_epg, R.id.llayout_player_seek_bar };

    private final Context mContext;
    private PlayInfoForUI mBigInfo;
    private final List<Binder<PlayInfoForUI>> mBinders = new ArrayList<Binder<PlayInfoForUI>>();
    private final List<View> mViews = new ArrayList<View>();

    public PlayFrameBinder(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
    }

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(mContext);
        LinearLayout top = new LinearLayout(mContext);
        top.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bottom = new LinearLayout(mContext);
        bottom.setOrientation(LinearLayout.VERTICAL);
        frame.addView(top, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        frame.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        for (int i = 0; i < sPartIds.length; i++) {
            LinearLayout part = new LinearLayout(mContext);
            part.setId(sPartIds[i]);
            (i < 2 ? top : bottom).addView(part);
        }
        mBinders.clear();
        mViews.clear();
        for (PropKey<PlayInfoForUI> key : sPartKeys) {
            Binder<PlayInfoForUI> binder = mBigInfo.mUIFactory.create(key);
            if (binder != null) {
                mBinders.add(binder);
                mViews.add(binder.getView(mBigInfo, null, frame));
            }
        }
        return frame;
    }

    @Override
    protected PlayFrameBinder getHolder(View convertView) {
        return null;
    }

    @Override
    protected void updateView(PlayFrameBinder holder, PlayInfoForUI object, ViewGroup parent) {
        for (int i = 0; i < mBinders.size(); i++) {
            mBinders.get(i).getView(object, mViews.get(i), parent);
        }
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mBinders", mBinders);
    }
}
