/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

import java.util.List;

public class TvInput extends TvProperties {
	public enum Type { ATV, DTV, AV, COMPONENT, VGA, HDMI, MEDIA }

	public enum Status { CONNECTED, DISCONNECTED, HIDE }

	public enum SignalStatus { NORMAL, NO_SIGNAL, SCRAMBLE, UNSUPPORTED }

	public enum HdmiVersion { EDID_1_4, EDID_2_0, EDID_DEFAULT }

	public enum VideoStandard { AUTO, PAL, NTSC, SECAM }

	public enum AudioStandard { AUTO, DK, I, BG, M }

	public static final Key<String> PROP_NAME = new Key<String>("name");
	public static final Key<Type> PROP_TYPE = new Key<Type>("type");
	public static final Key<Status> PROP_STATUS = new Key<Status>("status");
	public static final Key<SignalStatus> PROP_SIGNAL_STATUS = new Key<SignalStatus>("signal_status");
	public static final Key<Boolean> PROP_EQUIPMENT_CONNECTED = new Key<Boolean>("equipment_connected");
	public static final MutableKey<Boolean> PROP_HDMI_EDID_AUTO_SWITCH = new MutableKey<Boolean>("hdmi_edid_auto_switch");
	public static final MutableKey<HdmiVersion> PROP_HDMI_EDID_VERSION = new MutableKey<HdmiVersion>("hdmi_edid_version");
	public static final MutableKey<VideoStandard> PROP_VIDEO_STANDARD = new MutableKey<VideoStandard>("video_standard");
	public static final Key<List<VideoStandard>> PROP_SUPPORTED_VIDEO_STANDARD = new Key<List<VideoStandard>>("supported_video_standard");
	public static final MutableKey<AudioStandard> PROP_AUDIO_STANDARD = new MutableKey<AudioStandard>("audio_standard");
	public static final Key<List<AudioStandard>> PROP_SUPPORTED_AUDIO_STANDARD = new Key<List<AudioStandard>>("supported_audio_standard");

	private final int mId;
	private final Picture mPicture = new Picture();
	private final Sound mSound = new Sound();

	public TvInput(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public Picture getPicture() {
		return mPicture;
	}

	public Sound getSound() {
		return mSound;
	}
}
