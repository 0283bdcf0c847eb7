/*
 * Shows a playback error panel that switches between a media error section and a signal-source
 * input section. getHolder stores the holder, bindObject stores the bound info, and bindObject
 * also registers a listener. When a package that FormatHelper treats as a TV input becomes ready,
 * the listener redraws from those stored fields without a new bind. updateView picks a branch on
 * each call. For input packages the icon, title and message come from the package and its input
 * type. Otherwise the error text comes from the player, a network check or the info's properties.
 * Each branch makes its own section visible and hides the other.
 */
package com.ixraren.wallpaperplayer.view.standard.state;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.framework.tv.TvInput;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.InlineBinder;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.tv.TvPlayPackage;
import com.ixraren.wallpaperplayer.util.ViewUtils;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;

public class ErrorBinder extends InlineBinder<PlayInfoForUI, ErrorBinder.Holder> {
    private static final String TAG = ErrorBinder.class.getSimpleName();
    /**
     * Set in getHolder and reused by the listener, which gets no holder of its own, so the view
     * must be created before a ready event arrives.
     */
    private Holder mHolder;
    private PlayInfoForUI mBigInfo;
    /**
     * Reads mHolder and mBigInfo when it fires, so it depends on getHolder and bindObject having
     * run first.
     */
    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        // 信号源节目包就绪时刷新错误视图
        public void onPackageReady(com.ixraren.player.core.PlayPackage pack) {
            if (FormatHelper.isTvInput(pack))
                updateView(mHolder, mBigInfo);
        };
    };

    public ErrorBinder() {
        super(R.id.llayout_player_error);
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        // The listener is added once per bindObject call.
        mBigInfo.addListener(mListener);
    }

    @Override
    protected Holder getHolder(View v) {
        mHolder = new Holder(v);
        return mHolder;
    }

    @Override
    protected void updateView(Holder holder, PlayInfoForUI object) {
        if (FormatHelper.isTvInput(object.mPackage))
            updateInputErr(holder, object);
        else
            updateMediaErr(holder, object);
    }

    /**
     * Chooses the error text in a fixed order. If a player exists and the package is in ERROR, the
     * player's error wins. Otherwise, if info exists, an offline device gets a fixed code string
     * and an online one gets the info's error property. With neither a player error nor info,
     * error stays null and the concatenation below prints the text "null".
     */
    private void updateMediaErr(Holder holder, PlayInfoForUI object) {
        String error = null;
        // 错误信息
        if (object.mPlayer != null && object.mPackageStatus.getPackageState() == PlayStatus.PackageState.ERROR) {
            error = object.mPlayer.getInfo(PlayInfo.PROP_ERROR);
        } else if (object.mInfo != null) {
            if (!FormatHelper.isNetWorkConnected(mContext))
                error = "network(200505)";
            else
                error = object.getInfoProp(PlayInfo.PROP_ERROR);
        }

        BaseBinder.Log.d(TAG, "updateMediaErr error=" + error);
        // 设置错误信息
        String errMsg = mContext.getString(R.string.err_play) + "： " + error;
        FormatHelper.setText(holder.mMeidaMsg, errMsg);
        // 显示/隐藏
        ViewUtils.visable(holder.mMediaVG);
        ViewUtils.inVisable(holder.mInputVG);
    }

    private void updateInputErr(Holder holder, PlayInfoForUI object) {
        // The info's own error is used only when info exists and either there is no player, or the
        // package is not in ERROR and its program status is present and ready. Every other case,
        // including missing info, falls back to the literal tvinput. The chosen value goes to the
        // log below.
        String error = PlayInfo.ERROR_NONE;
        // 错误信息，节目未就绪或出错时强制设置为tvinput错误
        if (object.mInfo != null && (object.mPlayer == null || (object.mPackageStatus.getPackageState() != PlayStatus.PackageState.ERROR
                && object.mPackageStatus.getProgramStatus() != null && object.mPackageStatus.getProgramStatus().isReady()))) {
            error = object.getInfoProp(PlayInfo.PROP_ERROR);
        } else {
            error = "tvinput";
        }
        BaseBinder.Log.d(TAG, "updateInputErr error=" + error);
        // 更新View
        int iconRes = getInputIcon(object);
        // Packages without a title property get an empty title.
        String titleRes = object.mPackage.getPropDef(PlayPackage.PROP_TITLE, "");
        // The input views are only rewritten when an icon was found. For MEDIA inputs, unlisted
        // types or non-TV packages they keep their previous content, but the visibility switch
        // below still runs.
        if (iconRes > 0) {
            holder.mInputIcon.setBackgroundResource(iconRes);
            FormatHelper.setText(holder.mInputTitle, titleRes);
            FormatHelper.setText(holder.mInputMsg, "无信号");
        }
        // 显示/隐藏
        ViewUtils.inVisable(holder.mMediaVG);
        ViewUtils.visable(holder.mInputVG);
    }

    /**
     * Maps the input type to a drawable, with ATV and DTV sharing the TV icon. It returns 0 when
     * the package is not a TvPlayPackage, when it has no input, or when the type is MEDIA or
     * unlisted.
     */
    private int getInputIcon(PlayInfoForUI object) {
        TvInput input;
        int iconRes = 0;
        if (object.mPackage instanceof TvPlayPackage) {
            if ((input = ((TvPlayPackage) object.mPackage).getInput()) != null) {
                switch (input.getProp(TvInput.PROP_TYPE)) {
                case MEDIA:
                    BaseBinder.Log.d(TAG, "updateInputErr media");
                    break;

                case ATV:
                case DTV:
                    iconRes = R.drawable.img_player_tv;
                    break;

                case AV:
                    iconRes = R.drawable.img_player_av;
                    break;

                case COMPONENT:
                    iconRes = R.drawable.img_player_sign;
                    break;

                case HDMI:
                    iconRes = R.drawable.img_player_hdmi;
                    break;

                case VGA:
                    iconRes = R.drawable.img_player_computer;
                    break;

                default:
                    break;
                }
            }
        }
        return iconRes;
    }

    /**
     * Looks up the views of both sections once in the bound layout.
     */
    static class Holder {
        ViewGroup mMediaVG;
        TextView mMeidaMsg;
        TextView mMediaTip;

        ViewGroup mInputVG;
        ImageView mInputIcon;
        TextView mInputTitle;
        TextView mInputMsg;

        public Holder(View v) {
            mMediaVG = (ViewGroup) v.findViewById(R.id.llayout_player_err_tip);
            mMeidaMsg = (TextView) v.findViewById(R.id.txt_player_err_msg);
            mMediaTip = (TextView) v.findViewById(R.id.txt_player_err_tip);

            mInputVG = (ViewGroup) v.findViewById(R.id.llayout_player_err_input);
            mInputIcon = (ImageView) v.findViewById(R.id.img_player_err_input);
            mInputTitle = (TextView) v.findViewById(R.id.img_player_input_title);
            mInputMsg = (TextView) v.findViewById(R.id.img_player_input_msg);
        }
    }

}
