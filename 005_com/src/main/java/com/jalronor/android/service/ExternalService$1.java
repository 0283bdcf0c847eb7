package com.jalronor.android.service;

import com.belnovio.android.util.Utility;
import com.jalronor.android.scene.SceneManager;

/**
 * ExternalService's binder: each call arrives on a binder thread and is handed to the UI thread as
 * one of the ExternalService$1$N runnables.
 */
final class ExternalService$1 extends IExternalService.ExternalServiceStub {
	final ExternalService service;

	ExternalService$1(ExternalService service) {
		this.service = service;
	}

	/** A transfer started from outside is a root transfer only while no scene is dirty. */
	static boolean access$1500() {
		return SceneManager.instance.hasDirtyScene();
	}

	@Override
	public void openWebVideoInfo(int videoId) {
		Utility.runInUIThread(new ExternalService$1$1(this, videoId));
	}

	@Override
	public void seekTo(int seconds) {
		Utility.runInUIThread(new ExternalService$1$2(this, seconds));
	}

	@Override
	public void seekBy(int seconds) {
		Utility.runInUIThread(new ExternalService$1$3(this, seconds));
	}

	@Override
	public void play() {
		Utility.runInUIThread(new ExternalService$1$4(this));
	}

	@Override
	public void pause() {
		Utility.runInUIThread(new ExternalService$1$5(this));
	}

	@Override
	public void playNext() {
		Utility.runInUIThread(new ExternalService$1$6(this));
	}

	@Override
	public void playPrevious() {
		Utility.runInUIThread(new ExternalService$1$7(this));
	}

	@Override
	public void playIndex(int index) {
		Utility.runInUIThread(new ExternalService$1$8(this, index));
	}

	@Override
	public void openLiveChannelAt(int index) {
		Utility.runInUIThread(new ExternalService$1$9(this, index));
	}

	@Override
	public void selectSite(int index) {
		Utility.runInUIThread(new ExternalService$1$10(this, index));
	}

	@Override
	public void selectDefinition(int index) {
		Utility.runInUIThread(new ExternalService$1$11(this, index));
	}

	@Override
	public void playEpisode(int videoId, int sourceId, int episodeIndex, int episodeCount, String title) {
		Utility.runInUIThread(new ExternalService$1$12(this, videoId, sourceId, episodeIndex, episodeCount, title));
	}

	@Override
	public void setDecodeMode(int index) {
		Utility.runInUIThread(new ExternalService$1$13(this, index));
	}

	@Override
	public void setFrameMode(int index) {
		Utility.runInUIThread(new ExternalService$1$14(this, index));
	}

	@Override
	public void stopPlay() {
		Utility.runInUIThread(new ExternalService$1$15(this));
	}

	@Override
	public void openLiveChannel(String channelId) {
		Utility.runInUIThread(new ExternalService$1$16(this, channelId));
	}

	@Override
	public void webVideoPlay() {
		Utility.runInUIThread(new ExternalService$1$17(this));
	}

	@Override
	public void webVideoPlayLatest() {
		Utility.runInUIThread(new ExternalService$1$18(this));
	}

	@Override
	public void webVideoSetFavorite(boolean favorite) {
		Utility.runInUIThread(new ExternalService$1$19(this, favorite));
	}

	@Override
	public void webVideoShowDetail() {
		Utility.runInUIThread(new ExternalService$1$20(this));
	}

	@Override
	public void webVideoSelectEpisode(int index) {
		Utility.runInUIThread(new ExternalService$1$21(this, index));
	}

	@Override
	public void webVideoShowRecommend() {
		Utility.runInUIThread(new ExternalService$1$22(this));
	}
}
