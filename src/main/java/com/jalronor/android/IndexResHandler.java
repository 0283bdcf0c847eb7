/*
 * Prunes a resource set under baseDir. It reads config.json and drops panels that ResponseChecker
 * rejects, along with the matching children in the tab widget file. For each remaining panel it
 * then drops invalid, replaced and layout-duplicated tiles, both from the panel's tile_defs and
 * from its panel file. Widget and panel files are saved as they are processed, and config.json is
 * rewritten at the end. images.json is then cut down to posters still referenced by kept tiles,
 * which the two private helpers collect.
 */
package com.jalronor.android;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ResponseChecker;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IndexResHandler {
	/**
	 * Returns true only when the whole pass completes. A missing config, tab file or panel list
	 * returns false before anything is written. Any Throwable later also returns false, possibly
	 * after some files were already saved.
	 */
	public static boolean handleIndexRes(String baseDir) {
		boolean result = false;
		try
		{
			long startTime = System.currentTimeMillis();
			boolean modifyStartindex = false;
			String configFilePath = Utility.combinePath(baseDir, "config.json");
			String configString = Utility.readFile(configFilePath);
			JSONObject configObj = JsonUtil.getJsonObject(configString);
			if (configObj == null)
				return false;
			JSONObject tabObj = JsonUtil.getJsonObject(configObj, "tab");
			String tabFile = JsonUtil.getJsonString(tabObj, "file");
			if (Utility.stringIsEmpty(tabFile))
				return false;
			// startindex selects the initial tab. It must move down by the number of removed
			// panels that sat before it, so it keeps pointing at the same panel.
			int startindex = JsonUtil.getJsonInt(tabObj, "startindex", 0);
			String widgetFilePath = Utility.combinePath(baseDir, tabFile);
			if (!Utility.isFileExists(widgetFilePath))
				return false;
			JSONArray panelsArray = JsonUtil.getJsonArray(configObj, "panels");
			if (panelsArray == null || panelsArray.length() == 0)
				return false;
			ArrayList<String> images = new ArrayList<String>();
			ArrayList<JSONObject> newPanels = new ArrayList<JSONObject>();
			// Positions of rejected panels in the original array. They are also used as positions
			// in the widget tree's children, which must line up one-to-one with the panels.
			ArrayList<Integer> invalidPanels = new ArrayList<Integer>();
			int removedCount = 0;
			for (int index = 0; index < panelsArray.length(); index++) {
				JSONObject panelObj = JsonUtil.getJsonObject(panelsArray, index);
				if (panelObj == null)
					continue;
				boolean isResValid = ResponseChecker.isValid(JsonUtil.getJsonObject(panelObj, ""), "");
				if (isResValid) {
					newPanels.add(panelObj);
				} else {
					invalidPanels.add(index);
					// Only panels before the start tab shift it. Example: startindex 3 with panels
					// 0 and 2 invalid gives removedCount 2, so startindex becomes 1.
					if (startindex > 0 && startindex > index) {
						removedCount++;
					}
					Utility.LogD("Debug", "remove invalid panel, index=" + String.valueOf(index));
				}
			}
			if (removedCount > 0) {
				startindex -= removedCount;
				if (startindex < 0)
					startindex = 0;
				modifyStartindex = true;
			}
			// The widget file and panel list are rewritten only when a panel was removed.
			// Otherwise panelsArray stays the original array for the tile pass below.
			if (invalidPanels.size() > 0) {
				// modify widgetfile
				JSONObject widgetFileJson = JsonUtil.getJsonObject(Utility.readFile(widgetFilePath));
				JSONObject widgetTree = JsonUtil.getJsonObject(widgetFileJson, "widgetTree");
				JSONArray childrenArray = JsonUtil.getJsonArray(widgetTree, "children");
				if (childrenArray == null)
					return false;
				ArrayList<JSONObject> newChildren = new ArrayList<JSONObject>();
				for (int index = 0; index < childrenArray.length(); index++) {
					if (!invalidPanels.contains(index))
						newChildren.add(JsonUtil.getJsonObject(childrenArray, index));
					else
						Utility.LogD("Debug", "remove invalid tab, index=" + String.valueOf(index));
				}
				try {
					widgetTree.put("children", new JSONArray(newChildren));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				panelsArray = new JSONArray(newPanels);
				try {
					configObj.put("panels", panelsArray);
					if (modifyStartindex) {
						tabObj = JsonUtil.getJsonObject(configObj, "tab");
						if (tabObj != null) {
							tabObj.put("startindex", startindex);
							configObj.put("tab", tabObj);
							Utility.LogD("Debug", "change startindex, startindex=" + String.valueOf(startindex));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utility.saveFile(widgetFilePath, widgetFileJson.toString());
			}

			// Panels without a file, an existing panel file or any tile_defs are skipped here.
			// Their posters are therefore not added to the keep list used for images.json.
			for (int index = 0; index < panelsArray.length(); index++) {
				JSONObject panelObj = JsonUtil.getJsonObject(panelsArray, index);
				if (panelObj == null)
					continue;
				String panelFile = JsonUtil.getJsonString(panelObj, "file");
				if (Utility.stringIsEmpty(panelFile))
					continue;
				String panelFilePath = Utility.combinePath(baseDir, panelFile);
				if (!Utility.isFileExists(panelFilePath))
					continue;
				JSONArray tileDefArray = JsonUtil.getJsonArray(panelObj, "tile_defs");
				if (tileDefArray == null || tileDefArray.length() == 0)
					continue;
				// Tags to drop from this panel, gathered in two passes. The first pass marks
				// rejected tiles and tiles superseded through "replace". The second marks later
				// tiles that repeat an earlier layout.
				ArrayList<Integer> invalidTiles = new ArrayList<Integer>();
				ArrayList<String> layouts = new ArrayList<String>();
				int tag, replace;
				for (int i = 0; i < tileDefArray.length(); i++) {
					JSONObject tileObj = JsonUtil.getJsonObject(tileDefArray, i);
					if (tileObj == null)
						continue;
					tag = JsonUtil.getJsonInt(tileObj, "tag", 0);
					replace = JsonUtil.getJsonInt(tileObj, "replace", 0);
					// Tiles with tag 0 are never checked or removed. An already marked tag is
					// skipped, so a tile that was itself superseded cannot mark its own replace
					// target.
					if (tag > 0 && !invalidTiles.contains(tag)) {
						boolean isResValid = ResponseChecker.isValid(JsonUtil.getJsonObject(tileObj, ""), "");
						if (!isResValid) {
							invalidTiles.add(tag);
							Utility.LogD("Debug", "found invalid tile, tag=" + String.valueOf(tag));
						} else if (replace > 0 && !invalidTiles.contains(replace)) {
							invalidTiles.add(replace);
							Utility.LogD("Debug", "found replaced tile, tag=" + String.valueOf(replace));
						}
					}
				}
				String layout;
				for (int i = 0; i < tileDefArray.length(); i++) {
					JSONObject tileObj = JsonUtil.getJsonObject(tileDefArray, i);
					if (tileObj == null)
						continue;
					tag = JsonUtil.getJsonInt(tileObj, "tag", 0);
					if (tag > 0 && !invalidTiles.contains(tag)) {
						layout = JsonUtil.getJsonString(tileObj, "layout");
						if (Utility.stringIsEmpty(layout))
							continue;
						// The first surviving tile with a given layout keeps it and any later one
						// is marked, so order in tile_defs decides which survives.
						if (!layouts.contains(layout)) {
							layouts.add(layout);
						} else {
							invalidTiles.add(tag);
							Utility.LogD("Debug", "found duplicated tile, tag=" + String.valueOf(tag));
						}
					}
				}

				if (invalidTiles.size() > 0) {
					// remove invalid tile
					ArrayList<JSONObject> newTileDefs = new ArrayList<JSONObject>();
					for (int i = 0; i < tileDefArray.length(); i++) {
						JSONObject tileObj = JsonUtil.getJsonObject(tileDefArray, i);
						if (tileObj == null)
							continue;
						tag = JsonUtil.getJsonInt(tileObj, "tag", 0);
						if (invalidTiles.contains(tag)) {
							Utility.LogD("Debug", "remove invalid tile, tag=" + String.valueOf(tag));
						} else {
							newTileDefs.add(tileObj);
						}
					}
					try {
						// panelObj is an element of panelsArray, which is already inside
						// configObj, so this change reaches config.json when it is saved at the
						// end.
						panelObj.put("tile_defs", new JSONArray(newTileDefs));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// modify panelfile
					String panelString = Utility.readFile(panelFilePath);
					JSONObject panelFileJson = JsonUtil.getJsonObject(panelString);
					// Continuing here also skips collecting this panel's posters for the
					// images.json keep list.
					if (panelFileJson == null)
						continue;
					JSONObject widgetTree = JsonUtil.getJsonObject(panelFileJson, "widgetTree");
					JSONArray childrenArray = JsonUtil.getJsonArray(widgetTree, "children");
					// Tiles in the panel file sit under the first child of widgetTree.children.
					// Each one is matched against the marked tags by its options.tag.
					JSONObject rootTileObj = JsonUtil.getJsonObject(childrenArray, 0);
					JSONArray rootTileChildrenArray = JsonUtil.getJsonArray(rootTileObj, "children");
					if (rootTileChildrenArray == null)
						continue;
					ArrayList<JSONObject> newRootTileChildren = new ArrayList<JSONObject>();
					for (int i = 0; i < rootTileChildrenArray.length(); i++) {
						JSONObject tileObj = JsonUtil.getJsonObject(rootTileChildrenArray, i);
						if (tileObj == null)
							continue;
						JSONObject optionObj = JsonUtil.getJsonObject(tileObj, "options");
						if (optionObj == null)
							continue;
						tag = JsonUtil.getJsonInt(optionObj, "tag", 0);
						if (invalidTiles.contains(tag)) {
							Utility.LogD("Debug", "remove invalid tile panel, tag=" + String.valueOf(tag));
						} else {
							newRootTileChildren.add(tileObj);
						}
					}
					JSONArray newPanelFileJsonArray = new JSONArray(newRootTileChildren);
					try {
						rootTileObj.put("children", newPanelFileJsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Utility.saveFile(panelFilePath, panelFileJson.toString());
				}

				// Collected after tile_defs was replaced, so only posters of kept tiles enter the
				// keep list.
				ArrayList<String> tileImages = getTileImages(panelObj);
				if (tileImages != null && tileImages.size() > 0) {
					images.addAll(tileImages);
				}
			}
			Utility.saveFile(configFilePath, configObj.toString());
			// images.json is filtered only if at least one poster was found and the file holds a
			// non-empty array. An entry is kept when its Utility.getFileName result matches a
			// collected poster.
			if (images.size() > 0) {
				String imagesFilePath = Utility.combinePath(baseDir, "images.json");
				String imagesFileString = Utility.readFile(imagesFilePath);
				JSONArray imagesArray = JsonUtil.getJsonArray(imagesFileString);
				if (imagesArray != null && imagesArray.length() > 0) {
					ArrayList<String> newImages = new ArrayList<String>();
					for (int index = 0; index < imagesArray.length(); index++) {
						String image = JsonUtil.getJsonString(imagesArray, index);
						if (Utility.stringIsEmpty(image))
							continue;
						String fileName = Utility.getFileName(image);
						if (images.contains(fileName)) {
							newImages.add(image);
						} else {
							Utility.LogD("Debug", "remove invalid image: " + image);
						}
					}
					Utility.saveFile(imagesFilePath, new JSONArray(newImages).toString());
				}
			}
			result = true;
			Utility.LogD("Debug", "handleIndexRes duration=" + (System.currentTimeMillis() - startTime));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * "poster" may be a single string or an array of strings, and empty array entries are skipped.
	 * Any other type, a missing key or a null tile gives an empty list.
	 */
	private static ArrayList<String> getPosterImages(JSONObject tileObj) {
		ArrayList<String> images = new ArrayList<String>();
		if (tileObj == null)
			return images;
		String image;
		if (tileObj.has("poster")) {
			Object posterObj = null;
			try {
				posterObj = tileObj.get("poster");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (posterObj == null)
				return images;
			if (posterObj instanceof String) {
				image = (String) posterObj;
				images.add(image);
				Utility.LogD("Debug", "found invalid image: " + image);
			} else if (posterObj instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) posterObj).length(); i++) {
					image = JsonUtil.getJsonString((JSONArray) posterObj, i);
					if (Utility.stringIsEmpty(image))
						continue;
					images.add(image);
					Utility.LogD("Debug", "found invalid image: " + image);
				}
			}
		}
		return images;
	}
	
	/**
	 * Concatenates the poster names of every tile_defs entry in order, duplicates included. Null
	 * entries add nothing because getPosterImages returns an empty list for them.
	 */
	private static ArrayList<String> getTileImages(JSONObject panelObj) {
		ArrayList<String> images = new ArrayList<String>();
		JSONArray tileDefArray = JsonUtil.getJsonArray(panelObj, "tile_defs");
		if (tileDefArray != null) {
			for (int i = 0; i < tileDefArray.length(); i++) {
				JSONObject tileObj = JsonUtil.getJsonObject(tileDefArray, i);
				ArrayList<String> posterImages = getPosterImages(tileObj);
				if (posterImages == null || posterImages.size() <= 0) {
					continue;
				}
				images.addAll(posterImages);
			}
		}
		return images;
	}
}
