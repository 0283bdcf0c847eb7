/*
 * Process-wide singleton between native player code and Java player objects. Native code calls
 * NativeNofify with a play handle and event code; known codes become Messages posted to a Handler,
 * whose handleMessage finds the registered CIBNBasePlayer for that event and forwards it as
 * "notify_playevent". A player is matched first by comparing the handle's native filename against
 * its URL, and otherwise by the handle itself. The class also creates and starts a streaming
 * 16-bit PCM AudioTrack and declares the native media entry points, most taking an int handle.
 */
package com.evvidor.paidsdk.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.util.ArrayList;

public class LibJNIPlayer {
    private static LibJNIPlayer sInstance = null;
    public int SDKVersion = 0;
    public AudioTrack mAudioTrack = null;

    /**
     * Guarded by its own monitor in addPlayer, removePlayer and the URL-matching loop.
     */
    private ArrayList<CIBNBasePlayer> mPlayerList = new ArrayList<CIBNBasePlayer>();

    private LibJNIPlayer() {
        SDKVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static LibJNIPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new LibJNIPlayer();
        }
        return sInstance;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the singleton, and events are handled there.
     */
    private Handler _mHandlerSendEvent = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg == null || !(msg instanceof Message)) {
                return;
            }
            if (msg.obj == null || !(msg.obj instanceof Integer)) {
                return;
            }
            int iPlayHandle = (Integer) msg.obj;
            String strPlayUrl = null;
            byte[] byteFilename = null;
            // Events 301, 304 and 305 skip the filename lookup and go straight to handle matching;
            // any Throwable from the native lookup also falls back to handle matching.
            if ((301 != msg.arg1) && (304 != msg.arg1) && (305 != msg.arg1)) {
                try {
                    if (iPlayHandle != 0) {
                        byteFilename = GetFilename(iPlayHandle);
                    }
                } catch (Throwable thr) {
                    byteFilename = null;
                }
            }
            if (byteFilename != null) {
                // The filename bytes are decoded with the platform default charset before URL
                // comparison.
                strPlayUrl = new String(byteFilename, 0, byteFilename.length);
            }

            if (strPlayUrl != null) {
                synchronized (mPlayerList) {
                    // Only the first player whose URL matches receives the event.
                    for (CIBNBasePlayer player : mPlayerList) {
                        if (player.checkPlayUrl(strPlayUrl)) {
                            player.sendEvent("notify_playevent", null, msg);
                            break;
                        }
                    }
                }
            } else {
                for (CIBNBasePlayer player : mPlayerList) {
                    // A handle of 0 never matches, so such events are dropped here.
                    if (iPlayHandle != 0 && player.checkPlayHandle(iPlayHandle)) {
                        player.sendEvent("notify_playevent", null, msg);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Only the listed codes produce a message; 300 leaves arg1 and arg2 at 0, 304 puts the handle
     * in arg2, and the others copy the code into arg1 and arg into arg2. Unknown codes are
     * dropped.
     */
    public void NativeNofify(int iPlayHandle, int event, int arg) {

        Message msg = null;

        switch (event) {
            case 300:
                msg = new Message();
                break;

            case 301:
                msg = new Message();
                msg.arg1 = 301;
                msg.arg2 = arg;
                break;

            case 304:
                msg = new Message();
                msg.arg1 = 304;
                msg.arg2 = iPlayHandle;
                break;

            case 305:
                msg = new Message();
                msg.arg1 = 305;
                msg.arg2 = arg;
                break;

            case 308:
                msg = new Message();
                msg.arg1 = 308;
                msg.arg2 = arg;
                break;

            case 309:
                msg = new Message();
                msg.arg1 = 309;
                msg.arg2 = arg;
                break;

            case 310:
                msg = new Message();
                msg.arg1 = 310;
                msg.arg2 = arg;
                break;

            case 311:
                msg = new Message();
                msg.arg1 = 311;
                msg.arg2 = arg;
                break;

            case 315:
                msg = new Message();
                msg.arg1 = 315;
                msg.arg2 = arg;
                break;

            case 316:
                msg = new Message();
                msg.arg1 = 316;
                msg.arg2 = arg;
                break;

            case 317:
                msg = new Message();
                msg.arg1 = 317;
                msg.arg2 = arg;
                break;

            default:
                break;
        } // end of switch

        if (msg != null) {
            // The handle is boxed into obj, which handleMessage requires to be an Integer.
            msg.obj = iPlayHandle;
            _mHandlerSendEvent.sendMessage(msg);
        } // end of if
    } // end of NativeNofify

    public void addPlayer(CIBNBasePlayer player) {
        synchronized (mPlayerList) {
            // Adding an already registered player has no effect.
            if (!mPlayerList.contains(player)) {
                mPlayerList.add(player);
            }
        }
    }

    public void removePlayer(CIBNBasePlayer player) {
        synchronized (mPlayerList) {
            if (mPlayerList.contains(player)) {
                mPlayerList.remove(player);
            }
        }
    }

    /**
     * Keeps one track at a time: any previous track is stopped, flushed and released first.
     */
    public AudioTrack newAudioTrack(int sample_rate, int channels, int bits) {
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (Exception e) {
            mAudioTrack = null;
        }

        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if (channels == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }
        // A sample rate of 0 or below falls back to 44100.
        if (sample_rate <= 0) {
            sample_rate = 44100;
        }
        // The buffer is the larger of channels times bits and the platform minimum, then doubled:
        // channels 2 and bits 16 give 32, so a larger platform minimum wins.
        int buffer_size = channels * bits;
        int m_buffer_size = AudioTrack.getMinBufferSize(sample_rate, channel, AudioFormat.ENCODING_PCM_16BIT);
        if (m_buffer_size < buffer_size) {
            m_buffer_size = buffer_size;
        }
        try {
            // Encoding is always 16-bit PCM whatever bits is; if construction throws, null is
            // returned.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, channel, AudioFormat.ENCODING_PCM_16BIT, m_buffer_size * 2, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            mAudioTrack = null;
        }

        if (mAudioTrack != null) {
            try {
                // Playback starts at once; a failure to start is ignored and the track is still
                // returned.
                mAudioTrack.play();
            } catch (Exception e) {

            }
        }

        return mAudioTrack;
    }

    /**
     * Changes the priority of the calling thread; failures are ignored.
     */
    public void setThreadPriority(int iThreadPriority) {
        try {
            android.os.Process.setThreadPriority(iThreadPriority);
        } catch (Exception e) {

        }
    }

    /**
     * The open variants return an int, and the other natives take an int_handle; MediaOpen2 adds a
     * subtitle codec argument and MediaOpen3 also a parameter string.
     */
    public native int MediaOpen3(String filename, double double_pos, String vcodec, String acodec, String scodec, int int_video_width, int int_videor_height, String playerParams);

    public native int MediaOpen2(String filename, double double_pos, String vcodec, String acodec, String scodec, int int_video_width, int int_videor_height);

    public native void MediaClose(int int_handle);

    public native void MediaAbort(int int_handle);

    public native void MediaSeek(int int_handle, double double_pos);

    public native void SetSurface(int int_handle, Surface surface, int surface_width, int surface_height);

    public native void MediaPlay(int int_handle);

    public native void MediaPause(int int_handle);

    public native float MediaGetRate(int int_handle);

    public native void MediaSetRate(int int_handle, float f_speed_rate);

    public native int MediaHasVideo(int int_handle);

    public native int MediaOpen(String filename, double double_pos, String vcodec, String acodec, int int_video_width, int int_videor_height);

    public native double MediaGetDuration(int int_handle);

    /**
     * Its bytes are what handleMessage decodes and compares against player URLs.
     */
    public native byte[] GetFilename(int int_handle);

    public native double MediaGetPos(int int_handle);

    public native int MediaGetVideoWidth(int int_handle);

    public native int MediaGetVideoHeight(int int_handle);

    public native double MediaGetVideoSAR(int int_handle);

    public native byte[] GetVideoSourcesBitrate(int int_handle);

    public native int GetAudioTrack(int int_handle);

    public native void SetAudioTrack(int int_handle, int audio_track_index);

    public native int GetAudioStereo(int int_handle);

    public native void SetAudioStereo(int int_handle, int audio_stereo);

    public native byte[] GetAudioTracks(int int_handle);

    public native void SetVideoTrack(int int_handle, int video_track_index);

    public native int nativeGetCurrentThreadHandle();

    public native void nativeEnableThreadCancel();

    public native void nativeCancelThread(int thread_handle);

} // end of Class LibJNIPlayer
