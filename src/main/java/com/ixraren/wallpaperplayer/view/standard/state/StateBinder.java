/*
 * Draws the player's status overlay from the bound PlayInfoForUI: loading spinner, seek arrows,
 * pause icon, speed text, background and Dolby badge. The listener calls updateState on task
 * switches, status changes, inner-info changes and info-changed events. When a spot starts, the
 * listener also registers itself on the spot info. On each time tick it calls update(true) on the
 * bound info, but only while the main info is buffering. updateState works out every value from
 * cleared defaults, lets a TV input package override most of them, and then writes all the views
 * at once. Subclasses can reuse the logic through the view-id constructor, setHolder and an
 * overridden getResId.
 */
package com.ixraren.wallpaperplayer.view.standard.state;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.InlineBinder;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.PlayInnerInfo;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;

public class StateBinder extends InlineBinder<PlayInfoForUI, StateBinder.Holder> {
    private static final String TAG = "StateBinder";
    /**
     * Shared with the listener, which always redraws into this holder rather than one passed to
     * it.
     */
    private Holder mHolder;
    private PlayInfoForUI mBigInfo;
    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        public void onTaskSwitch(BasePlayer oldPlayer) {
            updateState(mHolder, mBigInfo);
        };

        public void onSpotStart(PlayInfoForUI spotInfo) {
            // Adds this same listener to the spot info, so the spot's status and info events also
            // redraw the main overlay.
            spotInfo.addListener(this);
        };

        public void onStatusChange(PlayStatus status) {
            updateState(mHolder, mBigInfo);
        };

        @Override
        public void onInnerInfoChange(PlayInnerInfo oldInfo, PlayInnerInfo newInfo) {
            updateState(mHolder, mBigInfo);
        }

        public void onEvent(int what, int extra) {
            if (what == PlayInfo.EVENT_INFO_CHANGED) {
                updateState(mHolder, mBigInfo);
            }
        }

        public void onTimeTick(long time) {
            // A tick never redraws by itself; it only asks the bound info to update while the main
            // info exists and is buffering.
            if (mBigInfo.mInfo != null) {
                if (mBigInfo.mInfo.getStatus().isBuffering()) {
                    mBigInfo.update(true);
                }
            }
        }
    };

    /**
     * Lets subclasses bind the overlay to a different root view id.
     */
    protected StateBinder(int viewId) {
        super(viewId);
    }

    public StateBinder() {
        super(R.id.llayout_player_state);
    }

    @Override
    protected Holder getHolder(View v) {
        mHolder = new Holder(v);
        return mHolder;
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        mBigInfo.addListener(mListener);
    }

    @Override
    protected void updateView(Holder holder, PlayInfoForUI object) {
        updateState(holder, object);
    }

    /**
     * Lets a subclass install a holder built with the empty constructor, so listener-driven
     * redraws use it.
     */
    protected void setHolder(Holder holder) {
        mHolder = holder;
    }

    protected static class Holder {
        protected ViewGroup mStateViewG;
        protected ImageView mStateIconImg;
        protected TextView mStatePreTxt;
        protected TextView mSateTitleTxt;
        protected TextView mStateSpeedTxt;
        protected TextView mStateBrand;
        protected ImageView mImgDolby;

        /**
         * Leaves every view null for a subclass to fill. updateState dereferences mImgDolby,
         * mStateIconImg and mStateViewG, so those must be set before it runs.
         */
        protected Holder() {
        }

        protected Holder(View v) {
            mStateViewG = (ViewGroup) v.findViewById(R.id.llayout_player_state);
            mStateIconImg = (ImageView) v.findViewById(R.id.img_player_state_icon);
            mStatePreTxt = (TextView) v.findViewById(R.id.txt_player_state_pretitle);
            mSateTitleTxt = (TextView) v.findViewById(R.id.txt_player_state_title);
            mStateSpeedTxt = (TextView) v.findViewById(R.id.txt_player_state_speed);
            mStateBrand = (TextView) v.findViewById(R.id.txt_player_state_brand);
            mImgDolby = (ImageView) v.findViewById(R.id.img_player_state_dolby);
        }
    }

    protected enum ResId {
        Background, LoadingIcon, LoadingMessage, SeekForword, SeekBack, Paused, BackgroundError, Brand, Dolby, DolbyPlus
    }

    /**
     * Subclasses override this to swap drawables or strings. Values with no case, such as Brand,
     * fall through to default and give 0.
     */
    protected int getResId(ResId state) {
        int res = 0;
        switch (state) {
        case Background:
            res = R.drawable.player_loading_bak;
            break;

        case LoadingIcon:
            res = R.drawable.player_progress_anim;
            break;

        case LoadingMessage:
            res = R.string.player_loading_pretitle;
            break;

        case SeekForword:
            res = R.drawable.player_seek_right;
            break;

        case SeekBack:
            res = R.drawable.player_seek_left;
            break;

        case Paused:
            res = R.drawable.player_pause;
            break;

        case BackgroundError:
            res = R.drawable.player_err_bak;
            break;
        case Dolby:
            res = R.drawable.dolby_icon;
            break;
        case DolbyPlus:
            res = R.drawable.dolby_plus_icon;
            break;
        default:
            break;
        }
        return res;
    }

    /**
     * The branches are checked in order and only the first match sets values. A spot task comes
     * first, then missing main info, then a program that is not ready, then seeking, then paused,
     * then buffering. The TV input override and the Dolby check then run on whatever the branches
     * left.
     */
    protected void updateState(Holder holder, PlayInfoForUI bigInfo) {
        BaseBinder.Log.d(TAG, "updateState");

        // 0 means no resource, a null title means no title, and speed -1 makes the speed text
        // empty.
        int stateIcon = 0;
        int stateIconBack = 0;
        int pretitle = 0;
        String title = null;
        int speed = -1;
        int brand = 0;
        int dolby = 0;
        // player尚未赋值时，不显示状态
        if (bigInfo.mPlayer != null) {
            // 2. 如果有贴片，则探测贴片的状态
            if (bigInfo.hasSpotTask()) {
                PlayInfoForUI spotInfo = bigInfo.mSpotInfo;
                // 2.1 贴片数据未加载
                if (spotInfo.mInfo == null) {
                    BaseBinder.Log.d(TAG, "updateState loading spot package");
                    stateIcon = getResId(ResId.LoadingIcon);
                    stateIconBack = getResId(ResId.Background);
                    // Speed is pinned to 0 here because getSpeed would dereference spotInfo.mInfo,
                    // which is null in this branch.
                    speed = 0;
                }
                // 2.2 贴片节目信息未加载
                else if (!spotInfo.mInfo.getStatus().isReady()) {
                    // 广告页显示“加载中”
                    BaseBinder.Log.d(TAG, "updateState loading spot program");
                    stateIcon = getResId(ResId.LoadingIcon);
                    stateIconBack = getResId(ResId.Background);
                    // For a spot the speed comes from the spot's own data status, not the main
                    // info's.
                    speed = getSpeed(spotInfo);
                }
                // 2.3 缓冲中
                else if (spotInfo.mInfo.getStatus().isBuffering()) {
                    BaseBinder.Log.d(TAG, "updateState buffering spot");
                    stateIcon = getResId(ResId.LoadingIcon);
                    speed = getSpeed(spotInfo);
                }
            }
            // 3. 探测Package和Program
            else if (bigInfo.mInfo == null) {
                // A null package status also counts as loading. Any state other than STARTING or
                // PLAYING leaves everything cleared.
                if (bigInfo.mPackageStatus == null || (bigInfo.mPackageStatus.getPackageState() == PlayStatus.PackageState.STARTING || bigInfo.mPackageStatus.getPackageState() == PlayStatus.PackageState.PLAYING)) {
                    BaseBinder.Log.d(TAG, "updateState loading package");
                    stateIcon = getResId(ResId.LoadingIcon);
                    stateIconBack = getResId(ResId.Background);
                    speed = 0;
                }
            }
            else if (!bigInfo.mInfo.getStatus().isReady()) {
                // 点播加载中
                BaseBinder.Log.d(TAG, "updateState loading program");
                stateIconBack = getResId(ResId.Background);
                pretitle = getResId(ResId.LoadingMessage);
                title = FormatHelper.getCurProgramTitle(bigInfo);
                stateIcon = getResId(ResId.LoadingIcon);
                // The no-argument getSpeed reads mBigInfo, the bound info, rather than the bigInfo
                // parameter.
                speed = getSpeed();
                brand = getResId(ResId.Brand);
                // A replay keeps only the spinning icon, with no background, pretitle or title.
                if (bigInfo.mInfo.getPropDef(PlayInfo.PROP_INDEX, Integer.valueOf(0)) == PlayInfo.SEEK_INDEX_REPLAY) {
                    stateIconBack = 0;
                    pretitle = 0;
                    title = null;
                }
            }
            else if (mBigInfo.mInnerInfo.isSeeking()) {
                BaseBinder.Log.d(TAG, "updateState seeking");
                // Any other direction leaves the icon cleared.
                if (mBigInfo.mInnerInfo.getSeekDirection() == PlayInnerInfo.SEEK_DIR_ADD) {
                    stateIcon = getResId(ResId.SeekForword);
                }
                else if (mBigInfo.mInnerInfo.getSeekDirection() == PlayInnerInfo.SEEK_DIR_SUB) {
                    stateIcon = getResId(ResId.SeekBack);
                }
            }
            // 正常播放中显示“暂停”
            else if (bigInfo.mInfo.getState() == PlayStatus.ProgramState.PAUSED) {
                BaseBinder.Log.d(TAG, "updateState paused");
                stateIcon = getResId(ResId.Paused);
            }
            // 4. 缓冲中
            else if (bigInfo.mInfo.getStatus().isBuffering()) {
                BaseBinder.Log.d(TAG, "updateState buffering or replay buffering");
                stateIcon = getResId(ResId.LoadingIcon);
                speed = getSpeed();
            }
        }
        // 播放信号源节目时隐藏状态栏
        if (FormatHelper.isTvInput(bigInfo.mPackage)) {
            brand = 0;
            speed = -1;
            stateIcon = 0;
            pretitle = 0;
            title = null;
            if (bigInfo.mInfo == null || !bigInfo.mInfo.getStatus().isReady())
                stateIconBack = getResId(ResId.BackgroundError);
        }

        // 根据当前选定音轨的类型更新杜比图标
        if (mBigInfo.mInfo != null) {
            // A missing track index defaults to -1 and missing tracks to an empty array, so both
            // fall outside the bounds check and show no badge. For example, index 1 with tracks
            // whose types are aac and eac3 picks eac3, which gives DolbyPlus.
            int audioIndex = mBigInfo.mInfo.getPropDef(PlayInfo.PROP_AUDIO_TRACK, Integer.valueOf(-1));
            PlayInfo.TrackInfo[] infos = mBigInfo.mInfo.getPropDef(PlayInfo.PROP_TRACKS, new PlayInfo.TrackInfo[0]);
            PlayInfo.TrackInfo audioinfo = null;
            if (audioIndex >= 0 && audioIndex < infos.length) {
                audioinfo = infos[audioIndex];
            }
            if (audioinfo != null) {
                String mine = audioinfo.getMine();
                if ("audio/ac3".equals(mine)) {
                    dolby = getResId(ResId.Dolby);
                } else if ("audio/ac3p".equals(mine) || "audio/eac3".equals(mine)) {
                    dolby = getResId(ResId.DolbyPlus);
                }
            }
        }

        // Passing 0 to setBackgroundResource removes the background, which is how cleared values
        // hide the icons and panel background.
        holder.mImgDolby.setBackgroundResource(dolby);
        holder.mStateIconImg.setBackgroundResource(stateIcon);
        // A spinner loaded as an AnimationDrawable does not animate until start is called.
        if (holder.mStateIconImg.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) holder.mStateIconImg.getBackground()).start();
        }
        holder.mStateViewG.setBackgroundResource(stateIconBack);
        FormatHelper.setText(holder.mStatePreTxt, pretitle);
        FormatHelper.setText(holder.mSateTitleTxt, title);
        // Only positive speeds are shown: 250 becomes "250KB/S", while 0 and -1 both give empty
        // text.
        FormatHelper.setText(holder.mStateSpeedTxt, speed > 0 ? speed + "KB/S" : "");
        FormatHelper.setText(holder.mStateBrand, brand);
    }

    private int getSpeed(PlayInfoForUI bigInfo) {
        // Integer division by 1000, so 1500 becomes 1 and anything below 1000 becomes 0, which the
        // display then hides. The caller must ensure mInfo is not null.
        return bigInfo.mInfo.getDataStatus().getSpeed() / 1000;
    }

    protected int getSpeed() {
        return getSpeed(mBigInfo);
    }

}
