/*
 * Owns the work and temp directories, the shared downloader and a name-keyed registry of
 * resources. addResource(info) is the main entry point: it builds a resource for a new name
 * through createResByInfo, or refreshes the info of an existing one. Registry access is
 * synchronized on the manager.
 */
package com.belnovio.android.resource;

import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ResourceManager {

	private File mWorkDir;
	private File mTmpDir;
	private ResourceDownloader mDownloader;
	private Map<String,ResourceBase> mResList = new HashMap<String, ResourceBase>();
	
	public ResourceManager(File workDir, File TmpDir){
		mWorkDir = workDir;
		mTmpDir = TmpDir;
		mDownloader = new ResourceDownloader(mTmpDir);
	}
	
	public final File getWorkDir(){
		return mWorkDir;
	}
	
	public final File getTmpDir(){
		if (!mTmpDir.exists()){
			mTmpDir.mkdirs();
		}
		return mTmpDir;
	}
	
	public final ResourceDownloader getDownloader() {
		return mDownloader;
	}
	
	public final synchronized boolean hasResource(String name){
		assert(mResList != null);
		return mResList.containsKey(name);
	}
	
	public final synchronized ResourceBase getResourceByName(String name){
		assert(mResList != null);
		return mResList.containsKey(name) ? mResList.get(name) : null;
	}
	
	/**
	 * A duplicate name keeps the first resource and drops the new one.
	 */
	public final synchronized void addResource(String name, ResourceBase res){
		assert(mResList != null);
		if (!mResList.containsKey(name)){
			mResList.put(name, res);
		}
	}
	
	public final synchronized ResourceBase addResource(IResourceInfo info){
		String name = info.getName();
		if (info == null || Utility.stringIsEmpty(name)){
			throw new IllegalArgumentException("invalid resource info input");
		}
		assert(mResList != null);
		// Types other than Lib and Zip yield null, which is returned without being stored.
		if (!mResList.containsKey(name)){
			ResourceBase res = createResByInfo(info);
			if (res != null){
				mResList.put(name, res);
			}
			return res;
		}else{
			// An existing resource only receives the new info and is not reloaded, so a newer
			// version is picked up on its next load or reload.
			ResourceBase res = mResList.get(name);
			res.setInfo(info);
			return res;
		}
	}

	/**
	 * Neither synchronized nor registering; the constructors it calls throw when the work
	 * directory is missing or the name is empty.
	 */
	public final ResourceBase createResByInfo(IResourceInfo info){
		if (info != null && !Utility.stringIsEmpty(info.getName())){
			if (info.getType() == ResourceType.Lib){
				return new LibResource(this, info);
			}else if (info.getType() == ResourceType.Zip){
				return new ZipResource(this, info);
			}
		}
		return null;
	}
}
