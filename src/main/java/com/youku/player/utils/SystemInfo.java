/*
 * Gathers device and runtime details: build properties for a diagnostic report, CPU frequency and
 * core count from sysfs, the WebView user agent and a memory figure. runCmd starts a shell command
 * and hands its output streams to the caller, which getCPUMaxFreq then reads and closes. Failures
 * are mostly turned into 0 or null rather than thrown.
 */
package com.youku.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SystemInfo {
    public static String getSystemInfo() {
        StringBuilder mSystemInof = new StringBuilder();
        String model = getDeviceModel();
        String manfacture = Build.MANUFACTURER;
        String cpu_abi = Build.CPU_ABI;
        String cpu_abi2 = Build.CPU_ABI2;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        int sdkInt = Build.VERSION.SDK_INT;
        String version = Build.VERSION.RELEASE;

        PlayDataParams playParams = AppContext.getInstance().playParams;
        // Each field goes on its own "Label : value" line, except the license, which follows the
        // host value on the same line; both version values are fixed literals.
        mSystemInof.append("Model : ").append(model).append("\nManufacture : ")
                .append(manfacture).append("\nCPU_ABI : ").append(cpu_abi).append("\nCPU_ABI2 : ")
                .append(cpu_abi2).append("\nDevice : ").append(device).append("\nHardware : ").append(hardware)
                .append("\nAndroid SDK Version : ").append(sdkInt).append("(")
                .append(version).append(")")
                .append("\nPlayer SDK Version : ").append("2.2.0.150")
                .append("\nPlayer SDK PID : ").append(PlayDataParams.pid)
                .append("\nPlayer WhiteList Version : ").append("2.2.0")
                .append("\nHost : ").append(URLContainer.YOUKU_OTT_PLAY_DOMAIN)
                .append("license:").append(URLContainer.LICENSE_TYPE_VALUE);

        return mSystemInof.toString();
    }

	/**
	 * @return 返回设备型号
	 */
	public static String getDeviceModel() {
		// Spaces become underscores, e.g. "A B C" becomes "A_B_C".
		return Build.MODEL.replace(" ", "_");
	}

	/**
	 * @return 返回设备制造商
	 */
	public static String getManfacture() {
		return Build.MANUFACTURER.replace(" ", "_");
	}

	public static void SystemProperties() {

	}

    /**
     * The map holds the process's stdout under "input" and stderr under "error", and the caller
     * owns both streams; the process is not waited on, and null is returned when it cannot be
     * started.
     */
    public static Map<String, Object> runCmd(String cmd) {
        Map<String, Object> result = new HashMap<String, Object>();
        Process process = null;
        InputStream input = null;
        InputStream error = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            input = process.getInputStream();
            error = process.getErrorStream();

            result.put("input", input);
            result.put("error", error);
        } catch (IOException ioe) {
            result = null;
        }

        return result;
    }

    public static int getCPUMaxFreq() {
        int result = 0;
        // The sysfs file holds the first core's maximum frequency in kHz as a decimal number.
        Map<String, Object> result_map = runCmd("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (null != result_map) {
            InputStream input = (InputStream) result_map.get("input");
            InputStreamReader ir = new InputStreamReader(input);
            BufferedReader brInput = new BufferedReader(ir);

            StringBuilder sb = new StringBuilder();

            try {
                // Only the first line is parsed; empty output or non-numeric text leaves the
                // result 0.
                String line = brInput.readLine();
                if (null != line) {
                    result = Integer.parseInt(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reader, stream reader and raw stream are each closed in their own try so one
                // failed close does not skip the others.
                try {
                    brInput.close();
                } catch (IOException e) {
                }
                try {
                    ir.close();
                } catch (IOException e) {
                }

                if (null != input) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            } /* finally */
        } /* if */

        return result;
    }
    public static int getCPUNumbers() {
        int result = 0;
            File dir = new File("/sys/devices/system/cpu");
            File[] files = dir.listFiles();
            // 统计名称含 "cpu" 且不超过 5 个字符的条目
            for(int i = 0; i < files.length; i++) {
                // For example cpu0 through cpu7 and cpu10 are counted, while cpufreq and cpuidle
                // are not.
                if(files[i].getName().length() <= 5 &&
                        files[i].getName().indexOf("cpu") != -1) {
                    result++;
                    LG.d("SystemInfo", "file name:  " + files[i].getName());
                }
            }
        return result;
    }

	public static String getUA(Context context) {
		// A new WebView is built on each call just to read its default user-agent string.
		WebView webView = new WebView(context);
		String ua = webView.getSettings().getUserAgentString();
		return ua;
	}

    public static long getAppMem(){
        long lAppMem = 0;
        try {
            Context mContext = AppContext.getContext();
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService("activity");
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);
            // MemoryInfo.threshold is in bytes, so integer division gives whole KB, e.g. 201326592
            // becomes 196608; any failure gives 0.
            lAppMem = outInfo.threshold/1024;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lAppMem;
    }
}
