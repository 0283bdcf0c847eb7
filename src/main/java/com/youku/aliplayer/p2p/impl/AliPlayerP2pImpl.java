/*
 * Forwards P2P calls to P2pManager only when the flag read from a system property at construction
 * enables it; otherwise each method logs a bypass and returns its pass-through value. start keeps
 * the parameters in a static field shared by all instances, and getVersion reads it to query the
 * version. stop and getP2pUrl use the fixed "vod" channel, while getParams and setParams use the
 * given VideoType's value.
 */
package com.youku.aliplayer.p2p.impl;

import android.content.Context;

import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.p2p.AliPlayerP2p;
import com.youku.aliplayer.p2p.model.AliPlayerP2pParam;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayer.utils.ApUtils;
import com.youku.p2psdk.P2pManager;

public class AliPlayerP2pImpl implements AliPlayerP2p {

    private final static String TAG = "Ap_Api_" + "AliPlayerP2p";
    /**
     * Static, so a start on any instance sets it for all; it stays null until start runs with P2P
     * enabled.
     */
    private static AliPlayerP2pParam param = null;
    private boolean p2pOn = true;

    public AliPlayerP2pImpl() {
        // Only a property value of 0 keeps P2P enabled; any other value disables it.
        int isopen = ApUtils.getIntSystemProperties("debug.firekylin.p2p_close");
        if (isopen == 0) {
            p2pOn = true;
        } else {
            p2pOn = false;
        }
    }

    @Override
    public void start(Context context, AliPlayerP2pParam param) throws AliPlayerException {
        // When P2P is off, param is neither checked nor stored.
        if (p2pOn) {
            if (param == null)
                throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerP2p_Param_Error, "");

            ApLog.d(TAG, "start AliPlayerP2pParam " + param);
            AliPlayerP2pImpl.param = param;

            // Passes the application context instead of the caller's, along with two null
            // arguments.
            P2pManager.start(context.getApplicationContext(), param.getVideoType().getValue(), param.getClientId(), param.getDeviceId(), null, null, param.getExt());
        } else {
            ApLog.i(TAG, "start AliPlayerP2p bypass!");

        }

    }

    @Override
    public void stop() {
        if (p2pOn) {
            ApLog.i(TAG, "stop");
            P2pManager.stop("vod");
        } else {
            ApLog.i(TAG, "stop AliPlayerP2p bypass!");
        }
    }

    @Override
    public String getP2pUrl(String url) {
        // When P2P is off, the URL is returned unchanged.
        String p2purl = url;
        if (p2pOn) {
            ApLog.i(TAG, "getP2pUrl url ", url);
            p2purl = P2pManager.pcdnAddress("vod", url);
        } else {
            ApLog.i(TAG, "getP2pUrl AliPlayerP2p bypass!");
            p2purl = url;
        }
        return p2purl;
    }

    @Override
    public String getVersion() throws AliPlayerException {
        // Returns an empty string until start has stored parameters.
        if (param == null) {
            return "";
        } else {
            return getParams(param.getVideoType(), "version", "");
        }
    }

    @Override
    public String getParams(VideoType videoType, String key, String defaultValue) {
        // The caller's default is returned when P2P is off.
        String p2pParam = defaultValue;
        if (p2pOn) {
            ApLog.d(TAG, "getParams videoType ", videoType.toString(), " key ", key);
            p2pParam = P2pManager.get(videoType.getValue(), key, defaultValue);
        } else {
            ApLog.d(TAG, "getParams AliPlayerP2p bypass!");
        }

        return p2pParam;
    }

    @Override
    public int setParams(VideoType videoType, String keyValue) {
        // 0 is returned when P2P is off.
        int p2pVlue = 0;
        if (p2pOn) {
            ApLog.d(TAG, "setParams");
            p2pVlue = P2pManager.set(videoType.getValue(), keyValue);
        } else {
            ApLog.d(TAG, "setParams AliPlayerP2p bypass!");
        }

        return p2pVlue;
    }

    /**
     * 测试模式
     */
    private boolean startDumpThread(final VideoType videoType) {
        // Every 5 seconds, queries nine keys through getParams and logs them on one line; the loop
        // has no exit, and an interrupt only prints a stack trace before the loop continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] p2pParamList = new String[]{"version", "cache-mode", "max-disk-size", "max-memory-size", "upload-switch", "max-upload-bandwidth", "total-download-from-cdn", "total-download-from-p2p", "total-upload-size"};
                Thread.currentThread().setName("DumpP2PInfo");

                while (true) {

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String line = "";
                    for (String p2pParam : p2pParamList) {
                        // Builds a line such as "version:v  cache-mode:m  ", with an empty string
                        // for any missing value.
                        line += p2pParam + ":" + getParams(videoType, p2pParam, "") + "  ";
                    }

                    ApLog.d(TAG, "AliPlayerP2p Thread:" + Thread.currentThread().getId() + "  current params:" + line);
                }

            }
        }).start();

        // Returns true as soon as the thread is started.
        return true;
    }


}
