/*
 * Process-wide singleton that changes the volume of an Audio model by an offset, clamping to 0
 * through its maximum and broadcasting the new value with the model's progress.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.Audio;

public final class VolumeController {
	private static VolumeController instance = null;
	private Audio	audio = null;
	private VolumeController() {
		audio = new Audio();
	}
	public synchronized static VolumeController getInstance() {
		if(instance == null) {
			instance = new VolumeController();
		}
		return instance;
	}
	/**
	 * Out-of-range results are clamped, e.g. 12 with a maximum of 10 becomes 10. An offset of 0
	 * only rebroadcasts the current value.
	 */
	public void adjustVolume(int offset) {
		if(audio != null) {
			int currentVolume = audio.getCurrentVolume();
			int value = currentVolume + offset;
			if(currentVolume != value) {
				if(audio != null) {
		    		int volume = value;
		    		if(volume < 0) {
		    			volume = 0;
		    		}
		    		else if(volume > audio.getMaxVolume()) {
		    			volume = audio.getMaxVolume();
		    		}
		    		audio.setCurrentVolume(volume);
		    		ObserverManager.getInstance().notify("notify_player_volume_changed", volume, audio.getProgress());
		    	}
			} else {
				ObserverManager.getInstance().notify("notify_player_volume_changed", value, audio.getProgress());
			}
		}
	}
	/**
	 * Asks the model to reread the volume, e.g. after a change made outside this controller.
	 */
	public void refreshVolume() {
		if(audio != null) {
			audio.onVolumeChanged();
		}
	}
}
