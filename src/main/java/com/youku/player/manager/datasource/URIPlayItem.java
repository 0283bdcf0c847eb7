/*
 * Models an item played straight from a URI held by the builder, with no network lookup.
 * getPlayDetail reports a failure when the URI is empty, and otherwise reports start and play-flow
 * start. createPlayInfo builds a PlayInfo from the URI and title, adds the start position and vid,
 * and labels the source "net" or "local" from the builder's source type.
 */
package com.youku.player.manager.datasource;

import android.text.TextUtils;

import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.VideoSourceType;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;
import com.youku.upsplayer.module.VideoInfo;

public class URIPlayItem extends PlayItem {

    public URIPlayItem(PlayItemBuilder playItemBuilder) {
        super(playItemBuilder);
    }
    
    @Override
    public PlayItemBuilder toBuilder() {
        return mPlayItemBuilder;
    }

    @Override
    public void getPlayDetail(BizzListener bizzListener) throws Exception {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(getUri())) {
            if (bizzListener != null) {
                // The failure always uses BizzType.PLAYINFO, whatever mBizzType holds, and no
                // onStart is sent first.
                bizzListener.onFailed(BizzType.PLAYINFO, LoadingStateListener.ERROR_PLAYINFO_EMPTY, "uri is empty");
            }
        } else {
            if (bizzListener != null) {
                bizzListener.onStart(getBizzType());
            }

            if (bizzListener != null) {
                bizzListener.onPlayflowStart(this, 0);
            }
        }
    }

    @Override
    public void setVideoInfoUPS(VideoInfo videoInfo) {
    }

    @Override
    public PlayInfo createPlayInfo() {
        // May return null; the extra fields are set only on a non-null result.
        PlayInfo info = PlayInfo.fromUri(getUri(), getTitle());
        if (null != info) {
            info.startPosition = getStartPosition();
            info.setVid(getVid());
            // Any source type other than VIDEO_TYPE_NET, including null, is labelled "local".
            if (getVideoSourceType() == VideoSourceType.VIDEO_TYPE_NET) {
                info.setSourceType("net");
            } else {
                info.setSourceType("local");
            }
        }
        return info;
    }

    @Override
    public AdInfo getPlayAdImage() throws Exception {
        return null;
    }
}
