/*
 * Runnable that requests the web play list for one topic, unless the scene is detached by the time
 * it runs; the topic id builds the URL and is passed along too.
 */
package com.jalronor.android.scene;

import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;

final class VideoPlayScene$1 implements Runnable {
	final VideoPlayScene scene;
	final int topicId;
	VideoPlayScene$1(VideoPlayScene phs, int i) {
		this.scene = phs;
		this.topicId = i;
	}

	@Override
    public final void run() {
		if (!this.scene.isDetached()) {
    		WebDataApi.requestWebVideoPlayList(AppSettings.buildTopicVideoUrl(this.topicId), new VideoPlayScene$1$1(this), this.topicId);
		}

	}
}
