/*
 * Loads a UI resource package from a folder and scales design-time sizes to the screen.
 * createManager first checks that a "list" file in the folder holds a JSON array of file names
 * that all exist, and it returns null when they don't. The constructor reads the display size,
 * taking the longer side as width and the shorter as height, then parses the "config" JSON file
 * into string values and string arrays for the getters. Image helpers resolve names against the
 * folder, and size helpers map a 1920x1080 design onto the real screen.
 */
package com.belnovio.uiplugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIResourceManager {

	/**
	 * Reference design resolution that every size helper divides by.
	 */
	private final int DESIGN_WIDTH = 1920;
	private final int DESIGN_HEIGHT = 1080;

	private static final String FILE_CONFIG = "config";
	private static final String FILE_LIST = "list";
	
	private File mTargetFolder = null;
	private Map<String, String> mConfigs;
	private Map<String, String[]> mArray;

	/**
	 * Both stay 0 when no WindowManager is available, and then every scaled size comes out 0.
	 */
	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	
	private UIResourceManager(File targetFolder) {
		mTargetFolder = targetFolder;
		WindowManager wm = (WindowManager) Utility.getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics m = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(m);
			// Orientation is ignored: portrait metrics of 1080x1920 still give width 1920 and
			// height 1080.
			mWindowWidth = Math.max(m.widthPixels, m.heightPixels);
			mWindowHeight = Math.min(m.widthPixels, m.heightPixels);
		}
		initConfigs();
	}

	public static UIResourceManager createManager(File targetFolder)	{
		UIResourceManager manager = null; 
		// null means the folder failed validation, so callers must check the result.
		if (checkTargetFolder(targetFolder)) {
			manager = new UIResourceManager(targetFolder);
		}
		return manager;
	}
	
	private static boolean checkTargetFolder(File targetFolder) {
		boolean result = false;
		try {
			if (targetFolder != null && targetFolder.exists()) {
				File listFile = new File(Utility.combinePath(targetFolder.getAbsolutePath(), FILE_LIST));
				// Check list
				if (listFile.isFile() && listFile.exists()) {
					String listString = Utility.readFile(listFile.getAbsolutePath());
					Object obj = Utility.parseJSONObject(listString);
					// A JSON object or text that doesn't parse gives false; an empty array passes,
					// since no file is then checked.
					if (obj != null && obj instanceof JSONArray) {
						JSONArray array = (JSONArray) obj;
						for (int i=0; i<array.length(); ++i) {
							String fileName = array.getString(i);
							// The first listed file that is missing ends the check with false.
							if(Utility.isFileExists(Utility.combinePath(targetFolder.getAbsolutePath(), fileName))==false){
								return result;
							}
						}
						result = true;;
					}
				}
			}
		} catch(Throwable t) {
			// Any exception while reading or parsing is printed and leaves the result false.
			if (t != null) {
				t.printStackTrace();
			}
		}
		return result;
	}
	
	private void initConfigs() {
		mConfigs = new HashMap<String, String>();
		mArray = new HashMap<String, String[]>();
		try {
			String configString = Utility.readFile(Utility.combinePath(mTargetFolder.getAbsolutePath(), FILE_CONFIG));
			Object obj = Utility.parseJSONObject(configString);
			// Only top-level strings and arrays are kept; a numeric value such as 12, a boolean or
			// a nested object lands in neither map, so getInt only sees numbers stored as strings.
			if (obj != null && obj instanceof JSONObject) {
				JSONObject config = (JSONObject) obj;
				Iterator<String> iterator = config.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();
					Object object = config.get(key);
					if (object instanceof String) {
						String value = config.getString(key);
						mConfigs.put(key, value);
					}
					else if (object instanceof JSONArray) {
						JSONArray array = (JSONArray) object;
						String[] value = new String[array.length()];
						for (int i =0; i<value.length; ++i) {
							// Each element is read with getString. An exception here ends parsing,
							// but keys already stored stay in the maps.
							value[i] = array.getString(i);
						}
						mArray.put(key, value);
					}
				}
			}
		} catch(Throwable t) {
			if (t != null) {
				t.printStackTrace();
			}
		}
	}

	public String getString(String key)	{
		return Utility.checkNullString(mConfigs.get(key));
	}

	public String[] getStringArray(String key) {
		// Returns null for a key that was absent or not an array.
		return mArray.get(key);
	}

	public int getInt(String key) {
		return Utility.parseInt(mConfigs.get(key));
	}
	
	/**
	 * Returns null when the file is missing; setBackground and setImage pass that null on, which
	 * clears the view's background or image.
	 */
	public BitmapDrawable getBitmapDrawable(String imageName) {
		String filePath = getFilePath(imageName);
		boolean fileExists = Utility.isFileExists(filePath);
		if (fileExists)
			return new BitmapDrawable(filePath);
		return null;
	}

	public Bitmap getBitmap(String imageName) {
		String filePath = getFilePath(imageName);
		return Utility.getBitmap(filePath);		
	}
	
	public void setBackground(View view, String imageName) {
		BitmapDrawable bd = getBitmapDrawable(imageName);
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(bd);
		}else
		{
			view.setBackground(bd);	
		}
	}
	
	public void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}
	
	public void setImage(ImageView view, String imageName) {
		BitmapDrawable bd = getBitmapDrawable(imageName);
		view.setImageDrawable(bd);
	}

	/**
	 * Multiplies before dividing to keep precision: on a 1280x720 screen, getWidthSize(100) is
	 * 128000/1920 = 66. A very large size can overflow int.
	 */
	public int getWidthSize(int size)	{
		return mWindowWidth*size/DESIGN_WIDTH;
	}

	public int getHeightSize(int size)	{
		return mWindowHeight*size/DESIGN_HEIGHT;
	}

	/**
	 * Scales by height like getHeightSize, so the result keeps the same proportion of the screen
	 * height whatever the aspect ratio.
	 */
	public int getSize(int size)	{	
		return mWindowHeight*size/DESIGN_HEIGHT;
	}

	public String getFilePath(String fileName) {
		return Utility.combinePath(mTargetFolder.getAbsolutePath(), fileName);
	}
	
	public static ColorStateList createColorStateList(int defaultColor, int pressedColor, int selectedColor, int unableColor) {
	   // colors[i] pairs with states[i], and the first matching state set wins. Pressed beats
	   // focused, and {enabled} catches every other enabled state. The later focused and
	   // window-focused entries are reached only when disabled, and the empty set covers the rest.
	   int[] colors = new int[] { pressedColor, selectedColor, defaultColor, selectedColor, unableColor, defaultColor };
	   int[][] states = new int[][] { 
	        new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, // pressed
	        new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, // focused
	        new int[] { android.R.attr.state_enabled }, // default
	        new int[] { android.R.attr.state_focused }, // focused
	        new int[] { android.R.attr.state_window_focused }, // unable
	        new int[] {}, // default
	   };
	   return new ColorStateList(states, colors);
	}

	/**
	 * Same state order as createColorStateList, with selected in place of focused: pressed, then
	 * selected, then plain enabled, then the disabled cases.
	 */
	public static StateListDrawable newSelector(Context context, Drawable defaultRes, Drawable pressedRes, Drawable selectedRes, Drawable unableRes) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedRes);
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, selectedRes);   
        bg.addState(new int[] { android.R.attr.state_enabled }, defaultRes);        
        bg.addState(new int[] { android.R.attr.state_selected }, selectedRes);        
        bg.addState(new int[] { android.R.attr.state_window_focused }, unableRes);   // unable
        bg.addState(new int[] { }, defaultRes);              
        
        return bg;
    }
	
	/**
	 * Sets the folder and config map to null, so no other method should be called afterwards.
	 */
	public void destory() {
		if (mConfigs != null) {
			mConfigs.clear();
			mConfigs = null;
		}
		mTargetFolder = null;
	}
}
