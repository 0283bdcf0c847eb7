/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

public class TvTrackInfo extends TvProperties {
	public enum Type { AUDIO, VIDEO, SUBTITLE }

	public enum AudioFormat { MPEG, AC3, AAC, DTS }

	public enum SubtitleFormat { DVB, TELETEXT, CC }

	public static class Size {
		private final int mWidth;
		private final int mHeight;

		public Size(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}

	public static final Key<Integer> PROP_ID = new Key<Integer>("id");
	public static final Key<TvSystem.Language> PROP_LANGUAGE = new Key<TvSystem.Language>("language");
	public static final Key<AudioFormat> PROP_AUDIO_FORMAT = new Key<AudioFormat>("audio_format");
	public static final Key<Boolean> PROP_HAS_AD = new Key<Boolean>("has_ad");
	public static final Key<Size> PROP_VIDEO_RESOLUTION = new Key<Size>("video_resolution");
	public static final Key<Float> PROP_VIDEO_FRAME_RATE = new Key<Float>("video_frame_rate");
	public static final Key<Boolean> PROP_VIDEO_INTERLACE = new Key<Boolean>("video_interlace");
	public static final Key<SubtitleFormat> PROP_SUBTITLE_FORMAT = new Key<SubtitleFormat>("subtitle_format");

	private final Type mType;

	public TvTrackInfo(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}
}
