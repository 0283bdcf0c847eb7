/*
 * Parses the upgrade-check response for the plugin into a PluginUpgradeInfo. The base class hands
 * the response stream to analysisContent. That method reads the whole stream as UTF-8 text and
 * maps fixed JSON keys onto the info fields. createUri always returns null.
 */
package com.ixraren.epg.plugin;

import com.ixraren.epg.HttpFactoryBase;
import com.ixraren.epg.plugin.mode.PluginUpgradeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class PluginUpgradeFactory extends HttpFactoryBase<PluginUpgradeInfo> {

	private String url;

	@Override
	protected String createUri(List<String> params) {
		return null;
	}

	@Override
	protected PluginUpgradeInfo analysisContent(InputStream is)
			throws IOException {
		String result = inputStream2String(is);
		PluginUpgradeInfo upgradeInfo = null;
		// Exceptions are only printed here. Malformed JSON gives null. A missing or mistyped key
		// gives a partly filled object, because parsing stops at the first failing key.
		try {
			JSONObject jsonResult = new JSONObject(result);
			upgradeInfo = new PluginUpgradeInfo();
			upgradeInfo.upgradeIntroduction = jsonResult.getString("update_log");
            upgradeInfo.upgradeVersion = jsonResult.getString("version_name");
            upgradeInfo.apkFileUrl = jsonResult.getString("update_url");
            upgradeInfo.apkFileMd5 = jsonResult.getString("md5");
            upgradeInfo.upgradeMode = jsonResult.getInt("mode");
            upgradeInfo.apkFileSize = jsonResult.getLong("size");
            upgradeInfo.isUpgrade = jsonResult.getBoolean("isupdate");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return upgradeInfo;
	}

	/**
	 * Reads byte by byte into a buffer and decodes only at the end, so a multi-byte UTF-8
	 * character is never split. An empty stream yields an empty string.
	 */
	private String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = -1;
		while ((i = in.read()) != -1) {
			out.write(i);
		}

		return out.toString("UTF-8");
	}
}
