package com.ixraren.wallpaperplayer.view.standard.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.SimpleBinder;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.wallpaperplayer.R;

/**
 * The state frame of the player: the loading/pause/seek state (KEY_STATE_STATE binder) and the
 * error display (KEY_STATE_ERROR binder), both bound inside this frame's layout.
 */
public class StateFrameBinder extends SimpleBinder<PlayInfoForUI, StateFrameBinder> {
    private PlayInfoForUI mBigInfo;
    private Binder<PlayInfoForUI> mStateBinder;
    private Binder<PlayInfoForUI> mErrorBinder;
    private View mStateView;
    private View mErrorView;

    public StateFrameBinder(Context context) {
        super(context.getApplicationContext(), R.layout.player_frame_state);
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        mStateBinder = object.mUIFactory.create(WallpaperUIFactory.KEY_STATE_STATE);
        mErrorBinder = object.mUIFactory.create(WallpaperUIFactory.KEY_STATE_ERROR);
    }

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup view = (ViewGroup) super.createView(parent);
        mStateView = mStateBinder == null ? null : mStateBinder.getView(mBigInfo, null, view);
        mErrorView = mErrorBinder == null ? null : mErrorBinder.getView(mBigInfo, null, view);
        return view;
    }

    @Override
    protected StateFrameBinder getHolder(View convertView) {
        return null;
    }

    @Override
    protected void updateView(StateFrameBinder holder, PlayInfoForUI object, ViewGroup parent) {
        if (mStateView != null) {
            mStateBinder.getView(object, mStateView, parent);
        }
        if (mErrorView != null) {
            mErrorBinder.getView(object, mErrorView, parent);
        }
    }

    @Override
    public void dump(Dumpper dumpper) {
        super.dump(dumpper);
        dumpper.dump("mStateBinder", mStateBinder);
        dumpper.dump("mErrorBinder", mErrorBinder);
    }
}
