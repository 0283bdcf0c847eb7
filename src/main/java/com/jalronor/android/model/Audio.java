/*
 * Tracks the music stream volume for display as a percentage of its maximum. The constructor and
 * onVolumeChanged get an AudioManager from the context that Utility supplies. The getters query
 * the stream lazily and cache the results in fields, and setCurrentVolume pushes a new level to
 * the stream. toString and getProgress turn the cached level into a percent.
 */
package com.jalronor.android.model;

import android.content.Context;
import android.media.AudioManager;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

/**
 * Wraps the music stream volume; cached values are refreshed from AudioManager when zero.
 */
public class Audio {
    private int maxVolume = 0;
    private int currentVolume = 0;

    private AudioManager audioManager = null;
    
    public Audio() {
        Context context = Utility.getContext();
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Changes only the cache; setting 0 makes the next getMaxVolume query the stream again.
     */
    public void setMaxVolume(int value) {
        maxVolume = value;
    }
    
    public void setCurrentVolume(int value) {
        currentVolume = value;
        if(audioManager != null) {
            // Flags 0 asks for no system volume UI or sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }

    }
    
    public int getMaxVolume() {
        // Once a non-zero max is cached, later calls never re-query.
        if(maxVolume == 0 && audioManager != null) {            
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return maxVolume;
    }
    
    /**
     * A cached 0 is treated as unknown, so a muted stream is re-queried every call.
     */
    public int getCurrentVolume() {
        if(currentVolume <= 0 && audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    
        return currentVolume;
    }
    
    public void onVolumeChanged() {
        Context context = Utility.getContext();
        if (context != null) {
            // A null context keeps the previous manager rather than clearing it.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if(audioManager != null) {
            // Overwrites the cache even with 0, so a muted stream reads as unknown later.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        audioManager = null;
        super.finalize();
    }
    
    @Override
    public String toString() {
        Context context = Utility.getContext();
        if (context != null) {
            // Reads the field directly, so a cached 0 shows the silent text without re-querying
            // the stream.
            if (currentVolume > 0) {
                // Percent of max, e.g. volume 7 of 15 gives 46.
                int percent = (int) (currentVolume * 100.0f / getMaxVolume());
                return String.format(context.getString(R.string.angleinfo_volume_title), percent);
            } else {
                return context.getString(R.string.angleinfo_volume_title_slient);
            }
        } else {
            return "";
        }
    }

    /**
     * Guards the zero max that AudioManager may be unavailable to fill; e.g. 5 of 15 gives 33.
     */
    public int getProgress() {
        int percent = 0;
        int maxVolume = getMaxVolume();
        if ( maxVolume != 0 ) {
            percent = (int) (getCurrentVolume() * 100.0f / maxVolume);
        }
        return percent;
    }
}
