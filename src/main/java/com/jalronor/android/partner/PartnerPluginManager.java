/*
 * Loads a plugin jar through a class loader, creates its delegate, and creates and caches partner
 * objects by class name for the partner wrappers. It uses two jar locations. One is under the app
 * data path. The other is a default copy under the files directory, which is rewritten from the
 * bundled asset whenever their MD5 checksums differ. createPartner loads lazily and retries in
 * stages: first as is, then after deleting the app data jar, then after reinstalling the default
 * jar. It reports each outcome to analytics. The delegate, the class loader and both caches are
 * shared state, and resetPlugin clears them together.
 */
package com.jalronor.android.partner;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.IPartnerDelegate;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.plugin.PluginHelper;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class PartnerPluginManager {
	/**
	 * Base name shared by both jar paths and the bundled asset, each with a .jar suffix.
	 */
	private static String pluginName = "partnersdk";
	private static String delegateClassName = "com.belnovio.android.partnersdk.PartnerPluginDelegate";
	/**
	 * Created eagerly, so the constructor, including the default jar install, runs when the class
	 * is first used.
	 */
	private static PartnerPluginManager instance = new PartnerPluginManager();
	
	private int loadCount = 0;
	private Context context = null;
	private IPartnerDelegate delegate = null;
	private ClassLoader classLoader = null;
	/**
	 * Resolved once per class loader. resetPlugin clears it so the next load resolves it again.
	 */
	private Class<IPartnerDelegate> delegateClass = null;
	private File defaultPluginFile = null;
	private File appDataPluginFile = null;
	
	/**
	 * Keyed by the requested class name. Only non-null classes and instances are ever stored.
	 */
	private Map<String, Object> pluginClassCache = null;
	private Map<String, Object> pluginInstanceCache = null;

	private PartnerPluginManager(){
		pluginClassCache = new HashMap<String, Object>();
		pluginInstanceCache = new HashMap<String, Object>();
		
		// Must be non-null, since getFilesDir is called on it below.
		context = Utility.getContext();
		String pluginpath = BaseSetting.getAppDataPath();
		// Example: an app data path "/x" gives "/x/partnersdk.jar".
		pluginpath = pluginpath + "/" + pluginName + ".jar";
		File parent = new File(pluginpath);
		if(parent!=null){
			appDataPluginFile = parent;
		}
		
		pluginpath = context.getFilesDir().getPath();
		pluginpath = pluginpath + "/plugin/";
		// Default jar path: the files directory followed by "/plugin/partnersdk.jar".
		pluginpath = pluginpath + pluginName + ".jar";
		parent= new File(pluginpath);
		if(parent!=null){
			defaultPluginFile = parent;
		}
		Utility.LogE("fxz","PartnerPluginManager-->"+((context==null)?"context is null":context instanceof Application));
		
		installDefaultPlugin(); // 必须执行installDefaultPlugin()，使用默认的jar包。
	}
	
	public static PartnerPluginManager getInstance(){
		return instance;
	}
	
	/**
	 * Returns the cached instance for the name if there is one. Otherwise it makes sure a delegate
	 * is loaded, then gets the class from the cache or the current class loader, creates it with
	 * no arguments, and caches both the class and the instance. The named class must implement
	 * IPartnerPlugin. The method returns null for a null or empty name or when any loading step
	 * fails.
	 */
	public Object createPartner(String playerClassName){
		Object player = null;
		if(playerClassName!=null){
			player = pluginInstanceCache.containsKey(playerClassName)?pluginInstanceCache.get(playerClassName):player;
			if(player == null){
				if(playerClassName!=null&&playerClassName.length()>0){					
					
					Utility.LogE("fxz","-------------creater partner------------");
					
					if(delegate == null){ //delegate不存在， 重新加载插件
						resetPlugin();
						Utility.LogE("fxz","--------------loadPartnerPlugin--------------");
						IPartnerDelegate _delegate = loadDelegate();
						if(_delegate == null){ // 加载插件失败，删除appData中的jar包后重新加载
							resetPlugin();
							Utility.deleteFile(appDataPluginFile);
							_delegate = loadDelegate();
						}
						if(_delegate == null){ // 加载失败，使用默认的jar包
							resetPlugin();
							Utility.deleteFile(defaultPluginFile);
							installDefaultPlugin();
							_delegate = loadDelegate();					
						}
						if(_delegate == null){
							AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", delegateClassName);
						}else if(_delegate.getVersion() >= BaseSetting.getConfigInt("plugin_version_dataplugin", 0)){
							AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", delegateClassName);
						}else{
							AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", delegateClassName);
						}
					}
					
					
						// Also runs when a delegate already existed. A partner class is loaded
						// only when both a delegate and a class loader are present.
						if(delegate!=null && classLoader!=null){
							
							Class<?> clazz = null;
							if(pluginClassCache.containsKey(playerClassName)){
								clazz = (Class<?>)pluginClassCache.get(playerClassName);					
							}else{
								clazz = PluginHelper.loadClass(classLoader, playerClassName);
							}
							
							if(clazz!=null){
								// Once cached, this same instance is returned to every caller that
								// asks for this class name.
								player = (IPartnerPlugin) PluginHelper.getInstance(clazz, null);
							}
							if(clazz!=null){
								pluginClassCache.put(playerClassName, clazz);
							}
							
							if(player!=null){
								pluginInstanceCache.put(playerClassName, player);
							}
							Utility.LogE("fxz","--->creaer partner is success:"+(player==null));
						}
				}
				
				
			}
		}

		return player;
	}	

	/**
	 * Builds the class loader once from both jar files and keeps it until resetPlugin clears it.
	 * It returns null when neither file is set or when the helper fails, and the helper failure is
	 * also sent to analytics.
	 */
	public ClassLoader getClassLoader(){
		if(defaultPluginFile == null && appDataPluginFile == null){
			classLoader = null;
		}else{
			Utility.LogE("fxz","getClassLoader-->"+defaultPluginFile.getAbsolutePath()+"    **:"+appDataPluginFile.getAbsolutePath());
			if(classLoader == null){
				classLoader = PluginHelper.getClassLoader(context, defaultPluginFile, appDataPluginFile);
				if(classLoader==null){
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", delegateClassName);
				}
			}
		}
		return classLoader;
	}
	
	/**
	 * Synchronized on the manager, the same lock installDefaultPlugin uses. It resolves the
	 * delegate class and rejects it unless it implements IPartnerDelegate. It then creates the
	 * delegate once and calls init on it. Each failure sends its own analytics event and returns
	 * null, which createPartner treats as a signal to reset and retry.
	 */
	private synchronized IPartnerDelegate loadDelegate(){
		ClassLoader classloader = getClassLoader();
		if(classloader == null) return null;
		
		if(delegateClass == null){
			delegateClass = PluginHelper.loadClass(classloader, delegateClassName);
			if(delegateClass == null ||
				IPartnerDelegate.class.isAssignableFrom(delegateClass) == false){
				Utility.LogD("PartnerPluginManager", "can't load " + delegateClassName);
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", delegateClassName);
				return null;
			}
		}

		// This lookup only logs the class's public methods and does not affect the returned
		// delegate.
		Class media = PluginHelper.loadClass(classloader, "com.zalnera.sdk.MediaSDK");
		if(media != null){
            Method[] methods = media.getMethods();
            if(methods == null || methods.length <= 0)
            	Log.e("error","---not method--");
            for(int i = 0; i < methods.length; i++)
            	Log.e("error","method:"+methods[i]);
		}
		// An existing delegate is returned unchanged, and init runs only on a newly created one.
		if(delegate == null){
			delegate = PluginHelper.getInstance(delegateClass, null);
			if(delegate != null){
				delegate.init();
			}else{
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", delegateClassName);
			}
			
		}
		Utility.LogE("fxz","interGetPlugin:"+(delegate==null));
		return delegate;
	}
	
	/**
	 * Copies the bundled jar to the default path unless the file already there has the same MD5 as
	 * the asset. Once the asset has opened, the finally block always runs analyzeDefaultPlugin,
	 * even when the copy is skipped or fails.
	 */
	private synchronized void installDefaultPlugin(){
		if(context == null) return;
		
		Utility.LogE("fxz","load default plugin");
		InputStream is = null;
		String assetName = pluginName + ".jar";
		AssetManager am = context.getAssets();
		int size= 0;
		try {
			is = am.open(assetName);
			// The size is used only for the copy buffer, which is at least 8192 bytes. For
			// example, 3000 gives a buffer of 8192 and 20000 gives 20000.
			size = is.available(); 
		}catch(IOException e) {
			e.printStackTrace();
		}
		if(is == null || defaultPluginFile == null){
			return;
		}
		
		boolean flag = false; // 默认pulginmd5不相等
		if(is != null && defaultPluginFile.exists()){
			String fileMd5 = MD5Util.getFileMD5Checksum(defaultPluginFile);
			String actMess = MD5Util.getAssetsMD5Checksum(assetName, context);
			if(fileMd5.equals(actMess)){
				flag = true;
			}
		}
		try{
			Utility.LogE("fxz","=============="+(is!=null)+"?"+defaultPluginFile.exists()+"?"+flag+" size:"+size);
			if((is == null || defaultPluginFile.exists()) && flag) return;
			String parent = defaultPluginFile.getParent();
			File plugindir = new File(parent);
			if(!plugindir.exists()) plugindir.mkdirs();
			FileOutputStream  fos = null;
			// Opens without append, so a file with a different checksum is overwritten in full.
			fos = new FileOutputStream(defaultPluginFile, false);
			byte[] byArray = new byte[Math.max(size, 8192)];
			int readSize;
			while ((readSize = is.read(byArray)) != -1)
				fos.write(byArray, 0, readSize);

			Utility.LogE("fxz","-------------loadDefautl plugin copy files----------------");
			if(is != null){
				is.close();
				is = null;
			}
			if(fos!=null){
				fos.close();
				fos = null;
			}
		}catch (IOException e) {
			if(is != null){
				try {
			is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			analyzeDefaultPlugin(context);
		}
	}
	
	/**
	 * Opens the default jar in a new DexClassLoader that uses the jar's directory for optimized
	 * output and the app class loader as parent. It logs a named class's public methods if that
	 * class loads. Any exception is printed and ignored.
	 */
	private void analyzeDefaultPlugin(Context context){
		try {
			Utility.LogE("fxz","-----------first time analyze--");
			if(defaultPluginFile == null || context == null){
				Utility.LogE("fxz","----defaultPlugin is null or context is null---------");
				return;
			}
			Utility.LogE("fxz","---------------------dynamic load dex---------------------");
			File pluginDir = defaultPluginFile.getParentFile();
			if(!pluginDir.exists()) Log.e("fxz","--defautl plugin parent file is not exists");
			DexClassLoader mcl = new DexClassLoader(defaultPluginFile.getAbsolutePath(),
					defaultPluginFile.getParent(),
			        context.getApplicationInfo().nativeLibraryDir,
					context.getClassLoader());
			Class<?> media= mcl.loadClass("com.zalnera.sdk.MediaSDK");
			
			if(media != null){
				
				
				Method[] methods = media.getMethods();
				if(methods == null || methods.length <= 0)
					Log.e("error","---not method--");
				for(int i = 0; i < methods.length; i++)
					Log.e("error","method:"+methods[i]);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears all loader state together. destory is called on the old delegate before it is
	 * dropped, and both caches are emptied so nothing from the previous loader is returned
	 * afterwards.
	 */
	private void resetPlugin(){
		loadCount = 0;
		delegateClass = null;
		classLoader = null;
		if(delegate!=null){
			delegate.destory();
			delegate = null;
		}
		pluginClassCache.clear();
		pluginInstanceCache.clear();
	}
}
