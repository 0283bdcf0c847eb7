/*
 * Base for a resource file kept in the manager's work directory under its info name. load chooses
 * between the local copy and a fresh download, then calls the subclass's onLoad hook. The manager
 * is held weakly, so a resource does not keep it alive.
 */
package com.belnovio.android.resource;

import com.belnovio.android.util.Utility;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ResourceBase {

	protected File mResourceFile;
	protected LocalResourceInfo mLocalInfo;
	protected IResourceInfo mInfo;
	protected boolean mLoaded = false;
	private WeakReference<ResourceManager> mWeakManager;
	
	/**
	 * Throws if the work directory is missing or is a file, or if the info has no name, because
	 * the file path is built from both.
	 */
	public ResourceBase(ResourceManager manager, IResourceInfo info){
		
		if (info == null || manager == null){
			throw new NullPointerException("info or manager null");
		}
		if (!manager.getWorkDir().exists() || manager.getWorkDir().isFile()){
			throw new IllegalArgumentException("invalid work dir input");
		}
		if (Utility.stringIsEmpty(info.getName())){
			throw new IllegalArgumentException("invalid info name");
		}
		mInfo = info;
		mResourceFile = new File(manager.getWorkDir(), info.getName());
		mLocalInfo = new LocalResourceInfo(mResourceFile);
		mWeakManager = new WeakReference<ResourceManager>(manager);
	}

	public ResourceManager getManager(){
		return mWeakManager.get();
	}

	public IResourceInfo getInfo() {
		return mInfo;
	}
	
	public void setInfo(IResourceInfo newInfo){
		mInfo = newInfo;
	}
	public File getResourceFile() {
		return mResourceFile;
	}
	
	public LocalResourceInfo getLocalInfo() {
		return mLocalInfo;
	}
	
	public synchronized boolean load(){
		if (!mLoaded){
			// use the local copy if it is at least as new, otherwise download it again
			if (getResourceFile().exists() && mLocalInfo.tryLoad() && mLocalInfo.getVersion() >= getInfo().getVersion()){
				mLoaded = onLoad();
			}else {
				ResourceManager manager = getManager();
				// If the manager has been collected, nothing is downloaded and load returns false;
				// the JSON is saved only after a successful download, so a failed download leaves
				// the earlier record as it was.
				if (manager!= null && manager.getDownloader().downloadSync(getResourceFile(), getInfo()) == ResourceDownloader.kDownloadSuccess){
					mLocalInfo.setInfo(getInfo());
					mLocalInfo.save();
					mLoaded = onLoad();
				}
			}
		}
		return mLoaded;
	}

	public boolean reload(){
		mLoaded = false;
		return load();
	}
	
	public boolean isLoaded(){
		return mLoaded;
	}

	public abstract boolean onLoad();
	
	public abstract boolean unLoad();
}
