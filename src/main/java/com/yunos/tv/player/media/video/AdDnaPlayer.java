/*
 * Adapts an AliPlayer kernel instance to the IMediaAdPlayer interface used for ad playback,
 * forwarding each lifecycle, surface and query call to the wrapped kernel. The only state is the
 * player reference; the constructor rejects null, yet most methods still check it and fall back to
 * a default (0, false, null, -1 or "h264") or do nothing. Listener setters wrap the caller's
 * IMediaPlayer callbacks in AliPlayer adapters that hand back this wrapper instead of the kernel,
 * and kernel error codes are turned into media error objects. Diagnostic queries read kernel
 * output parameters by numeric key and swallow exceptions.
 */
package com.yunos.tv.player.media.video;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.aliplayer.AliPlayer;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayercore.model.OutputParameterParcel;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.config.DebugConfig;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * 广告播放器阿里内核封装类
 */
public class AdDnaPlayer implements IMediaAdPlayer {

    /**
     * The wrapped kernel shared by every method; it is neither final nor private, so the null
     * checks below guard against it being set to null after construction.
     */
    AliPlayer player = null;

    /**
     * The field is assigned before the check, so a rejected argument throws NullPointerException
     * and no instance is returned; every constructed wrapper starts with a non-null kernel.
     */
    public AdDnaPlayer(AliPlayer aliPlayer) {
        player = aliPlayer;
        if (player == null) {
            throw new NullPointerException("AdDnaPlayer Constructor param is null");
        }
    }

    /**
     * Any exception from the kernel, not just AliPlayerException, turns into a null result, as
     * does a null player; getParameter delegates here and returns the parcel unchanged.
     */
    public OutputParameterParcel getOutputParameter(int key) {
        if (player != null) {
            try {
                OutputParameterParcel parcel = player.getParameter(key);
                return parcel;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Passing a null holder is forwarded to the kernel as is; this wrapper adds no validation.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        YLog.d("AdDnaPlayer", " setDisplay() called with: sh = [" + sh + "]");
        if (player != null) {
            player.setDisplay(sh);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        YLog.d("AdDnaPlayer", " setSurface() called with: surface = [" + surface + "]");
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Headers are logged on every call, while the uri is logged only in debug builds; exceptions
     * from the kernel propagate to the caller unchanged, and with a null player the call silently
     * does nothing.
     */
    @Override
    public void setDataSource(Context ctx, Uri videoPathUri,
                              Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException,
            IllegalStateException, AliPlayerException {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", "setDataSource() called with: context = [" + ctx + "], mAliPlayer = [" + player + "]");
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "setDataSource: start " + headers);
            player.setDataSource(ctx, videoPathUri, headers);
            YLog.d("AdDnaPlayer", "setDataSource: end");
            if (DebugConfig.DEBUG) {
                YLog.d("AdDnaPlayer", "setDataSource: uri=" + videoPathUri);
            }
        }
    }

    /**
     * Same flow as setDataSource but hands the source to the kernel's preload path;
     * cancelPreLoadDataSource is the matching call to abandon it.
     */
    @Override
    public void preLoadDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException, AliPlayerException {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", "preLoadDataSource() called with: context = [" + context + "], mAliPlayer = [" + player + "]");
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "preLoadDataSource: start " +
                    "headers=" + headers);
            player.preLoadDataSource(context, uri, headers);
            YLog.d("AdDnaPlayer", "preLoadDataSource: end");
            if (DebugConfig.DEBUG) {
                YLog.d("AdDnaPlayer", "setDataSource: uri=" + uri);

            }
        }
    }

    @Override
    public void cancelPreLoadDataSource() {
        if (player != null) {
            YLog.d("AdDnaPlayer", "cancelPreLoadDataSource() called");
            player.cancelPreLoadDataSource();
        }
    }

    /**
     * Whatever key is passed, a non-null parcel yields its URL response header field, so the
     * result matches getHttpHeader only when the key is 1507.
     */
    @Override
    public String getExtraParameter(int key) {
        YLog.d("AdDnaPlayer", "getExtraParameter() called with: key = [" + key + "]");

        if (player != null) {
            try {
                OutputParameterParcel parcel = player.getParameter(key);
                // Only AliPlayerException is caught here; a null parcel from the kernel
                // yields a null result.
                if (parcel != null) {
                    return parcel.getUrlResponseHeader();
                }
            } catch (AliPlayerException e) {
                YLog.w("AdDnaPlayer", "getExtraParameter: ", e);
            }
        }

        return null;
    }

    /**
     * Forwards release to the kernel; the player reference itself is left in place.
     */
    @Override
    public void release() {
        if (player != null) {
            YLog.d("AdDnaPlayer", "release: start");
            player.release();
            YLog.d("AdDnaPlayer", "release: end");
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        YLog.d("AdDnaPlayer", " setAudioStreamType() called with: type = [" + streamtype + "]");
        if (player != null) {
            player.setAudioStreamType(streamtype);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        YLog.d("AdDnaPlayer", " setScreenOnWhilePlaying() called with: screenOn = [" + screenOn + "]");

        if (player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
    }

    /**
     * Only logs; preparation reaches the kernel solely through prepareAsync.
     */
    @Override
    public void prepare() throws IOException, IllegalStateException {
        YLog.d("AdDnaPlayer", " prepare() called");
    }

    /**
     * Unlike the other lifecycle calls, which quietly skip a null player, this one throws
     * NullPointerException so a missing kernel cannot look like a pending prepare.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (player != null) {
            YLog.d("AdDnaPlayer", "prepareAsync: start");
            player.prepareAsync();
            YLog.d("AdDnaPlayer", "prepareAsync: end");
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Reports 0 when there is no kernel, the same fallback getVideoHeight uses.
     */
    @Override
    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    /**
     * Returns 0 without a kernel; otherwise the kernel's value is logged on every call, so
     * frequent polling produces one log line per poll.
     */
    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }

        int ret = player.getCurrentPosition();

        YLog.d("AdDnaPlayer", " getCurrentPosition() called getCurrentPosition()=" + ret);

        return ret;
    }

    /**
     * Starts at 0 so a null player yields 0; the debug log shows the value actually returned.
     */
    @Override
    public int getDuration() {
        int duration = 0;

        if (player != null) {
            duration = player.getDuration();
        }

        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", "getDuration: mALiplayer=" + player + ",mAliPlayer.getDuration()=" + duration);
        }

        return duration;
    }

    @Override
    public void reset() {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", " reset() called AliPlayer = " + player);
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "reset: start");
            player.reset();
            YLog.d("AdDnaPlayer", "reset: end");
        }
    }

    /**
     * The argument is passed straight to the kernel as the seek target; the log labels it sec, and
     * no unit conversion happens here.
     */
    @Override
    public void seekTo(int rate) {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", "seekTo() called with: sec = [" + rate + "], mAliPlayer=" + player);
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "seekTo: start sec=" + rate);
            player.seekTo(rate);
            YLog.d("AdDnaPlayer", "seekTo: end");
        }
    }

    /**
     * With a null player this is a no-op; an IllegalStateException raised by the kernel propagates
     * to the caller.
     */
    @Override
    public void start() throws IllegalStateException {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", " start() called AliPlayer = " + player);
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "start: start");
            player.start();
            YLog.d("AdDnaPlayer", "start: end");
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", " pause() called AliPlayer = " + player);
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "pause: start");
            player.pause();
            YLog.d("AdDnaPlayer", "pause: end");
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (DebugConfig.DEBUG) {
            YLog.d("AdDnaPlayer", " stop() called AliPlayer = " + player);
        }
        if (player != null) {
            YLog.d("AdDnaPlayer", "stop: stop");
            player.stop();
            YLog.d("AdDnaPlayer", "stop: end");
        }
    }

    /**
     * A null listener clears the kernel's listener; otherwise an adapter is installed that passes
     * AdDnaPlayer.this, so callers see the wrapper rather than the kernel. With a null player
     * nothing is registered.
     */
    @Override
    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener
                                              listener) {

        if (player != null) {
            if (listener == null) {
                player.setOnPreparedListener(null);
            } else {
                player.setOnPreparedListener(new AliPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(AliPlayer adoPlayer) {
                        YLog.d("AdDnaPlayer", " onPrepared() called with: adoPlayer = [" + adoPlayer + "]");
                        listener.onPrepared(AdDnaPlayer.this);
                    }
                });
            }
        }
    }

    /**
     * Same adapter pattern as the prepared listener: completion from the kernel is reported with
     * this wrapper as the source.
     */
    @Override
    public void setOnCompletionListener(
            final IMediaPlayer.OnCompletionListener
                    listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnCompletionListener(null);

            } else {
                player.setOnCompletionListener(new AliPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(AliPlayer mp) {
                        YLog.d("AdDnaPlayer", " onCompletion() called with: mp = [" + mp + "]");
                        listener.onCompletion(AdDnaPlayer.this);
                    }
                });
            }
        }
    }

    /**
     * The percent value is forwarded unchanged; only the log detail depends on the debug flag, and
     * the short line is logged even in release builds on every update.
     */
    @Override
    public void setOnBufferingUpdateListener(
            final IMediaPlayer.OnBufferingUpdateListener
                    listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnBufferingUpdateListener(null);
            } else {
                player.setOnBufferingUpdateListener(new AliPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(AliPlayer mp, int percent) {
                        if (DebugConfig.DEBUG) {
                            YLog.d("AdDnaPlayer", " onBufferingUpdate() called with: mp = [" + mp + "], percent = [" + percent + "]");
                        } else {
                            YLog.d("AdDnaPlayer", "onBufferingUpdate: ");
                        }
                        listener.onBufferingUpdate(AdDnaPlayer.this, percent);
                    }
                });
            }
        }
    }

    /**
     * Width and height from the kernel are passed through without change, with this wrapper
     * replacing the kernel as the source.
     */
    @Override
    public void setOnVideoSizeChangedListener(
            final IMediaPlayer.OnVideoSizeChangedListener
                    listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnVideoSizeChangedListener(null);
            } else {
                player.setOnVideoSizeChangedListener(new AliPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(AliPlayer mp, int width, int height) {
                        YLog.d("AdDnaPlayer", " onVideoSizeChanged() called with: mp = [" + mp + "], width = [" + width + "], height = [" + height + "]");
                        listener.onVideoSizeChanged(AdDnaPlayer.this, width, height);
                    }
                });

            }
        }
    }

    @Override
    public void setOnTimedTextListener(
            IMediaPlayer.OnTimedTextListener
                    listener) {

    }

    /**
     * The kernel's what and extra codes are converted by MediaErrorFactory into an error tagged
     * with MediaType.FROM_YOUKU and ErrorType.DNA_PLAYER_ERROR, so the listener receives that
     * object instead of raw codes; its boolean result goes back to the kernel unchanged.
     */
    @Override
    public void setOnErrorListener(final IMediaPlayer.OnErrorListener
                                           listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnErrorListener(null);
            } else {
                player.setOnErrorListener(new AliPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(AliPlayer mp, int what, int extra) {
                        YLog.d("AdDnaPlayer", " onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");
                        return listener.onError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_YOUKU, ErrorType.DNA_PLAYER_ERROR, what, extra));
                    }
                });
            }
        }
    }

    /**
     * what and extra reach the listener exactly as the kernel reported them, and the listener's
     * boolean result is returned to the kernel.
     */
    @Override
    public void setOnInfoListener(final IMediaPlayer.OnInfoListener
                                          listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnInfoListener(null);
            } else {
                player.setOnInfoListener(new AliPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(AliPlayer mp, int what, int extra) {
                        if (DebugConfig.DEBUG) {
                            YLog.d("AdDnaPlayer", " onInfo() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");
                        } else {
                            YLog.d("AdDnaPlayer", "onInfo: ");
                        }
                        return listener.onInfo(AdDnaPlayer.this, what, extra);
                    }
                });

            }
        }
    }

    /**
     * The extra object from the kernel is passed through untouched alongside what and extra; the
     * log detail depends on the debug flag.
     */
    @Override
    public void setOnInfoExtendListener(final IMediaPlayer.OnInfoExtendListener mMediaPlayerInfoExtendObj) {
        if (player != null) {
            if (mMediaPlayerInfoExtendObj == null) {
                player.setOnInfoExtendListener(null);
            } else {
                player.setOnInfoExtendListener(new AliPlayer.OnInfoExtendListener() {
                    @Override
                    public boolean onInfoExtend(AliPlayer aliPlayer, int what, int extra, Object obj) {
                        if (DebugConfig.DEBUG) {
                            YLog.d("AdDnaPlayer", " onInfoExtend() called with: aliPlayer = [" + aliPlayer + "], what = [" + what + "], extra = [" + extra + "], obj = [" + obj + "]");
                        } else {
                            YLog.d("AdDnaPlayer", "onInfoExtend: ");
                        }
                        return mMediaPlayerInfoExtendObj.onInfoExtend(AdDnaPlayer.this, what, extra, obj);
                    }
                });

            }

        }
    }

    /**
     * The caller's onSeekComplete takes no arguments, so the kernel instance in the callback is
     * only logged and not forwarded.
     */
    @Override
    public void setOnSeekCompleteListener(
            final IMediaPlayer.OnSeekCompleteListener listener) {
        if (player != null) {
            if (listener == null) {
                player.setOnSeekCompleteListener(null);
            } else {
                player.setOnSeekCompleteListener(new AliPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(AliPlayer aliPlayer) {
                        YLog.d("AdDnaPlayer", " onSeekComplete() called with: aliPlayer = [" + aliPlayer + "]");
                        listener.onSeekComplete();
                    }
                });
            }
        }
    }

    /**
     * Exposes the raw OutputParameterParcel as an Object; null means no player, no parcel or a
     * failed kernel call.
     */
    @Override
    public Object getParameter(int key) {
        return getOutputParameter(key);
    }

    /**
     * Returns -1 when the bitrate cannot be read, whether because the player is null, the parcel
     * is null or any exception was thrown, so callers must treat -1 as unavailable rather than as
     * a rate.
     */
    @Override
    public long getSourceBitrate() {
        if (player != null) {
            try {
                // 1500: current video bitrate
                OutputParameterParcel parcel = player.getParameter(1500);
                if (parcel != null) {
                    return parcel.getVideoCurBitrate();
                }
            } catch (Exception e) {

            }
        }

        return -1;
    }

    /**
     * Null signals that the URL could not be read; every exception from the kernel is swallowed
     * here.
     */
    @Override
    public String getNetSourceURL() {
        if (player != null) {
            try {
                // 1501: video url
                OutputParameterParcel parcel = player.getParameter(1501);
                if (parcel != null) {
                    return parcel.getVideoUrl();
                }
            } catch (Exception e) {

            }
        }

        return null;
    }


    /**
     * Reads the same response header field as getExtraParameter, but with a fixed key and with
     * every exception type swallowed rather than only AliPlayerException.
     */
    @Override
    public String getHttpHeader() {
        if (player != null) {
            try {
                // 1507: url response header
                OutputParameterParcel parcel = player.getParameter(1507);
                if (parcel != null) {
                    return parcel.getUrlResponseHeader();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    @Override
    public void setHttpDNS(String s) {

    }

    @Override
    public boolean setPlayerParameter(int i, Parcel parcel) {
        if (player == null) {
            return false;
        }
        return false;
    }


    /**
     * Starts from "h264" so a null player, a null parcel, an exception or an unmapped type all
     * yield it; for example a source codec type of 2 gives "h265", while a type of 0 or 3 falls
     * through the switch and returns "h264".
     */
    @Override
    public String getCodecInfo() {
        String codecName = "h264";
        try {
            if (player == null) {
                return codecName;
            }
            // 1532: source codec type
            OutputParameterParcel parcel = player.getParameter(1532);
            if (parcel != null) {
                int sourceCodecType = parcel.getSourceCodecType();
                switch (sourceCodecType) {
                    case 1:
                        codecName = "h264";
                        break;
                    case 2:
                        codecName = "h265";
                        break;
                }
            }

        } catch (Exception e) {

        }
        return codecName;
    }
}
