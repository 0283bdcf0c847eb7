/*
 * Builds the launch report with interfaceType 1, adding device, channel, launch mode, picture
 * quality, control mode and screen resolution to the base report's buffer. Optional values are
 * skipped when they are empty or set to -1.
 */
package com.ixraren.epg.dac;

import android.os.Build;
import android.text.TextUtils;

import com.ixraren.epg.utils.UriUtils;

public class DacLaunchInfo extends DacBaseInfo {

    public String deviceId;  // 设备ID
    public String screenResolution;   //  屏幕分辨率
    public String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE;  //  设备信息
    public int osVer = Build.VERSION.SDK_INT;  //  Android 版本号
    public String channel = UriUtils.Channel;  //  预置渠道号

    public int ab = 0;
    public int launchMode = 0; // 是否外部启动进入：默认0或否，1是
    public int picQuality = -1; // 画质：默认-1

    public int controlMode = 2; // 自动(2)、手势控制(0) 还是 遥控器(1) 控制


    public DacLaunchInfo() {
        interfaceType = 1;
    }

    @Override
    protected StringBuffer getfill() {
        StringBuffer buffer = super.getfill();
        fillMeta("AB", ab, buffer);

        // F and RL are left out when their value is null or empty, so the report only carries them
        // when a caller has set them.
        if(!TextUtils.isEmpty(deviceId)) {
            fillMeta("F", deviceId, buffer);
        }

        fillMeta("G", device, buffer);
        fillMeta("H", osVer, buffer);
        fillMeta("I", channel, buffer);

        // Setting -1 leaves out K; the default 0 is still written.
        if(launchMode != -1) {
            fillMeta("K", launchMode, buffer);
        }
        // picQuality starts at -1, so L is absent unless a caller sets a quality.
        if(picQuality != -1) {
            fillMeta("L", picQuality, buffer);
        }

        fillMeta("M", controlMode, buffer);

        if(!TextUtils.isEmpty(screenResolution)) {
            fillMeta("RL", screenResolution, buffer);
        }

        return buffer;
    }

}
