/*
 * Holds the current Lua script package and picks it from two locations. One is a downloaded file
 * in the app data folder. The other is the package bundled in the app assets, which is extracted
 * into a "plugin" folder under the app's files directory. The constructor first refreshes that
 * extracted copy, then loads a package, preferring the downloaded file. sync downloads a newer
 * package when the requested version exceeds the loaded one, then switches to it on success.
 */
package com.belnovio.android.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.LuaEngine;
import com.belnovio.android.util.LuaPackage;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class LuaPackageManager implements IPlugin
{
	public static final String kZipSuffix = ".pkg";
	public static final String kDefaultPkgName = "LuaVideoParser";

	public static final String kLogTag = LuaPackageManager.class.getSimpleName();

	private File _downloadPkgFile = null;
	private File _defaultPkgFile = null;
	private LuaPackage mCurPkg = null;
	private boolean _isSyncing = false;

	private final Context _context;

	public LuaPackageManager(Context aContext)
	{
		this._context = aContext;
		
		// The downloaded package path, which setCurrentPackage tries first.
		String appDataPath = BaseSetting.getAppDataPath() + "/LuaVideoParser.pkg";
		_downloadPkgFile = new File(appDataPath);

		String defaultPkgFileFolder = _context.getFilesDir().getPath() + "/plugin";
		String defaultPkgFilePath = defaultPkgFileFolder + "/LuaVideoParser.pkg";
		_defaultPkgFile = new File(defaultPkgFilePath);

		// This must run before init, so the extracted default file is current when load picks a
		// package.
		this.loadDefaultPkg();

		this.init();
		
		if(mCurPkg == null){
			Utility.LogE(kLogTag, "can not load lua parser plugin");
		}
	}

	public synchronized LuaPackage getCurrentPkg(){
		return this.mCurPkg;
	}

	private void loadDefaultPkg(){
		boolean isSucess = false;
		AssetManager assetMgr = this._context.getAssets();

		int assetSize = 0;
		InputStream assetInputStream = null;
		try{
			assetInputStream = assetMgr.open("LuaVideoParser.pkg");
			// The size reported by the asset stream; it sizes the copy buffer below.
			assetSize = assetInputStream.available();
		}catch(IOException ex){
			ex.printStackTrace();
		}

		if(assetInputStream != null){
			boolean isAPKContainSameFile = false;
			// The checksums of the extracted file and the asset decide whether the file must be
			// rewritten.
			if(assetInputStream != null && _defaultPkgFile.exists()){
				String oldFileMD5 = MD5Util.getFileMD5Checksum(_defaultPkgFile);
				String newFileMD5 = MD5Util.getAssetsMD5Checksum("LuaVideoParser.pkg", this._context);
				isAPKContainSameFile = oldFileMD5.equals(newFileMD5);
			}

			try
			{
				// if is not exist || different
				if ((assetInputStream != null && !_defaultPkgFile.exists()) || !isAPKContainSameFile)
				{
					String defaultPkgFileFolder = _defaultPkgFile.getParent();
					File targetFolder = new File(defaultPkgFileFolder);
					if(!targetFolder.exists()){
						targetFolder.mkdir();
					}
					// false means the file is overwritten, not appended to.
					FileOutputStream fout = new FileOutputStream(_defaultPkgFile, false);
					byte[] data = new byte[assetSize];
					int readLen = assetInputStream.read(data);
					fout.write(data, 0, readLen);
					assetInputStream.close();
					fout.close();
				}
				// Also set when no copy was needed because the checksums matched.
				isSucess = true;
			}
			catch(IOException ex)
			{
				Utility.LogE(kLogTag, ex.getMessage());
			}finally{
				if (assetInputStream != null) {
					// Close the asset input stream
					try {
						assetInputStream.close();
					} catch (IOException ignored) {
						ignored.printStackTrace();
					}
				}
			}
			// if load failed, delete _defaultPkgFile
			if(!isSucess && _defaultPkgFile.exists())
			{
				// Removes a partly written file, so tryGetPkgFile will not later try to open it.
				_defaultPkgFile.delete();
			}
		}
	}

	/**
	 * The downloaded package wins. The default file is used only when the download is missing, is
	 * a directory, or fails to open as a package.
	 */
	private synchronized boolean setCurrentPackage(){
		try{
			mCurPkg = tryGetPkgFile(_downloadPkgFile);//mCurPkg被set为download文件
			if (mCurPkg == null){
				mCurPkg = tryGetPkgFile(_defaultPkgFile);//或mCurPkg被set为defaultPkg文件
			}
		}catch(Throwable e){
			e.printStackTrace();
		}

		return mCurPkg != null;
	}

	/**
	 * 获取当前正在使用的Lua脚本包的版本号
	 */
	public synchronized int getCurrentVersion(){
		// Returns 0 when nothing is loaded, so any positive version passed to sync triggers a
		// download.
		return mCurPkg != null ? mCurPkg.getInfo().getVersion() : 0;
	}

	public synchronized boolean doMain(LuaEngine luaEngine){
		return mCurPkg == null ? false : mCurPkg.doMain(luaEngine);
	}

	@Override
	public boolean load(){
		return this.setCurrentPackage();
	}

	@Override
	public void unLoad(){
		this.mCurPkg	= null;
	}

	@Override
	public void init(){
		this.load();
	}

	@Override
	public void destroy(){
		this.unLoad();
	}

	@Override
	public void reload(){
		this.unLoad();
		this.load();
	}

	@Override
	public boolean sync(long luaVer, String url){
		boolean isSucess = false;
		
		// A call made while another sync is running returns false at once.
		if(_isSyncing)
			return isSucess;

		_isSyncing	= true;
		
		// For example, with loaded version 3, luaVer 4 downloads, while luaVer 3 returns true
		// without touching the network.
		boolean needNewDownload = this.getCurrentVersion() < luaVer;
		if(needNewDownload){
			isSucess = true;
			if (_downloadPkgFile.exists()){
				// The old download is deleted first. If deletion fails, it is logged, and the
				// result is then replaced by the download outcome when a URL is given.
				isSucess = _downloadPkgFile.delete();
				if (!isSucess){
					Utility.LogE(kLogTag, "can not delete download plugin file for downloading new one.");
				}
			}
			// Without a URL, no download happens, and the result is the outcome of deleting the
			// old file.
			if(url != null && url.length() > 0){
				LibUrlResInfo info = new LibUrlResInfo(url);
				
				int ret = PluginFactory.single().getResManager().getDownloader()
						.downloadSync(_downloadPkgFile, info);

				isSucess = ret == 0;
				// update to use new one
				if(isSucess){
					// Reselects the package, which now prefers the freshly downloaded file.
					setCurrentPackage();
				}else{
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", kDefaultPkgName);
				}
			}
		}else{
			isSucess = true;
		}

		_isSyncing  = false;
		
		return isSucess;
	}

	/**
	 * Returns null for a missing file, a directory, or one that fails to open. Zip and I/O errors
	 * are printed, not thrown.
	 */
	private static final LuaPackage tryGetPkgFile(File aTarget){
		LuaPackage pkg = null;
		if(aTarget != null && aTarget.exists() && !aTarget.isDirectory()){
			try{

				pkg = new LuaPackage(aTarget);

			} catch (ZipException e){
				e.printStackTrace();

			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return pkg;
	}

	@Override
	public boolean isLoaded(){
		return mCurPkg != null;
	}
}
