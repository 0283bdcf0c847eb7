/*
 * Checks a remote config for newer builds of the ffmpeg, anchor3jni and cocos2d native libraries,
 * downloads and unpacks them, and loads either the downloaded or the bundled copy at runtime.
 * checkLibs or checkLibsManually calls fetchLibConfig, whose response goes to handleLibConfig;
 * that builds libList and progressMap, then calls startNextDownload. startNextDownload handles one
 * unfinished entry per call, and downloadCallback either retries it, moves on to the next entry,
 * or calls finishDownloads once every entry is completed. A successful download is only staged as
 * a .so.bak file with its version stored; loadLib later renames it into place. All state is
 * static, and the updating flag keeps two update runs from overlapping.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.common.LibType;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.player.DirectPlayer;
import com.belnovio.android.plugin.LuaLibManager;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LibData;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class LibUpdater
{
  /**
   * Per-library loaded flags, so loadLib loads each library at most once until reloadLib clears
   * its flag.
   */
  private static boolean ffmpegLoaded = false;
  private static boolean anchor3jniLoaded = false;
  private static boolean cocos2dLoaded = false;
  /**
   * Set by a manual check, or by loadLib when no default libraries are bundled; nothing here ever
   * sets it back to false. While it is set, automatic checks also reset the stored versions and
   * ask before downloading.
   */
  private static boolean manualUpdate = false;
  /**
   * Rebuilt on every config response in the fixed order ffmpeg, anchor3jni, cocos2d. It is null
   * until the first response, and allLibsCompleted and hasPendingUpgrade treat null as nothing in
   * progress.
   */
  static ArrayList<LibData> libList = null;
  /**
   * Download percentage for each library being upgraded. An empty map makes updateProgress ignore
   * events, and its size is the divisor for the overall bar.
   */
  static HashMap<String, Integer> progressMap = new HashMap<>();
  private static Object lock = new Object();
  /**
   * Set by fetchLibConfig and cleared only in finishDownloads or on a manual network error, so
   * while it is true new checks return at once.
   */
  static boolean updating = false;
  /**
   * Called after each download attempt, and also for entries that need no upgrade. On a retry
   * isCompleted stays false, so startNextDownload picks the same entry again: downloadTimes goes 0
   * to 1 to 2, and a third failure marks it completed with its error kept.
   */
  private static final LibCallback downloadCallback = new LibCallback()
  {
    @Override
    public final void onResult(LibData data)
    {
      if (data == null) {
        return;
      }
      synchronized (LibUpdater.lock)
      {
        // a failed download is retried up to twice before it counts as completed
        if ((data.hasError()) && (data.downloadTimes < 2)) {
          data.downloadTimes += 1;
        } else {
          data.isCompleted = true;
        }
        // Every result continues the chain, either to the next entry or to the final summary, so
        // it ends only when all entries are completed.
        if (allLibsCompleted()) {
          finishDownloads();
        } else {
          startNextDownload();
        }
      }
    }
  };
  /**
   * Written from the UI thread and read from background threads. It is set to null whenever the
   * dialog is dismissed, which stops progress updates and dismiss calls on it.
   */
  static DialogBuilder progressDialog = null;
  /**
   * Once disableUpgradeCheck sets this, hasPendingUpgrade always returns true.
   */
  private static boolean upgradeCheckDisabled = false;

  /**
   * Records this library's percentage, then on the UI thread shows the caller's speed and sets the
   * bar to the integer average over progressMap. For example, ffmpeg at 50 and cocos2d at 100
   * gives 150 / 2 = 75.
   */
  private static void updateProgress(int progress, final float speed, String libName)
  {
    // After finishDownloads clears the map, late progress events are dropped instead of adding
    // entries again.
    if (progressMap.size() == 0) {
      return;
    }
    progressMap.put(libName, progress);
    if (progressDialog != null) {
      Utility.runInUIThread(new Runnable()
      {
        @Override
        public final void run()
        {
          int total = 0;
          // Checked again on the UI thread because the dialog may have been dismissed between
          // posting this and running it.
          if ((progressDialog == null) || (progressMap.size() <= 0)) {
            return;
          }
          TextView contentText = (TextView)progressDialog.findViewById(R.id.DialogContentText);
          ProgressBar progressBar = (ProgressBar)progressDialog.findViewById(R.id.DialogProgressBar);
          if (contentText != null) {
            contentText.setText(String.format("%.1f KB/s", Float.valueOf(speed)));
          }
          if (progressBar != null)
          {
            try
            {
              Iterator<Integer> iterator = progressMap.values().iterator();
              while (iterator.hasNext()) {
                total += iterator.next().intValue();
              }
              progressBar.setProgress(total / progressMap.size());
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Downloads the archive to a timestamped zip in the libs directory and unpacks it into a
   * timestamped directory. It records either the single extracted file's path or an error message
   * on data, then reports to callback. The zip is deleted on both completion and error. The unpack
   * directory is left behind, and its name matches what clearLibCache(false) removes on the next
   * check.
   */
  private static void downloadLib(final LibData data, final LibCallback callback)
  {
    // The timestamp keeps retries from writing over a zip or directory from an earlier attempt.
    final String zipPath = Utility.combinePath(AppSettings.getLibsDir(), data.libName + "_" + String.valueOf(System.currentTimeMillis()) + ".zip");
    HttpRequest.downloadFile(data.url, zipPath, false, new HttpRequest.OnDownloadProgress()
    {
      @Override
      public final void onProgressChanged(int progress, float speed)
      {
        updateProgress(progress, speed, data.libName);
      }

      @Override
      public final void onCompleted(long length, String path)
      {
        // A zero length is treated as a failed download, even though onCompleted was called.
        if (length > 0L)
        {
          String libPath = null;
          String unzipDir = Utility.combinePath(AppSettings.getLibsDir(), data.libName + "_" + String.valueOf(System.currentTimeMillis()));
          if (Utility.unZipFile(zipPath, unzipDir))
          {
            // the archive must contain exactly one library file
            File[] files = new File(unzipDir).listFiles();
            if ((files != null) && (files.length == 1) && (files[0].isFile())) {
              libPath = files[0].getAbsolutePath();
            } else {
              data.errorMessage = "zip is empty";
            }
            // When the archive layout is rejected, libPath is still null here, so the recorded
            // path is null and errorMessage is set.
            data.setDownloadedFilePath(libPath);
          }
          else
          {
            data.errorMessage = "unzip error";
          }
        }
        else
        {
          data.errorMessage = "length = 0";
        }
        if (callback != null) {
          callback.onResult(data);
        }
        Utility.deleteFile(new File(zipPath));
      }

      @Override
      public final void onError(Throwable e)
      {
        if (e != null) {
          data.errorMessage = "error: " + e.getMessage();
        }
        Utility.deleteFile(new File(zipPath));
        if (callback != null) {
          callback.onResult(data);
        }
      }
    }, 2, true);
  }

  /**
   * Handles the config response; result is null when the request failed. A manual check with no
   * parsable config ends the run. Otherwise it sets all three stored versions to "0" on a manual
   * or earlier manual run. A manual run also deletes every file in the libs directory, including
   * .so and .so.bak.
   */
  private static void handleLibConfig(String result, boolean manual)
  {
    JSONObject json = JsonUtil.getJsonObject(result);
    if ((manual) && (json == null))
    {
      AppHelper.showNetworkError();
      updating = false;
      return;
    }
    if (manual)
    {
      manualUpdate = true;
      AppSettings.setConfig(getVersionKey("ffmpeg"), "0");
      AppSettings.setConfig(getVersionKey("anchor3jni"), "0");
      AppSettings.setConfig(getVersionKey("cocos2d"), "0");
      clearLibCache(true);
    }
    else if (manualUpdate)
    {
      AppSettings.setConfig(getVersionKey("ffmpeg"), "0");
      AppSettings.setConfig(getVersionKey("anchor3jni"), "0");
      AppSettings.setConfig(getVersionKey("cocos2d"), "0");
    }
    // Gets the parsed config even when it is null on the automatic path.
    LuaLibManager.sync(json);
    String[] libNames = new String[] { "ffmpeg", "anchor3jni", "cocos2d" };
    libList = new ArrayList<>();
    progressMap.clear();
    int upgradeCount = 0;
    for (int i = 0; i < libNames.length; i++)
    {
      LibData data = new LibData(json, libNames[i]);
      libList.add(data);
      if (data.needUpgrade())
      {
        upgradeCount++;
        // Only libraries that need an upgrade get a progress entry, so the bar averages over real
        // downloads only.
        progressMap.put(data.libName, 0);
      }
    }
    if (upgradeCount > 0) {
      AnalyticsHelper.onEvent(Utility.getCurrentContext(), "LibUpgrade", Utility.getLibType().name());
    }
    // A manual check opens the progress dialog at once. An automatic check after earlier manual
    // mode asks first, and downloads start only when the button is pressed. Otherwise everything
    // runs silently.
    if ((upgradeCount > 0) && (manual))
    {
      Utility.runInUIThread(new Runnable()
      {
        @Override
        public final void run()
        {
          showProgressDialog();
          startNextDownload();
        }
      });
    }
    else if ((upgradeCount > 0) && (manualUpdate) && (Utility.getCurrentContext() != null))
    {
      Utility.runInUIThread(new Runnable()
      {
        @Override
        public final void run()
        {
          Utility.showDialog(new DialogBuilder(Utility.getCurrentContext(), R.layout.dialog_simple_layout).setTitle(R.string.dialog_upgradelib_title).setButton(R.id.DialogButton1, R.string.startdownload, new View.OnClickListener()
          {
            @Override
            public final void onClick(View view)
            {
              showProgressDialog();
              startNextDownload();
            }
          }).createDialog(null, false));
        }
      });
    }
    else
    {
      // Also runs when nothing needs an upgrade: each entry then goes straight to downloadCallback
      // and is marked completed. The chain still reaches finishDownloads, which clears updating.
      startNextDownload();
    }
  }

  /**
   * Runs under lock once every entry is completed. If any entry failed, nothing is installed: the
   * dialog is dismissed, updating is cleared, and in manual mode a retry dialog is shown. If none
   * failed, each downloaded file is staged and its version stored.
   */
  private static void finishDownloads()
  {
    if (libList == null) {
      return;
    }
    String errors = "";
    boolean hasError = false;
    for (int i = 0; i < libList.size(); i++)
    {
      if (libList.get(i).hasError())
      {
        // Messages are joined with CRLF, for example "[ffmpeg]length = 0" and then "[cocos2d]unzip
        // error" on the next line.
        errors = (errors.length() > 0 ? errors + "\r\n" : errors) + String.format("[%s]%s", libList.get(i).libName, Utility.checkNullString(libList.get(i).errorMessage));
        hasError = true;
      }
    }
    if (hasError)
    {
      AnalyticsHelper.onEvent(Utility.getCurrentContext(), "LibDownloadError", Utility.getLibType().name());
      if (progressDialog != null) {
        Utility.runInUIThread(new Runnable()
        {
          @Override
          public final void run()
          {
            if (progressDialog != null)
            {
              progressDialog.dismiss();
              progressDialog = null;
            }
          }
        });
      }
      progressMap.clear();
      updating = false;
      if (manualUpdate)
      {
        final String errorText = errors;
        Utility.runInUIThread(new Runnable()
        {
          @Override
          public final void run()
          {
            Context currentContext = Utility.getCurrentContext();
            if (currentContext == null) {
              return;
            }
            // Resets only the failed entries, so finished downloads keep their files and
            // startNextDownload skips them. updating is set again because it was cleared above.
            View.OnClickListener retryListener = new View.OnClickListener()
            {
              @Override
              public final void onClick(View view)
              {
                updating = true;
                for (int i = 0; i < libList.size(); i++)
                {
                  if (libList.get(i).hasError())
                  {
                    libList.get(i).isCompleted = false;
                    libList.get(i).downloadTimes = 0;
                    progressMap.put(libList.get(i).libName, 0);
                  }
                }
                showProgressDialog();
                startNextDownload();
              }
            };
            // error details are only shown in debug or non-official builds
            if ((!Utility.stringIsEmpty(errorText)) && ((Utility.DEBUG) || (AppSettings.getBuildType() != BuildType.Official))) {
              Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloaderror_title).setContent(errorText).setPositiveButton(R.string.retry, retryListener).setNegativeButton(R.string.cancel, null).createDialog((View.OnClickListener)null));
            } else {
              Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloaderror_title).setPositiveButton(R.string.retry, retryListener).setNegativeButton(R.string.cancel, null).createDialog((View.OnClickListener)null));
            }
          }
        });
      }
    }
    else
    {
      boolean updated = false;
      for (int i = 0; i < libList.size(); i++)
      {
        LibData data = libList.get(i);
        if (data.isDownloadedSuccess())
        {
          // The running library is not replaced. The copy is named lib<name><suffix>.so.bak, which
          // loadLib renames into place on the next load, hence the restart dialog below.
          Utility.copyFile(data.downloadedFilePath, Utility.combinePath(AppSettings.getLibsDir(), getLibFileName(data.libName) + ".bak"), true);
          // This stored version is what loadLib compares with getDefaultLibVersion to choose the
          // downloaded copy.
          AppSettings.setConfig(getVersionKey(data.libName), String.valueOf(data.newVersion));
          Utility.deleteFile(new File(data.downloadedFilePath));
          updated = true;
        }
      }
      if (updated) {
        AnalyticsHelper.onEvent(Utility.getCurrentContext(), "LibDownloadSuccess", Utility.getLibType().name());
      }
      if (progressDialog != null) {
        Utility.runInUIThread(new Runnable()
        {
          @Override
          public final void run()
          {
            if (progressDialog != null)
            {
              progressDialog.dismiss();
              progressDialog = null;
            }
          }
        });
      }
      if ((manualUpdate) && (updated)) {
        Utility.runInUIThread(new Runnable()
        {
          @Override
          public final void run()
          {
            if (Utility.getCurrentContext() != null) {
              Utility.showDialog(new DialogBuilder(Utility.getCurrentContext(), R.layout.dialog_simple_layout).setTitle(R.string.dialog_lib_needrestart_title).setContent(R.string.dialog_lib_needrestart_msg).setPositiveButton(R.string.ok, null).createDialog((View.OnClickListener)null));
            }
          }
        });
      }
      progressMap.clear();
      updating = false;
    }
  }

  /**
   * Must run on the UI thread; every caller posts it there. The background button only dismisses
   * the dialog; downloads carry on, and progress updates stop because progressDialog becomes null.
   */
  private static void showProgressDialog()
  {
    if (Utility.getCurrentContext() != null) {
      Utility.showDialog((progressDialog = new DialogBuilder(Utility.getCurrentContext(), R.layout.dialog_download_layout)).setButton(R.id.DialogButton1, R.string.downloadinbackground, new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          if (progressDialog != null)
          {
            progressDialog.dismiss();
            progressDialog = null;
          }
        }
      }).createDialog(null, false));
    }
  }

  /**
   * Automatic check: it only prompts the user when manualUpdate was set earlier.
   */
  public static void checkLibs()
  {
    fetchLibConfig(false);
  }

  /**
   * Returns at once while a run is in progress. It first removes leftover non-library files from
   * the libs directory. Both success and error go to handleLibConfig, and an error passes a null
   * result.
   */
  private static void fetchLibConfig(final boolean manual)
  {
    if (updating) {
      return;
    }
    updating = true;
    AnalyticsHelper.onEvent(Utility.getCurrentContext(), "LibType", Utility.getLibType().name());
    clearLibCache(false);
    WebDataApi.requestString(AppSettings.buildLibUpgradeUrl(), new AsyncRequest()
    {
      @Override
      public final void RequestComplete(Object request, Object result)
      {
        handleLibConfig((String)result, manual);
      }

      @Override
      public final void RequestError(Object request, int errorCode, String message)
      {
        handleLibConfig(null, manual);
      }
    }, Integer.valueOf(0));
  }

  /**
   * Runs on a background thread and handles only the first entry that is not completed. It either
   * downloads it or reports it straight to downloadCallback, whose result starts the next call.
   * When all entries are completed it does nothing. libList must already be built by
   * handleLibConfig.
   */
  static void startNextDownload()
  {
    Utility.runInBackgroundAsync(new Runnable()
    {
      @Override
      public final void run()
      {
        int i = 0;
        while (i < LibUpdater.libList.size())
        {
          LibData data = LibUpdater.libList.get(i);
          if (data.isCompleted)
          {
            i++;
            continue;
          }
          if (data.needUpgrade()) {
            downloadLib(data, LibUpdater.downloadCallback);
          } else {
            LibUpdater.downloadCallback.onResult(data);
          }
          break;
        }
      }
    });
  }

  /**
   * Clears the loaded flag so loadLib loads the library again; an unknown name just goes on to
   * loadLib.
   */
  public static void reloadLib(String libName)
  {
    if ("ffmpeg".equals(libName)) {
      ffmpegLoaded = false;
    } else if ("anchor3jni".equals(libName)) {
      anchor3jniLoaded = false;
    } else if ("cocos2d".equals(libName)) {
      cocos2dLoaded = false;
    }
    loadLib(libName);
  }

  /**
   * Names other than the three known ones have no loaded flag and are loaded on every call.
   */
  public static void loadLib(String libName)
  {
    if ("ffmpeg".equals(libName))
    {
      if (ffmpegLoaded) {
        return;
      }
    }
    else if ("anchor3jni".equals(libName))
    {
      if (anchor3jniLoaded) {
        return;
      }
    }
    else if (("cocos2d".equals(libName)) && (cocos2dLoaded)) {
      return;
    }
    Utility.LogD("Debug", "loadLib " + libName);
    String backupPath = Utility.combinePath(AppSettings.getLibsDir(), getLibFileName(libName) + ".bak");
    String libPath = Utility.combinePath(AppSettings.getLibsDir(), getLibFileName(libName));
    // A staged download is renamed over the live file first, so the version check below already
    // sees the new file.
    if (Utility.isFileExists(backupPath)) {
      Utility.RenameFile(backupPath, libPath);
    }
    // a downloaded library is used only if it is not older than the bundled one
    if ((Utility.isFileExists(libPath)) && ((!AppSettings.hasDefaultLibs()) || (AppSettings.getConfigInt(getVersionKey(libName), 0) >= getDefaultLibVersion())))
    {
      System.load(libPath);
    }
    else
    {
      // Without bundled libraries this falls back to loadLibrary with the "_v7neon" suffix and
      // sets manualUpdate, so later checks ask the user before downloading.
      if (!AppSettings.hasDefaultLibs()) {
        manualUpdate = true;
      }
      String libSuffix = Utility.getLibSuffix();
      if (!AppSettings.hasDefaultLibs()) {
        libSuffix = "_v7neon";
      }
      // cocos2d is loaded as "cocos2dcpp" plus the suffix; other names use their own name plus the
      // suffix.
      System.loadLibrary("cocos2d".equals(libName) ? "cocos2dcpp" + libSuffix : libName + libSuffix);
    }
    if ("ffmpeg".equals(libName)) {
      ffmpegLoaded = true;
    } else if ("anchor3jni".equals(libName)) {
      anchor3jniLoaded = true;
    } else if ("cocos2d".equals(libName)) {
      cocos2dLoaded = true;
    }
  }

  /**
   * Builds "lib" + name + getLibSuffix() + ".so". The staged copy adds ".bak", which is the
   * ".so.bak" ending that clearLibCache(false) keeps.
   */
  private static String getLibFileName(String libName)
  {
    return "lib" + libName + Utility.getLibSuffix() + ".so";
  }

  /**
   * Config key for a library's stored version, for example "ffmpeg_version".
   */
  public static String getVersionKey(String libName)
  {
    return libName + "_version";
  }

  public static boolean isManualUpdate()
  {
    return manualUpdate;
  }

  /**
   * Returns true when checks are disabled or the player is stuck releasing. It returns false
   * before any config is received and while downloads are still running. After all entries are
   * completed it returns true in manual mode or while any entry still needs an upgrade.
   */
  public static boolean hasPendingUpgrade()
  {
    if ((upgradeCheckDisabled) || (DirectPlayer.isStuckReleasing())) {
      return true;
    }
    if (libList == null) {
      return false;
    }
    if (allLibsCompleted())
    {
      if (manualUpdate) {
        return true;
      }
      for (int i = 0; i < libList.size(); i++)
      {
        if (libList.get(i).needUpgrade()) {
          return true;
        }
      }
    }
    return false;
  }

  public static void disableUpgradeCheck()
  {
    upgradeCheckDisabled = true;
  }

  /**
   * Returns false until a config has built libList, and true only when every entry is marked
   * completed, whether it succeeded or failed.
   */
  public static boolean allLibsCompleted()
  {
    if (libList == null) {
      return false;
    }
    for (int i = 0; i < libList.size(); i++)
    {
      if (!libList.get(i).isCompleted) {
        return false;
      }
    }
    return true;
  }

  public static void checkLibsManually()
  {
    fetchLibConfig(true);
  }

  /**
   * With all set, everything in the libs directory is deleted. Otherwise only .so and .so.bak
   * files are kept. A missing directory gives a null listing, and nothing is deleted.
   */
  private static void clearLibCache(boolean all)
  {
    File[] files = new File(AppSettings.getLibsDir()).listFiles();
    ArrayList<File> toDelete = new ArrayList<>();
    if (files != null)
    {
      for (File file : files)
      {
        if ((all) || ((!file.getName().endsWith(".so")) && (!file.getName().endsWith(".so.bak")))) {
          toDelete.add(file);
        }
      }
    }
    for (File file : toDelete) {
      Utility.deleteFile(file);
    }
  }

  // version of the libraries bundled with each app version code
  public static int getDefaultLibVersion()
  {
    // Returns 0 when no libraries are bundled or the version code is not listed. With a result of
    // 0, loadLib's stored >= default check always passes.
    if (AppSettings.hasDefaultLibs())
    {
      int versionCode = Utility.getVersionCode();
      // These two app types use their own table, which lists only version code 1.
      if ((Utility.getAppType() != AppType.JalroNorBaby) && (Utility.getAppType() != AppType.JalroNorBabyHD))
      {
        switch (versionCode)
        {
          case 31:
            return 201411210;
          case 32:
            return 201411280;
          case 33:
            return 201412050;
          case 34:
            return 201412120;
          case 35:
            return 201412190;
          case 36:
            return 201412230;
          case 37:
            return 201412260;
          case 38:
            return 201412310;
          case 39:
            return 201501090;
          case 40:
            return 201501120;
          case 41:
            return 201501140;
          case 42:
            return 201501230;
          case 43:
            return 201501300;
          case 44:
            return 201502060;
          case 45:
          case 46:
            return 201502130;
          case 47:
            return 201503060;
          case 48:
            return 201503130;
          case 49:
            return 201503200;
          case 50:
            return 201503230;
          case 51:
            return 201504010;
          case 52:
          case 53:
            return 201504100;
          case 54:
            return 201504170;
          case 55:
            return 201504240;
          case 56:
            return 201504300;
          case 57:
            return 201505080;
          case 58:
            return 201505150;
          case 59:
            return 201505220;
          case 60:
          case 61:
            return 201505290;
          case 62:
            return 201506050;
          case 63:
            return 201506120;
          case 64:
          case 65:
            return 201506190;
          case 66:
            return 201506260;
          case 67:
            return 201507100;
          case 68:
            return 201507170;
          case 69:
            return 201507240;
          case 70:
            return 201507310;
          case 71:
            return 201508070;
          case 72:
            return 201508140;
          case 73:
            return 201508210;
          case 74:
            return 201508280;
          case 75:
            return 201509020;
          case 76:
            return 201509110;
          case 77:
          case 78:
            return 201509180;
          case 79:
          case 80:
            return 201509250;
          case 81:
            return 201510160;
          case 82:
          case 83:
            return 201510230;
          case 84:
            return 201510300;
          case 85:
          case 86:
          case 87:
          case 88:
          case 89:
          case 90:
            return 201511130;
          case 91:
            return 201601050;
          case 92:
          case 93:
          case 94:
          case 95:
          case 96:
            return 201601150;
          case 97:
          case 98:
          case 99:
            return 201603040;
          case 100:
          case 101:
            return 201604080;
          case 102:
            return 201604150;
          case 103:
            return 201604220;
          case 104:
            return 201604290;
          case 105:
            return 201605060;
          case 106:
            return 201605270;
          case 107:
            return 201606080;
          case 108:
            return 201606160;
          case 109:
            return 201606240;
          case 110:
            return 201607150;
          case 111:
            return 201607220;
          case 112:
            return 201608020;
          case 113:
          case 114:
            return 201608050;
          case 115:
            return 201608120;
          case 116:
          case 117:
            return 201608190;
          case 118:
            return 201608260;
          case 119:
            return 201609020;
          case 120:
            return 201609140;
          case 121:
          case 122:
            return 201609230;
          case 123:
          case 124:
          case 125:
          case 126:
          case 127:
          case 128:
          case 129:
          case 130:
          case 131:
          case 132:
          case 133:
          case 134:
          case 135:
          case 136:
            return 201610280;
          default:
            break;
        }
      }
      else
      {
        switch (versionCode)
        {
          case 1:
            return 201501230;
          default:
            break;
        }
      }
    }
    return 0;
  }

  /**
   * Libv7aneon builds report the bundled version. Other builds report the stored version, or 0
   * when none is stored.
   */
  public static int getLibVersion(String libName)
  {
    return Utility.getLibType() == LibType.Libv7aneon ? getDefaultLibVersion() : AppSettings.getConfigInt(getVersionKey(libName), 0);
  }

  /**
   * Receives a library's data after each download attempt, or directly when it needs no upgrade.
   */
  interface LibCallback
  {
    void onResult(LibData data);
  }
}
