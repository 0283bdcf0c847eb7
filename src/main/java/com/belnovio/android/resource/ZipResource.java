/*
 * A resource backed by a zip archive, extracted into a folder under the manager's work directory
 * named after the resource minus its extension. Loading and unloading do nothing; extraction
 * happens only when unZip is called.
 */
package com.belnovio.android.resource;

import com.belnovio.android.util.Utility;

import java.io.File;

public class ZipResource extends ResourceBase {
	private File _targetFolder = null;
	public ZipResource(ResourceManager resourceManager, IResourceInfo resourceInfo) {
		super(resourceManager, resourceInfo);
		// The name must contain a dot: "skin.zip" gives folder "skin".
		String folderName = resourceInfo.getName()
				.substring(0, resourceInfo.getName().lastIndexOf('.'));
		_targetFolder = new File(Utility.combinePath(resourceManager.getWorkDir()
				.getAbsolutePath(), folderName));
		if (!_targetFolder.exists()) {
			_targetFolder.mkdirs();
		}
	}
	@Override
	public boolean onLoad() {
		return true;
	}
	public boolean unZip(){
		boolean bRet = false;
		if (getResourceFile().exists()){
			// Emptying the folder first keeps files from an earlier extraction from surviving
			// alongside the new ones.
			Utility.clearFolder(_targetFolder.getAbsolutePath());
			bRet = Utility.unZipFile(getResourceFile().getAbsolutePath(),_targetFolder.getAbsolutePath());
		}
		return bRet;
	}
	public File getTargetFolder(){
		return _targetFolder;
	}
	@Override
	public boolean unLoad() {
		return true;
	}

}
