/*
 * Holds a brightness level and its maximum. Only non-temporary level changes are saved to app
 * settings, and toString turns the level into a percentage text.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

public class Brightness {
    private int maxBrightness = 10;
    private int currentBrightness = 0;

    public void setMaxBrightness(int value) {
        maxBrightness = value;
    }

    public void setCurrentBrightness(boolean forTemp, int value) {
        currentBrightness = value;
        // Temporary changes stay in memory only; other changes are saved as a string under
        // config_brightness.
        if (!forTemp)
            AppSettings.setConfig("config_brightness", String.valueOf(currentBrightness));
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }

    @Override
    public String toString() {
        Context context = Utility.getContext();
        if (context != null) {
            // Scales the level by ten, so level 7 gives 70.
            int percent = currentBrightness * 10;
            return String.format(context.getString(R.string.angleinfo_brightness_title), percent);
        } else {
            // Empty text when no context is available to load the format string.
            return "";
        }
    }
}
