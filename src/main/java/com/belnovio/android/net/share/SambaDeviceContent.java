/*
 * Models one node of an SMB browse tree as a DeviceContent. A node can be a workgroup, server,
 * share, directory, file or link. The constructor derives an smb base path from the parent path,
 * name and type, and that path is the node's identity for equality, shortcut lookup, play-history
 * keys and child listing. Children come from SambaManager as a JSON array of type/name entries,
 * using credentials looked up by base path, either on a background task or on the caller's thread;
 * both ways share one busy flag. Shortcuts and play histories store parentPath and type in their
 * extras so the two static creators can rebuild a node with the same base path.
 */
package com.belnovio.android.net.share;

import android.net.Uri;

import com.belnovio.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SambaDeviceContent extends DeviceContent {
	/**
	 * Type codes carried in each node; fetched children take theirs from the listing's "type"
	 * field.
	 */
	public static final int SMBC_WORKGROUP = 1;
	public static final int SMBC_SERVER = 2;
	public static final int SMBC_FILE_SHARE = 3;
	public static final int SMBC_PRINTER_SHARE = 4;
	public static final int SMBC_COMMS_SHARE = 5;
	public static final int SMBC_IPC_SHARE = 6;
	public static final int SMBC_DIR = 7;
	public static final int SMBC_FILE = 8;
	public static final int SMBC_LINK = 9;

	private int mType = 0;
	private String mTitle = null;
	private String mBasePath = null;
	private String mParentPath = null;
	/**
	 * Caches the resource URL built by getResource for file nodes; it stays null for other types.
	 */
	private String mResoure = null;

	public SambaDeviceContent(String parentPath, String name, int type) {
		this.mParentPath = parentPath;
		this.mType = type;
		this.mTitle = name;
		if (mType == SMBC_WORKGROUP || mType == SMBC_SERVER) {
			mBasePath = String.format("smb://%s", this.mTitle);
		} else {
			String trimmedParentPath = mParentPath;
			if (trimmedParentPath.endsWith("/")) {
				trimmedParentPath = trimmedParentPath
						.substring(0, trimmedParentPath.length() - 1);
			}
			String format = "%s/%s";
			mBasePath = String.format(format, trimmedParentPath, this.mTitle);
		}
		// Only SMBC_FILE entries are playable leaves (contentType 1); every other type is a
		// container.
		contentType = (this.mType == SMBC_FILE) ? 1 : 0;
	}

	@Override
	public DeviceContent clone() {
		// The base path is recomputed from the same inputs, the children list is shared by
		// reference rather than copied, and the cached resource is not carried over.
		SambaDeviceContent content = new SambaDeviceContent(mParentPath,
				mTitle, mType);
		content.children = this.children;
		return content;
	}

	@Override
	public NetShareShotcut createShortcut() {
		NetShareShotcut shotcut = new NetShareShotcut();
		// The shortcut's resource is the host part of the base path.
		shotcut.setResource(this.getServerName());
		shotcut.setTitle(mTitle);
		shotcut.setChildCount(this.children.size());
		// Type 3 marks Samba shortcuts; getShotcut skips every other type.
		shotcut.setShortCutType(3);
		try {
			// The "smb" extra is what getShotcut matches on, and "parentPath" and "type" are what
			// SC_CREATOR reads back.
			shotcut.getExtraInfo().put("smb", mBasePath);
			shotcut.getExtraInfo().put("parentPath", mParentPath);
			shotcut.getExtraInfo().put("type", mType);
			shotcut.getExtraInfo().put("class", this.getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shotcut;
	}

	@Override
	public NetShareShotcut getShotcut() {
		// Does a linear scan of every stored shortcut; a match needs both the same raw title and
		// the same "smb" path.
		for (NetShareShotcut shotcut : NetShareShotcutManager.getSingleton().getAllShotcut()) {
			if (shotcut.getShortCutType() != 3)
				continue;
			String title = shotcut.getTitle();
			// A shortcut without an "smb" extra keeps this empty path, so it can never match a
			// constructed base path.
			String path = "";
			try {
				path = shotcut.getExtraInfo().getString("smb");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (title.equals(mTitle) && path.equals(mBasePath))
				return shotcut;
		}
		return null;
	}

	@Override
	public String getContentTitle() {
		// The raw title is kept for paths and keys and is decoded only for display.
		return Utility.decode(mTitle);
	}

	@Override
	public String getResource() {
		// Only file nodes have a playable resource; containers get an empty string.
		if (contentType == 1) {
			if (mResoure == null) {
				String mediaWebRoot = UpnpManager.getInstance().getLocalMediaServer()
						.getMediaWebRoot();
				// Wraps the URI-encoded smb path into a URL under the local media server's web
				// root. It is built once, so a later change of the web root is not reflected.
				mResoure = SambaNativeHelper.sambaWrapfile(
						Utility.encodeURI(this.mBasePath),
						mediaWebRoot);
			}
			return mResoure;

		}
		return "";
	}

	@Override
	public boolean isEqualTo(DeviceContent content) {
		boolean isEqual = false;
		if (content instanceof SambaDeviceContent) {
			String basePath = ((SambaDeviceContent) content).getBasePath();
			isEqual = mBasePath.equalsIgnoreCase(basePath);
		}
		return isEqual;
	}

	/**
	 * Set while a listing runs and cleared afterwards, so a second fetch call during a listing
	 * returns early.
	 */
	private boolean _isFetchingChild = false;

	@Override
	public void fetchChild() {
		// Files have no children, so no background task is scheduled for them.
		if (mType == SMBC_FILE)
			return;
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				// Checked inside the task, so a call made once children already exist still
				// schedules a task that returns at once.
				if (_isFetchingChild || hasChild())
					return;
				_isFetchingChild = true;
				SambaAuthorize auth = SambaAuthorizeManager.getInstance()
						.findSambaAuthorize(mBasePath, false);
				// A result that is null or not a JSON array adds nothing, and the busy flag is
				// still cleared.
				Object json = Utility.parseJSONObject(SambaManager
						.fetchChildren(mBasePath, auth));
				if (json != null && json instanceof JSONArray) {
					JSONArray array = (JSONArray) json;
					for (int i = 0; i < array.length(); i++) {
						try {
							Object item = array.get(i);
							if (item instanceof JSONObject) {
								// Each entry must carry "type" and "name". An entry with a missing
								// key or bad value is skipped silently, while the rest are still
								// added.
								JSONObject jsonObject = (JSONObject) item;
								int type = Utility.parseInt(jsonObject
										.getString("type"));
								String title = jsonObject.getString("name");
								SambaDeviceContent child = new SambaDeviceContent(
										mBasePath, title, type);
								addChild(child);
							}
						} catch (Exception e) {

						}
					}
				}
				_isFetchingChild = false;
			}
		});
	}

	@Override
	public void fetchChildSync() {
		if (mType == SMBC_FILE)
			return;
		if (_isFetchingChild || hasChild())
			return;
		_isFetchingChild = true;
		SambaAuthorize auth = SambaAuthorizeManager.getInstance()
				.findSambaAuthorize(mBasePath, false);
		Object json = Utility.parseJSONObject(SambaManager.fetchChildren(
				mBasePath, auth));
		if (json != null && json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++) {
				try {
					Object item = array.get(i);
					if (item instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) item;
						int type = Utility.parseInt(jsonObject.getString("type"));
						String title = jsonObject.getString("name");
						SambaDeviceContent child = new SambaDeviceContent(
								mBasePath, title, type);
						addChild(child);
					}
				} catch (Exception e) {

				}
			}
		}
		_isFetchingChild = false;
	}

	public String getBasePath() {
		return mBasePath;
	}

	public String getServerName() {
		// Takes the host part of the smb path, so for a workgroup node this is the workgroup name.
		Uri uri = Uri.parse(mBasePath);
		return uri.getHost();
	}

	public boolean isAuthorized() {
		// Workgroups never need credentials, and children that are already listed prove access.
		// Otherwise a directory open is tried with the stored credentials.
		if (mType == SambaDeviceContent.SMBC_WORKGROUP) {
			return true;
		}
		if (hasChild())
			return true;
		SambaAuthorize auth = SambaAuthorizeManager.getInstance()
				.findSambaAuthorize(mBasePath, false);
		return SambaManager.isAuthValid(mBasePath, auth);
	}
	
	@Override
	public NetSharePlayHistory creatPlayHistory()
	{
		NetSharePlayHistory playHistory = new NetSharePlayHistory();
		playHistory.setResource(mBasePath);
		playHistory.setTitle(mTitle);
		playHistory.setContentKey(getPlayHistoryContentKey());
		// Play history type 1 matches the "-1" suffix of the content key.
		playHistory.setPlayHistoryType(1);
		try {
			// These are the same extras as a shortcut's; PLAYHISTORY_CREATOR reads "parentPath"
			// and "type" from them.
			playHistory.getExtraInfo().put("smb", mBasePath);
			playHistory.getExtraInfo().put("parentPath", mParentPath);
			playHistory.getExtraInfo().put("type", mType);
			playHistory.getExtraInfo().put("class", this.getClass().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playHistory;
	}
	
	@Override
	public NetSharePlayHistory getPlayHistory() {
		return NetSharePlayHistoryManager.getInstance().getHistory(getPlayHistoryContentKey());
	}
	
	@Override
	public String getPlayHistoryContentKey()
	{
		StringBuilder sb = new StringBuilder();
		// The key has the form "title-path-1", so the same name at a different path gets its own
		// history.
		sb.append(mTitle).append("-").append(mBasePath).append("-1");
		return sb.toString();
	}
	
	private static final long serialVersionUID = -5852084465344365987L;
	public static final NetShareShotcut.ShotCutCreator<SambaDeviceContent> SC_CREATOR = new NetShareShotcut.ShotCutCreator<SambaDeviceContent>() {
		// Rebuilds an entry from the title plus the "parentPath" and "type" extras. Returns null
		// if either extra is missing.
		@Override
		public SambaDeviceContent createFromShotcut(NetShareShotcut shotcut) {
			try {
				String title = shotcut.getTitle();
				String parentPath = shotcut.getExtraInfo().getString(
						"parentPath");
				int type = shotcut.getExtraInfo().getInt("type");
				SambaDeviceContent content = new SambaDeviceContent(
						parentPath, title, type);
				return content;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	};
	public static final NetSharePlayHistory.PlayHistoryCreator<SambaDeviceContent> PLAYHISTORY_CREATOR= new NetSharePlayHistory.PlayHistoryCreator<SambaDeviceContent>() {

		@Override
		public SambaDeviceContent createFromPlayHistory(
				NetSharePlayHistory history) {
			SambaDeviceContent content = null;
			// A null history yields null. Any exception, such as a missing extra, also yields
			// null, whereas SC_CREATOR catches only JSONException.
			if (null != history)
				try {
					String title = history.getTitle();
					String parentPath = history.getExtraInfo().getString("parentPath");
					int type = history.getExtraInfo().getInt("type");
					content = new SambaDeviceContent(parentPath, title, type);
				} catch (Exception e) {
				}
			return content;
		}
	};
}
