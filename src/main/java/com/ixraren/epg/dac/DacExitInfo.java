/*
 * Builds the exit report with interfaceType 2, adding app run time, device details, exit type and
 * the player flag to the base report's buffer. Run time is kept in static state: appStart creates
 * the watch, and appExit stops it and stores whole seconds, so appExit has to run before getfill
 * for J to be nonzero.
 */
package com.ixraren.epg.dac;

import android.os.Build;

import com.ixraren.epg.utils.UriUtils;

public class DacExitInfo extends DacBaseInfo {

    public int exitType = 0;

    public String deviceId;  // 设备ID
    public String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE;  // 设备信息
    public int osVer = Build.VERSION.SDK_INT;  //  Android版本号
    public String channel = UriUtils.Channel;  //  预置渠道号

    public int optimizeplayer = 0; // 是否优化播放：默认0或不优化，1优化

    public static int appRunTime = 0; // APP 运行时长（秒）

    private static DACWatch appRunTimeWatch;

    public DacExitInfo() {
        interfaceType = 2;
    }

    @Override
    protected StringBuffer getfill() {
        StringBuffer buffer = super.getfill();

        fillMeta("J", appRunTime, buffer);

        fillMeta("F", deviceId, buffer);
        fillMeta("G", device, buffer);
        fillMeta("H", osVer, buffer);
        fillMeta("K", channel, buffer);

        fillMeta("N", exitType, buffer);
        fillMeta("P", optimizeplayer, buffer);

        return buffer;
    }

    /**
     * Resets the seconds counter, but only the first call creates the watch; later calls keep the
     * existing watch and ignore startTime.
     */
    public static void appStart(long startTime) {
        appRunTime = 0;
        appRunTimeWatch = (appRunTimeWatch == null) ? new DACWatch(startTime) : appRunTimeWatch;
    }

    public static void appExit() {
        if (appRunTimeWatch != null) {
            appRunTimeWatch.stop(true);
            // Integer division truncates, so a duration of 2500 gives 2.
            appRunTime = (int) (appRunTimeWatch.getDuration() / 1000);
        }
    }
}
