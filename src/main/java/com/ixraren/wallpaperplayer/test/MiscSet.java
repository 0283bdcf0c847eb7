/*
 * Debug property set for the test bed. Setting a key runs a one-shot action at once: exception
 * timing, heap dump, log peek, downloading and installing a service APK, loading plugin APKs, or
 * restarting or exiting the app. As in the other sets, super.setProp stores the value before the
 * matching action runs. Actions get their activity from the test bed given at construction. The
 * nested enums supply both the choices and their display text, through toString.
 */
package com.ixraren.wallpaperplayer.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.widget.Toast;

import com.ixraren.player.WallpaperPlayerManager;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Hprof;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThread;
import com.ixraren.player.util.network.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("SdCardPath")
public class MiscSet extends PropertySet {
    private static final String TAG = "MiscSet";

    public static final PropKey<Debug> PROP_DEBUG = new PropKey<Debug>("调试");
    public static final PropKey<Versions> PROP_UPDATE = new PropKey<Versions>("更新",
            new Versions[] {Versions.DAILY, Versions.TEST, Versions.WORK});
    public static final PropKey<Versions> PROP_PLUGIN = new PropKey<Versions>("插件");
    public static final PropKey<Extra> PROP_EXTRA = new PropKey<Extra>("其他");
    public static final PropKey<String> PROP_VERSION = new PropKey<String>("版本");

    private Activity mActivity;
    private TestBed mTestBed;

    MiscSet(TestBed testBed) {
        mTestBed = testBed;
        mActivity = mTestBed.mActivity;
        // Stored through the overridden setter, which does nothing more for this key.
        setProp(PROP_VERSION, "1.1.0_thirdparty_7");
    }

    @Override
    public synchronized <E> void setProp(PropKey<E> key, E value) {
        super.setProp(key, value);
        if (key == PROP_DEBUG) {
            switch ((Debug) value) {
            case EXCEPTION:
                // Runs the timing loops on the worker thread rather than inline in the setter.
                WorkThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        testException();
                    }
                });
                break;
            case HPROF:
                Hprof.dump(mActivity);
                break;
            case READ_LOG:
                try {
                    InputStream is=new FileInputStream("/data/data/com.ixraren.launcher/cache/ppbox.log");
                    // Only the first line of the file is read and shown. Any read failure, such as
                    // a missing file, is logged instead of thrown.
                    String line = new BufferedReader(new InputStreamReader(is)).readLine();
                    Toast.makeText(mActivity, line, Toast.LENGTH_SHORT).show();
                    is.close();
                } catch (Exception e) {
                    Log.w(TAG, "READ_LOG", e);
                }
                break;
            }
        } else if (key == PROP_UPDATE) {
            String name;
            // The APK name depends on whether this process runs under the system uid.
            if (Process.myUid() == Process.SYSTEM_UID) {
                name = "WallpaperPlayerService.apk";
            } else {
                name = "WallpaperPlayerServiceDemo.apk";
            }
            String url = ((Versions) value).getUrl() + name;
            // The file lives in the app's private files directory and is made readable by all, so
            // the package installer, which runs in another process, can open it.
            final File file = new File(mActivity.getFilesDir(), name);
            try {
                file.createNewFile();
                file.setReadable(true, false);
            } catch (Exception e) {
                Log.w(TAG, "UPDATE", e);
            }
            Log.d(TAG, "UPDATE file=" + file);
            // The download is asynchronous. The callback marks the file readable again and then
            // opens it, so the installer is only started after a successful download.
            HttpHelper.downloadAsync(url, file, new HttpHelper.OnDownloadListener() {
                @Override
                public void onDownload(boolean result) {
                    Log.d(TAG, "UPDATE onDownload " + result);
                    if (result) {
                        try {
                            file.createNewFile();
                            file.setReadable(true, false);
                        } catch (Exception e) {
                            Log.w(TAG, "UPDATE", e);
                        }
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with the package-archive MIME type hands the file to the
                        // system package installer.
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        mActivity.startActivity(intent);
                    }
                }
            });
        } else if (key == PROP_PLUGIN) {
            String url = ((Versions) value).getUrl();
            // sPlugins is read in pairs. The even entry is appended to the chosen base URL as the
            // APK to fetch, and the odd entry plus ".apk" is the second argument to loadPlugin.
            for (int i = 0; i < sPlugins.length; i += 2) {
                WallpaperPlayerManager.getInstance().getPluginManager()
                    .loadPlugin(url + sPlugins[i] + ".apk", sPlugins[i + 1] + ".apk");
            }
        } else if (key == PROP_EXTRA) {
            switch ((Extra) value) {
            case RESTART:
                Intent mStartActivity = new Intent(mActivity, mActivity.getClass());
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code, so only one relaunch is queued.
                PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                // The alarm must be set before System.exit. It relaunches the same activity class
                // one second after the process ends.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                System.exit(0);
                break;
            case EXIT:
                mActivity.finish();
                break;
            }
        }
    }

    /**
     * try1 to try3 are identical plain counting loops of 10000000 steps, giving baseline times to
     * compare with the exception cases.
     */
    int try1() {
        int j = 0;
        for (int i = 0; i < 10000000; ++i) {
            j++;
        }
        return j;
    }

    int try2() {
        int j = 0;
        for (int i = 0; i < 10000000; ++i) {
            j++;
        }
        return j;
    }

    int try3() {
        int j = 0;
        for (int i = 0; i < 10000000; ++i) {
            j++;
        }
        return j;
    }

    int try4() {
        int j = 0;
        try {
            // With j at 0, dividing throws ArithmeticException, so the method returns 0 at once
            // and the loop after it never runs.
            j = j / j;
        } catch (Throwable e) {
            return j;
        }
        for (int i = 0; i < 10000000; ++i) {
            j++;
        }
        return j;
    }

    int try5() {
        int j = 0;
        for (int i = 0; i < 100000; ++i) {
            try {
                // j stays 0, so each of the 100000 iterations throws and catches an
                // ArithmeticException, and the method returns 0.
                j = j / j + 1;
            } catch (Throwable e) {
            }
        }
        return j;
    }

    /**
     * Each run is timed with uptimeMillis around a single call, and the elapsed time is shown in
     * its own toast.
     */
    void testException() {
        long time, now = SystemClock.uptimeMillis();

        try1();
        time = SystemClock.uptimeMillis() - now;
        Toast.makeText(mActivity, "testException try1 " + time + " milliseconds", Toast.LENGTH_SHORT).show();

        now = SystemClock.uptimeMillis();
        try2();
        time = SystemClock.uptimeMillis() - now;
        Toast.makeText(mActivity, "testException try2 " + time + " milliseconds", Toast.LENGTH_SHORT).show();

        now = SystemClock.uptimeMillis();
        try3();
        time = SystemClock.uptimeMillis() - now;
        Toast.makeText(mActivity, "testException try3 " + time + " milliseconds", Toast.LENGTH_SHORT).show();

        now = SystemClock.uptimeMillis();
        try4();
        time = SystemClock.uptimeMillis() - now;
        Toast.makeText(mActivity, "testException try4 " + time + " milliseconds", Toast.LENGTH_SHORT).show();

        now = SystemClock.uptimeMillis();
        try5();
        time = SystemClock.uptimeMillis() - now;
        Toast.makeText(mActivity, "testException try5 " + time + " milliseconds", Toast.LENGTH_SHORT).show();
    }

    /**
     * The description is what toString returns, and so it is the text shown for each option.
     */
    public enum Debug {
        EXCEPTION("异常性能"), HPROF("内存导出"), READ_LOG("读取日志");

        private String mDesc;

        Debug(String desc) {
            mDesc = desc;
        }

        @Override
        public String toString() {
            return mDesc;
        }
    }

    /**
     * Each constant pairs a display name with a base URL. The update and plugin actions append
     * file names to that URL.
     */
    public enum Versions {
        CURRENT("当前版本", "<TEST>".equals("thirdparty") ?
            "http://10.200.69.53/devuser/work/WallpaperPlayer1/" :
            "http://10.200.10.245/package/WallpaperPlayer/index.php?extra=" + "thirdparty".toLowerCase() + "/7&path="),
        DAILY("正式版本", "http://10.200.10.245/package/WallpaperPlayer/index.php?extra=daily/last&path="),
        TEST("测试版本", "http://10.200.10.245/package/WallpaperPlayer/index.php?extra=test/last&path="),
        WORK("工作版本", "http://10.200.69.53/devuser/work/WallpaperPlayer1/");

        private String mDesc;
        private String mUrl;

        Versions(String desc, String url) {
            mDesc = desc;
            mUrl = url;
        }

        @Override
        public String toString() {
            return mDesc;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public enum Extra {
        RESTART("重启应用"), EXIT("退出");

        private String mDesc;

        Extra(String desc) {
            mDesc = desc;
        }

        @Override
        public String toString() {
            return mDesc;
        }
    }

    /**
     * Flat array of pairs: an APK base name followed by the name passed as the second loadPlugin
     * argument. Its length must stay even, or the pair loop reads past the end.
     */
    private static final String[] sPlugins = new String[] {
        "PptvMedia", "com.ixraren.medialib",
        "PptvAds", "com.ixraren.ad",
        "WallpaperUILauncher", "com.ixraren.wallpaperui.launcher",
        "PptvFrameworkDynamic", "com.ixraren.plugins.framework.dynamic",
        "PptvFrameworkStatical", "com.ixraren.plugins.framework.statical",
    };

}
