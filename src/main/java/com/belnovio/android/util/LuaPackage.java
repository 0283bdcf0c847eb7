/*
 * Opens a zip package, reads its package.json descriptor into PackageInfo2, and later runs the Lua
 * script the descriptor names as main on a given LuaEngine. Construction fails with
 * IllegalArgumentException unless the file exists and its descriptor has name, version and main;
 * the zip is reopened for each doMain call and closed before returning.
 */
package com.belnovio.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaPackage {
	
	public static final String kPackageInfoName = "package.json";
	public static final String kLogTag = LuaPackage.class.getSimpleName();
	
	private File			mFile = null;
	private PackageInfo2	mInfo = null;

	public static final class PackageInfo2 {
		private String	name;
		private int 	version;
		private String	mainScript;
		
		public final String getName() {
			return name;
		}
		
		public final int getVersion() {
			return version;
		}
		
		public final String getMainScript() {
			return mainScript;
		}
		
		/**
		 * Joins the UTF-8 lines without separators, then requires all three keys; values are read
		 * with opt accessors, so a non-numeric version becomes 0. Returns null on a read or JSON
		 * error or a missing key.
		 */
		public static PackageInfo2 parse(InputStream infoInputStream) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(infoInputStream,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return null;
			}
			String          jsonContent = null;
			StringBuilder   builder = new StringBuilder();
			try {
				while ((jsonContent = reader.readLine()) != null) {
					builder.append(jsonContent);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			PackageInfo2 ret = null;
			try {
				JSONObject infoJson = new JSONObject(builder.toString());
				if (infoJson.has("name") && infoJson.has("version") && infoJson.has("main")) {
					ret = new PackageInfo2();
					ret.name = infoJson.optString("name");
					ret.version = infoJson.optInt("version");
					ret.mainScript = infoJson.optString("main");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
			
			return ret;
		}
	}
	
	public LuaPackage(File pkgFile) throws ZipException, IOException {
		initial(pkgFile);
	}
	
	public LuaPackage(String fullFilePath) throws ZipException, IOException {
		if(Utility.stringIsEmpty(fullFilePath)) 
			throw new IllegalArgumentException("input file is null");
		
		initial(new File(fullFilePath));
	}
	
	private void initial(File pkgFile) throws ZipException, IOException {
		if(pkgFile == null) 
			throw new IllegalArgumentException("input null");
		
		if(!pkgFile.exists() || !pkgFile.isFile())
			throw new IllegalArgumentException("file not exists");
		
		mFile = pkgFile;
		
		ZipFile    pkg = null;
		try {
			pkg = new ZipFile(mFile);
			// parse consumes the entry stream fully here, before the finally block closes the zip.
			mInfo = PackageInfo2.parse(pkg.getInputStream(pkg.getEntry(kPackageInfoName)));
		} finally {
			if(pkg != null) {
				try {
					pkg.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Checked after closing the zip so the file is released even when the descriptor is
		// missing or invalid.
		if(mInfo == null) {
			throw new IllegalArgumentException("can not find or parse package info");
		}
	}
	
	public String getFullPath() {
		return mFile.getAbsolutePath();
	}
	
	public PackageInfo2 getInfo() {
		return mInfo;
	}
	
	/**
	 * Runs the main entry under the chunk name "main" and returns true only when it executed
	 * successfully; a missing entry, a zip error or a script error gives false, and script errors
	 * are logged with the engine output. The zip stays open until execution ends because the
	 * engine reads straight from its stream.
	 */
	public boolean doMain(LuaEngine engine) {
		if(engine == null)
			throw new IllegalArgumentException("input engine null");
		
		ZipFile    pkg = null;
		try {
			pkg = new ZipFile(mFile);
			
			ZipEntry script = pkg.getEntry(mInfo.getMainScript());
			if(script == null)
				return false;
			
			LuaEngine.ExecResult ret = engine.execInputStream(pkg.getInputStream(script), "main");
			if(!ret.isSuccess()) {
				Utility.LogE(kLogTag, ret.output);
			}
			
			return ret.isSuccess();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(pkg != null) {
				try {
					pkg.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
}
