/*
 * Builds a FolderNode tree from an HTTP response. analysisContent reads the stream as UTF-8,
 * URL-decodes it and checks the JSON errorCode; on 0 it parses the "result" object into a new
 * root. parseJson fills one node and passes its "content" array to getChildrens, which parses each
 * element with parseJson again, so the recursion follows the JSON nesting.
 */
package com.ixraren.epg.play;

import android.text.TextUtils;
import android.util.Log;

import com.ixraren.epg.HttpFactoryBase;
import com.ixraren.epg.play.model.FolderNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayFactoryCloudFolderNode extends HttpFactoryBase<FolderNode> {

	/**
	 * Root from the latest response with errorCode 0. A nonzero errorCode leaves it as it was, so
	 * analysisContent then returns the earlier root, or null before any root has been built.
	 */
	private FolderNode mFolderNode = null;
	private String uri = null;

	@Override
	protected String createUri(List<String> param) {
		return null;
	}

	@Override
	protected FolderNode analysisContent(InputStream in) throws IOException {
		String temp = inputStream2String(in);
		// The one-argument decode also turns each '+' into a space, even inside JSON string
		// values, e.g. "a+b%2Bc" becomes "a b+c".
		String decode = URLDecoder.decode(temp);

		JSONObject obj;
		try {
			obj = new JSONObject(decode);
			int errorCode = obj.getInt("errorCode");
			if (errorCode == 0)
			{
				// The root is assigned before parsing, so a JSONException partway through returns
				// a node holding only the fields set so far.
				mFolderNode = new FolderNode();
				String json = obj.getString("result");
				parseJson(mFolderNode, json);
				Log.i("result", json);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mFolderNode;
	}


	/**
	 * Text that is not a JSON array, or a child missing a required key, throws. The catch sits
	 * outside the loop, so children added earlier stay and later ones are dropped.
	 */
	private void getChildrens(FolderNode mfolder, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(content);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					FolderNode childfolder = new FolderNode();
					parseJson(childfolder, jsonArray.get(i).toString());
					if (childfolder != null)
						mfolder.getChilds().add(childfolder);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys read with get* are required and throw JSONException when absent; opt* keys fall back to
	 * "", 0 or false. Empty text returns null without touching the passed node, and both callers
	 * ignore the return value.
	 */
	private FolderNode parseJson(FolderNode mfolder, String mjson) throws JSONException {
		if (TextUtils.isEmpty(mjson)) {
			mfolder = null;
		} else {
			JSONObject jObject = new JSONObject(mjson);
			mfolder.setId(jObject.getLong("id"));
			mfolder.setName(jObject.getString("name"));
			mfolder.setCreateTime(jObject.getString("createTime"));
			mfolder.setDir(jObject.getBoolean("isDir"));
			
			mfolder.setStar(jObject.getBoolean("isStar"));
			mfolder.setLocalPath(jObject.optString("localPath"));
			mfolder.setLocalSize(jObject.optLong("localSize"));
			mfolder.setPid(jObject.getLong("pid"));
			mfolder.setSize(jObject.getLong("size"));
			mfolder.setUpdateTime(jObject.getString("updateTime"));
			mfolder.setLocal_file_num(jObject.optInt("local_file_num"));
			mfolder.setLocalImagePath(jObject.optString("localImagePath"));
			mfolder.setHasUploaded(jObject.optBoolean("hasUploaded"));
			mfolder.setFileType(jObject.optInt("fileType"));
			mfolder.setGuid(jObject.optString("guid"));
			mfolder.setPath(jObject.optString("path"));
			mfolder.setPlayStr(jObject.optString("playStr"));
			mfolder.setPlay_file_num(jObject.optString("play_file_num"));
			mfolder.setTotal_file_num(jObject.optInt("total_file_num"));
			// For file nodes only, channelID and status are also required.
			if (!mfolder.isDir()) {
				mfolder.setChannelID(jObject.getLong("channelID"));
				mfolder.setDefault_img(jObject.optString("default_img"));
				mfolder.setFeature_zalnera(jObject.optString("feature_zalnera"));
				mfolder.setFileId(jObject.optLong("fileId"));
				mfolder.setFinish(jObject.optInt("finish"));
				mfolder.setImgs(jObject.optString("imgs"));
				mfolder.setMachine_type(jObject.optString("machine_type"));
				mfolder.setMd5(jObject.optString("md5"));
				mfolder.setStatus(jObject.getInt("status"));

			}

			String content = jObject.optString("content");
			// Children attach to mfolder, so nested levels keep their place in the tree.
			getChildrens(mfolder, content);
			Log.d("ttttttt", "rrrrr=" + mfolder.toString());

		}
		return mfolder;
	}


	/**
	 * Decodes once after all bytes are in, so a multi-byte UTF-8 character is never split. The
	 * stream is read to its end but not closed here.
	 */
	private String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = -1;
		while ((i = in.read()) != -1) {
			out.write(i);
		}
		return out.toString("UTF-8");
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
