/*
 * Process-wide singleton that keeps screen brightness on a Brightness model, clamps values to 0
 * through its maximum and broadcasts changes to observers with the value and ten times the value.
 */
package com.jalronor.android.view.player;

import android.app.Activity;
import android.provider.Settings;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Brightness;

public final class BrightnessController {
	private static BrightnessController instance = null;
	private Brightness brightness = null;
	private BrightnessController() {
		brightness = new Brightness();
	}
	public synchronized static BrightnessController getInstance() {
		if(instance == null) {
			instance = new BrightnessController();
		}
		return instance;
	}
	/**
	 * An offset of 0 changes nothing but still broadcasts the current value, e.g. so observers can
	 * show the level.
	 */
	public void adjustBrightness(int offset) {
		if(brightness != null) {
			int currentBrightness = brightness.getCurrentBrightness();
			int value = currentBrightness + offset;
			if(currentBrightness != value) {
				setBrightness(false, true, value);
			} else {
				ObserverManager.getInstance().notify("notify_player_brightness_changed", value, value * 10);
			}
		}
	}
	/**
	 * A saved config value above 0 is applied and broadcast. Otherwise the system's 0–255
	 * brightness is scaled to 0–10 without a broadcast, e.g. 128 gives 5; if it cannot be read, 6
	 * is used.
	 */
	public void restoreBrightness(Activity activity) {
		if(brightness != null && activity != null) {
	    	int brightValue = AppSettings.getConfigInt("config_brightness", 0);
        	if(brightValue > 0) {
        		setBrightness(true, true, brightValue);
        	}
        	else {
	    		int systemBrightness = 6;
        		try {
	    			systemBrightness = Settings.System.getInt(
	                    activity.getContentResolver(),
	                    Settings.System.SCREEN_BRIGHTNESS);
	    			systemBrightness = systemBrightness * 10 / 255;
	    		}
	    		catch(Exception ex) {
	    			
	    		}
	    		setBrightness(true, false, systemBrightness);
	    	}
		}
	}
	/**
	 * force is passed on to the model. Example with a maximum of 10: 13 becomes 10 and -2 becomes
	 * 0.
	 */
	public void setBrightness(boolean force, boolean notify, int brightness) {
		if(this.brightness != null) {
			int value = brightness;
			if(value < 0) {
				value = 0;
			}
			else if(value > this.brightness.getMaxBrightness()) {
				value = this.brightness.getMaxBrightness();
			}
			this.brightness.setCurrentBrightness(force, value);
			if(notify) {
				ObserverManager.getInstance().notify("notify_player_brightness_changed", value, value * 10);
			}
		}
	}
}
