/*
 * Writes a gzip-compressed diagnostics snapshot into a randomly named file under the given
 * directory and returns the file's absolute path, or null when an IOException occurs. The file
 * holds one comma-separated line of app, account, device-build and CPU fields. When an application
 * context is available, it then holds a system memory line and a memory line for this process. It
 * ends with every line of the current logcat buffer.
 */
package com.belnovio.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.CpuInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public final class DiagnosticsDumper {
	
	public static String dump(String diagnosticsPath) {
		try {
			File diagnosticsDir = new File(diagnosticsPath);
			// mkdirs also creates missing parents; if the directory still cannot be made, opening
			// the output stream below throws and the method returns null.
			if(!diagnosticsDir.exists()) diagnosticsDir.mkdirs();
			// A random UUID name keeps repeated dumps in the same directory from overwriting each
			// other.
			File logFile = new File(diagnosticsDir, UUID.randomUUID().toString() + ".gz");
			GZIPOutputStream logWriter = new GZIPOutputStream(new FileOutputStream(logFile));
			String sysInfo = "version=" + Utility.getVersionName();
			sysInfo += ", uuid=" + BaseSetting.getMyUUID();
			sysInfo += ", os=" + android.os.Build.VERSION.RELEASE;
			sysInfo += ", device=android";
			sysInfo += ", deviceid=" + BaseSetting.getDeviceID();
			sysInfo += ", userid=" + BaseSetting.getUserID();
			sysInfo += ", app=" + BaseSetting.getAppArg();
			sysInfo += ", region=" + BaseSetting.getConfig("config_ipinfo", "");
			sysInfo += ", model=" + Build.MODEL;
			sysInfo += ", buildboard=" + Build.BOARD;
			sysInfo += ", buildbrand=" + Build.BRAND;
			sysInfo += ", buildcpuabi=" + Build.CPU_ABI;
			sysInfo += ", builddevice=" + Build.DEVICE;
			sysInfo += ", builddisplay=" + Build.DISPLAY;
			// If the fingerprint field is absent at runtime, only that field is left out and the
			// rest of the line is still built.
			try {
				sysInfo += ", buildfingerprint=" + Build.FINGERPRINT;
			}catch(NoSuchFieldError e){
			}
			sysInfo += ", buildhost=" + Build.HOST;
			sysInfo += ", buildid=" + Build.ID;
			sysInfo += ", buildmanufacturer=" + Build.MANUFACTURER;
			sysInfo += ", buildproduct=" + Build.PRODUCT;
			sysInfo += ", buildtags=" + Build.TAGS;
			sysInfo += ", buildtype=" + Build.TYPE;
			sysInfo += ", builduser=" + Build.USER;
			CpuInfo cpuInfo = new CpuInfo();
			sysInfo += ", cpuprocessor=" + cpuInfo.getProcessor();
			sysInfo += ", cpufeature=" + cpuInfo.getFeatures();
			// Bytes use the platform default charset, and each section ends with a newline so it
			// occupies exactly one line of the decompressed file.
			logWriter.write(sysInfo.getBytes());
			logWriter.write('\n');
			Context context = Utility.getContext();
			// Without a context both memory lines are skipped, but the logcat section is still
			// written.
			if (context != null) {
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(info);
				// formatFileSize turns the raw byte counts into human-readable sizes.
				logWriter.write(String.format("sysmemoryinfo availMem=%s, totalMem=%s", Formatter.formatFileSize(context, info.availMem), Formatter.formatFileSize(context, info.totalMem)).getBytes());
				logWriter.write('\n');
				int pid = android.os.Process.myPid();
				// Only this process's pid is queried, so at most one entry is read.
				Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
				if(infos.length > 0){
					// The Debug.MemoryInfo fields are already in kilobytes, hence the kb suffix.
					logWriter.write(String.format("memoryinfo pid=%d dalvikPrivateDirty=%dkb, dalvikPss=%dkb, dalvikSharedDirty=%dkb, nativePrivateDirty=%dkb, nativePss=%dkb, nativeSharedDirty=%dkb, otherPrivateDirty=%dkb, otherPss=%dkb, otherSharedDirty=%dkb", pid,
							infos[0].dalvikPrivateDirty,
							infos[0].dalvikPss,
							infos[0].dalvikSharedDirty,
							infos[0].nativePrivateDirty,
							infos[0].nativePss,
							infos[0].nativeSharedDirty,
							infos[0].otherPrivateDirty,
							infos[0].otherPss,
							infos[0].otherSharedDirty).getBytes());
					logWriter.write('\n');
				}
			}
			// With -d, logcat dumps the existing buffer and exits instead of streaming, so
			// readLine eventually returns null and the loop ends. With -v threadtime, each line
			// carries date, time, pid and tid.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				logWriter.write(line.getBytes());
				logWriter.write('\n');
			}
			bufferedReader.close();
			// Closing the gzip stream writes its trailer; the file is only a complete gzip archive
			// after this call.
			logWriter.close();
			return logFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

}
