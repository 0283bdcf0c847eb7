/*
 * Builds QoS records for a playback session and forwards player status codes to the shared
 * QosManager. A caller first runs init, which marks the reporter ready and hands the watcher, host
 * and config content to the manager; until then reportPlayState drops every report. buildQosInfo
 * assembles a record from request params and device details, and the apply methods update an
 * existing record. The started flag and the last playState carry across calls on the single shared
 * instance.
 */
package com.ixraren.ottplayer.qos;

import android.content.Context;
import android.text.TextUtils;

import com.zalnera.qos.OnLineTaskWatcher;
import com.zalnera.qos.QosInfo;
import com.zalnera.qos.QosManager;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.medialib.util.SystemInfoUtil;

import java.util.HashMap;

public class QosReporter {
    /** Host (and port) of the QoS server the reports go to. */
    public static String QOS_HOST = "qos.ott.example";
    /**
     * Set only by init; reportPlayState returns early while it is false.
     */
    private boolean initialized = false;
    /**
     * Last status handled by reportPlayState other than seek; init resets it to 0, and
     * applyRequestParams copies it into records.
     */
    public int playState;
    public static volatile QosReporter instance = null;
    /**
     * True between a status 0 and a status 10; while it is false, pause, finish and buffer codes
     * make no manager call.
     */
    private boolean started = false;
    /**
     * Passed to the manager in init, and fed the seek count and time from each report.
     */
    private OnLineTaskWatcher watcher = new OnLineTaskWatcher(3000);

    /**
     * Lazily creates the one shared reporter; the method lock keeps two threads from creating
     * separate instances.
     */
    public static synchronized QosReporter getInstance() {
        if (instance == null) {
            instance = new QosReporter();
        }
        return instance;
    }

    /**
     * Returns the same record it was given, so a null record comes back null and untouched.
     */
    public QosInfo applySeekInfo(QosInfo qosInfo, long seekBuffTime, int seekCount) {
        if (qosInfo != null) {
            qosInfo.setSeekBuffTime(seekBuffTime);
            qosInfo.setSeekCount(seekCount);
        }
        return qosInfo;
    }

    /**
     * A key missing from the map is written as null, and playState is copied as it stands at call
     * time.
     */
    public QosInfo applyRequestParams(QosInfo qosInfo, HashMap<String, String> qosparams) {
        if (qosInfo != null && qosparams != null) {
            qosInfo.set(QosInfo.USERTYPE, qosparams.get("userType"));
            qosInfo.set(QosInfo.TYPE, qosparams.get("qosType"));
            qosInfo.set(QosInfo.FT, qosparams.get("qosFt"));
            qosInfo.set(QosInfo.TRACEID, qosparams.get("traceId"));
            qosInfo.set(QosInfo.TYPENAME, qosparams.get("qosTypeName"));
            qosInfo.setPlayState(this.playState);
            LogUtils.v("QOS", "set current playState is " + this.playState);
        }
        return qosInfo;
    }

    /**
     * params must not be null, since every lookup runs on it unchecked; a missing key stores null
     * for its field.
     */
    public QosInfo buildQosInfo(HashMap<String, String> params, Context activity, int seekCount, long seekBuffTime) {
        QosInfo qosInfo = new QosInfo();
        qosInfo.set(QosInfo.UID, NetworkUtils.getMacAddress(activity));
        qosInfo.set(QosInfo.USERTYPE, params.get("userType"));
        qosInfo.set(QosInfo.APPID, params.get("appid"));
        qosInfo.set(QosInfo.PLT, params.get("platform"));
        qosInfo.set(QosInfo.TEC, "21");
        qosInfo.set(QosInfo.CHANNEL, params.get("channel_id"));
        qosInfo.set(QosInfo.VVID, params.get("qosId"));
        qosInfo.set(QosInfo.TYPE, params.get("qosType"));
        qosInfo.set(QosInfo.FT, params.get("qosFt"));
        qosInfo.set(QosInfo.TRACEID, params.get("traceId"));
        qosInfo.set(QosInfo.TYPENAME, params.get("qosTypeName"));
        qosInfo.set(QosInfo.APKNAME, params.get("apkName"));
        // DEVICE and SERIAL get the same value: the system serial when it is non-empty, otherwise
        // the value from getMacAddressPure.
        qosInfo.set(QosInfo.DEVICE, !(TextUtils.isEmpty(SystemInfoUtil.getSerial())) ? SystemInfoUtil.getSerial() : NetworkUtils.getMacAddressPure(activity));
        qosInfo.set(QosInfo.SERIAL, !(TextUtils.isEmpty(SystemInfoUtil.getSerial())) ? SystemInfoUtil.getSerial() : NetworkUtils.getMacAddressPure(activity));
        qosInfo.set(QosInfo.SWTYPE, "0");
        qosInfo.set(QosInfo.CONTROLMODE, "0");
        qosInfo.set(QosInfo.ROMVER, SystemInfoUtil.getSystemPropty("ro.product.version"));
        qosInfo.set(QosInfo.ROMCHANNEL, SystemInfoUtil.getRomChannel());
        qosInfo.set(QosInfo.DEVICETYPE, SystemInfoUtil.getDevice());
        qosInfo.setSeekBuffTime(seekBuffTime);
        qosInfo.setSeekCount(seekCount);
        com.zalnera.qos.utils.LogUtils.error("OTT Qos qosInfo = " + qosInfo.toString());
        return qosInfo;
    }

    public void reportPlayState(int status, QosInfo qosInfo) {
        if (!initialized || qosInfo == null) {
            com.zalnera.qos.utils.LogUtils.error("OTT Qos no send because init=" + initialized + "  info is null " + (qosInfo == null));
            return;
        }

        if (watcher == null) {
            watcher = new OnLineTaskWatcher(3000);
        }

        // The watcher takes this record's seek figures before any branch runs, whichever code
        // arrives.
        watcher.lastDragCount = qosInfo.getSeekCount();
        watcher.lastDragTime = qosInfo.getSeekBuffTime();

        // status values are the player's state and info codes
        try {
            // Start (7) is accepted even when started is false, while pause, finish and buffer
            // codes need a prior status 0; status 10 clears started whether or not it was set.
            if (status == 7) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status start = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().playStart(qosInfo, 7);
            } else if(status == 8 && started) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status pause = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().pauseWathcher(status);
            } else if (status == 10) {
                    started = false;
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status stop = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().playStop(qosInfo, status);
            } else if (status == 5 && started) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status finish = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().playStop(qosInfo, status);
            } else if (status == 701 && started) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status bufferStart = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().startWathcher(status);
            } else if (status == 702 && started) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status bufferEnd = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().pauseWathcher(status);
            } else if (status == 0) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status newStart = " + status + " info = " + qosInfo.toString());
                started = true;
                QosManager.getInstance().launchTimeWathcher(status);
            } else if(status == 11){
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status prepare = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().preparedTimeWathcher(status);
            } else if (status == 100) {
                com.zalnera.qos.utils.LogUtils.error("OTT Qos status seek = " + status + " info = " + qosInfo.toString());
                QosManager.getInstance().playStartSeek(qosInfo, this.playState);
                return;
            }
            // Reached for every other code, including unmatched ones and guarded codes skipped
            // while not started, so playState tracks the last status apart from seek.
            this.playState = status;
        } catch (Exception e) {
            // An exception from a manager call lands here after logging, leaving playState at its
            // old value.
            com.zalnera.qos.utils.LogUtils.error("Qos send error with exception:" + e.toString());
        }
    }

    /**
     * Calling init again resets playState to 0 and passes the same watcher again; it does not
     * clear started.
     */
    public void init(Context context, String content) {
        initialized = true;
        playState = 0;
        QosManager.getInstance().init(context, watcher, QOS_HOST, content);
        com.zalnera.qos.utils.LogUtils.error("OTT Qos init xml" + content);
    }
}
