package com.jalronor.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that ExternalService offers to other apps (remote control of the player, live
 * channels and the web video page); ExternalService's binder is an ExternalServiceStub.
 */
public interface IExternalService extends IInterface {
	void openWebVideoInfo(int videoId) throws RemoteException;

	void seekTo(int seconds) throws RemoteException;

	void seekBy(int seconds) throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void playNext() throws RemoteException;

	void playPrevious() throws RemoteException;

	void playIndex(int index) throws RemoteException;

	void openLiveChannelAt(int index) throws RemoteException;

	void selectSite(int index) throws RemoteException;

	void selectDefinition(int index) throws RemoteException;

	void playEpisode(int videoId, int sourceId, int episodeIndex, int episodeCount, String title) throws RemoteException;

	void setDecodeMode(int index) throws RemoteException;

	void setFrameMode(int index) throws RemoteException;

	void stopPlay() throws RemoteException;

	void openLiveChannel(String channelId) throws RemoteException;

	void webVideoPlay() throws RemoteException;

	void webVideoPlayLatest() throws RemoteException;

	void webVideoSetFavorite(boolean favorite) throws RemoteException;

	void webVideoShowDetail() throws RemoteException;

	void webVideoSelectEpisode(int index) throws RemoteException;

	void webVideoShowRecommend() throws RemoteException;

	public static abstract class ExternalServiceStub extends Binder implements IExternalService {
		private static final String DESCRIPTOR = "com.jalronor.android.service.IExternalService";

		static final int TRANSACTION_openWebVideoInfo = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_seekBy = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_playNext = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_playPrevious = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_playIndex = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_openLiveChannelAt = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_selectSite = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_selectDefinition = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_playEpisode = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_setDecodeMode = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setFrameMode = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_stopPlay = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_openLiveChannel = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_webVideoPlay = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_webVideoPlayLatest = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_webVideoSetFavorite = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_webVideoShowDetail = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_webVideoSelectEpisode = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_webVideoShowRecommend = IBinder.FIRST_CALL_TRANSACTION + 21;

		public ExternalServiceStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_openWebVideoInfo || code > TRANSACTION_webVideoShowRecommend) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_openWebVideoInfo:
				openWebVideoInfo(data.readInt());
				break;
			case TRANSACTION_seekTo:
				seekTo(data.readInt());
				break;
			case TRANSACTION_seekBy:
				seekBy(data.readInt());
				break;
			case TRANSACTION_play:
				play();
				break;
			case TRANSACTION_pause:
				pause();
				break;
			case TRANSACTION_playNext:
				playNext();
				break;
			case TRANSACTION_playPrevious:
				playPrevious();
				break;
			case TRANSACTION_playIndex:
				playIndex(data.readInt());
				break;
			case TRANSACTION_openLiveChannelAt:
				openLiveChannelAt(data.readInt());
				break;
			case TRANSACTION_selectSite:
				selectSite(data.readInt());
				break;
			case TRANSACTION_selectDefinition:
				selectDefinition(data.readInt());
				break;
			case TRANSACTION_playEpisode: {
				int videoId = data.readInt();
				int sourceId = data.readInt();
				int episodeIndex = data.readInt();
				int episodeCount = data.readInt();
				playEpisode(videoId, sourceId, episodeIndex, episodeCount, data.readString());
				break;
			}
			case TRANSACTION_setDecodeMode:
				setDecodeMode(data.readInt());
				break;
			case TRANSACTION_setFrameMode:
				setFrameMode(data.readInt());
				break;
			case TRANSACTION_stopPlay:
				stopPlay();
				break;
			case TRANSACTION_openLiveChannel:
				openLiveChannel(data.readString());
				break;
			case TRANSACTION_webVideoPlay:
				webVideoPlay();
				break;
			case TRANSACTION_webVideoPlayLatest:
				webVideoPlayLatest();
				break;
			case TRANSACTION_webVideoSetFavorite:
				webVideoSetFavorite(data.readInt() != 0);
				break;
			case TRANSACTION_webVideoShowDetail:
				webVideoShowDetail();
				break;
			case TRANSACTION_webVideoSelectEpisode:
				webVideoSelectEpisode(data.readInt());
				break;
			case TRANSACTION_webVideoShowRecommend:
				webVideoShowRecommend();
				break;
			}
			reply.writeNoException();
			return true;
		}
	}
}
