/*
 * Turns one TV channel into a playable program: the channel sets the title, supplies the tracks
 * reported through PlayInfo, and its EPG entries become live sub-programs. updateInfo must run
 * before trackIndexOf, setLang or setTrack, because it stores the track list they index into, and
 * the indices it publishes are positions in that list. The nested MediaFormatImpl translates track
 * formats, and setLang matches languages with the same three-letter codes it publishes. The EPG is
 * loaded in the constructor and loaded again whenever the live-programs property is read while
 * unset.
 */
package com.ixraren.wallpaperplayer.tv;

import android.annotation.SuppressLint;

import com.ixraren.framework.tv.Channel;
import com.ixraren.framework.tv.Program;
import com.ixraren.framework.tv.TvSystem;
import com.ixraren.framework.tv.TvTrackInfo;
import com.ixraren.player.core.BigArray;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.util.ArrayList;
import java.util.List;

class TvPlayProgram extends PlayProgram implements Dumpable {

    private static final String TAG = "TvPlayProgram";

    /**
     * Set by setChannel; updateEpg and getChannelId dereference it, so an instance made with the
     * no-argument constructor needs setChannel before those are used.
     */
    private Channel mChannel;
    /**
     * Snapshot of the channel's tracks taken by updateInfo; published track indices, trackIndexOf,
     * setLang and setTrack all refer to positions in this list.
     */
    private List<TvTrackInfo> mTracks;
    /**
     * Reused across EPG refreshes: it is cleared and refilled only when the channel returns a
     * non-empty program list.
     */
    private List<TvProgramData> mEpgs = new ArrayList<TvProgramData>();

    TvPlayProgram() {
    }

    TvPlayProgram(Channel channel) {
        setChannel(channel);
        updateEpg();
    }

    /**
     * Input id treated as analog, shared by every instance and 0 until setAtvInputId runs; titles
     * are fixed in setChannel, so it needs to be set before channels are wrapped.
     */
    private static int sAtvId = 0;

    static void setAtvInputId(int id) {
        sAtvId = id;
    }

    void setChannel(Channel channel) {
        mChannel = channel;
        int inputId = mChannel.getProp(Channel.PROP_INPUT_ID);
        // Analog channels get only the zero-padded number, and others append the name: display
        // number 7 named News gives 007 on the analog input and 007 News elsewhere.
        if (inputId == sAtvId) {
            setProp(PROP_TITLE, String.format("%03d", mChannel.getProp(Channel.PROP_DISPLAY_NUMBER)));
        } else {
            setProp(PROP_TITLE, String.format("%03d ", mChannel.getProp(Channel.PROP_DISPLAY_NUMBER))
                    + mChannel.getProp(Channel.PROP_DISPLAY_NAME));
        }
    }

    @Override
    public <E> E getProp(PropKey<E> key) {
        E value = super.getProp(key);
        // A missing live-program list triggers an EPG load on read; if the channel still has no
        // programs, the result stays null.
        if (key == PROP_LIVE_PROGRAMS && value == null) {
            updateEpg();
            value = super.getProp(key);
        }
        return value;
    }
    
    @SuppressLint("DefaultLocale")
    boolean updateInfo(PlayInfo info) {
        Log.d(TAG, "updateInfo");
        if (mChannel == null) {
            Log.d(TAG, "updateInfo mChannel == null");
            return false;
        }
        List<TvTrackInfo> tracks = mChannel.getTrackList();
        // With no tracks, every track and video-size property on the info is cleared and the
        // method still reports success.
        if (tracks == null || tracks.isEmpty()) {
            resetInfo(info);
            return true;
        }
        mTracks = tracks;
        try {
            PlayInfo.TrackInfo[] ti = new PlayInfo.TrackInfo[mTracks.size()];
            int videoWidth = -1;
            int videoHeight = -1;

            for (int i = 0; i < mTracks.size(); i++) {
                TvTrackInfo tvTrackInfo = mTracks.get(i);
                MediaFormatImpl format = new MediaFormatImpl(tvTrackInfo);
                // If several video tracks exist, the size of the last one wins.
                if (format.type == PlayInfo.TrackInfo.Type.VIDEO) {
                    videoWidth = format.getPropDef(PlayInfo.MediaFormat.PROP_VIDEO_WIDTH, -1);
                    videoHeight = format.getPropDef(PlayInfo.MediaFormat.PROP_VIDEO_HEIGHT, -1);
                }

                // Tracks keep the channel's order, so index i here is the same index that
                // trackIndexOf returns.
                ti[i] = new PlayInfo.TrackInfo(format.type, format);
            }
            info.setProp(PlayInfo.PROP_TRACKS, ti);

            TvTrackInfo audio = mChannel.getSelectedTrack(TvTrackInfo.Type.AUDIO);
            int audioTrack = trackIndexOf(audio);
            // A selected track that is not found in the snapshot leaves the earlier audio index in
            // the info unchanged.
            if (audioTrack >= 0) {
                info.setProp(PlayInfo.PROP_AUDIO_TRACK, audioTrack);
            }

            TvTrackInfo text = mChannel.getSelectedTrack(TvTrackInfo.Type.SUBTITLE);
            int textTrack = trackIndexOf(text);
            if (textTrack >= 0) {
                info.setProp(PlayInfo.PROP_TEXT_TRACK, textTrack);
            }

            // Sizes of -1 or 0, from no video track or an unset resolution property, are not
            // written.
            if (videoWidth > 0) {
                info.setProp(PlayInfo.PROP_VIDEO_WIDTH, videoWidth);
            }
            if (videoHeight > 0) {
                info.setProp(PlayInfo.PROP_VIDEO_HEIGHT, videoHeight);
            }
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "update", e);
            return false;
        }
    }
    
    private void resetInfo(PlayInfo info) {
        info.setProp(PlayInfo.PROP_TRACKS, null);
        info.setProp(PlayInfo.PROP_AUDIO_TRACK, null);
        info.setProp(PlayInfo.PROP_TEXT_TRACK, null);

        info.setProp(PlayInfo.PROP_VIDEO_WIDTH, null);
        info.setProp(PlayInfo.PROP_VIDEO_HEIGHT, null);
    }
    
    boolean updateEpg() {
        Log.d(TAG, "updateEpg");
        List<Program> epgs = mChannel.getPrograms();
        // A null or empty EPG keeps the previously published list and returns false.
        if (epgs == null) {
            Log.w(TAG, "updateEpg epgs is null");
            return false;
        }
        if (epgs.isEmpty()) {
            Log.w(TAG, "updateEpg epgs is empty");
            return false;
        }
        mEpgs.clear();
        for (Program epg : epgs) {
            TvProgramData program = new TvProgramData(epg);
            Log.v(TAG, "updateEpg -- " + program);
            mEpgs.add(program);
        }
        // toArray makes a fresh array, so later clears of mEpgs do not change the published list.
        setProp(PROP_LIVE_PROGRAMS, BigArray.wrap(mEpgs.toArray(new PlayProgram[mEpgs.size()])));
        return true;
    }

    /**
     * Translates one TV track into the player's media format and records which PlayInfo track type
     * it maps to; type stays null for any other track type.
     */
    private static class MediaFormatImpl extends PlayInfo.MediaFormat {

        PlayInfo.TrackInfo.Type type;

        MediaFormatImpl(TvTrackInfo info) {
            // Languages other than Chinese and English are published as und.
            String lang = "und";
            TvSystem.Language language = info.getProp(TvTrackInfo.PROP_LANGUAGE);
            if (language == TvSystem.Language.ZH) {
                lang = "chi";
            } else if (language == TvSystem.Language.EN) {
                lang = "eng";
            }
            setProp(PROP_LANGUAGE, lang);

            if (info.getType() == TvTrackInfo.Type.AUDIO) {
                type = PlayInfo.TrackInfo.Type.AUDIO;

                TvTrackInfo.AudioFormat audioFormat = info.getProp(TvTrackInfo.PROP_AUDIO_FORMAT);
                // The MIME value is audio/ followed by the lower-cased format name, so a missing
                // format yields audio/null.
                setProp(PROP_MINE, "audio/" + String.valueOf(audioFormat).toLowerCase());

                setProp(PROP_AUDIO_DESCRIPTION, info.getProp(TvTrackInfo.PROP_HAS_AD));
            } else if (info.getType() == TvTrackInfo.Type.VIDEO) {
                type = PlayInfo.TrackInfo.Type.VIDEO;

                TvTrackInfo.Size videoSize = info.getProp(TvTrackInfo.PROP_VIDEO_RESOLUTION);
                setProp(PROP_VIDEO_WIDTH, videoSize.getWidth());
                setProp(PROP_VIDEO_HEIGHT, videoSize.getHeight());

                Object frameRate = info.getProp(TvTrackInfo.PROP_VIDEO_FRAME_RATE);
                if (frameRate != null) {
                    // A Double rate is truncated, so 29.97 becomes 29.
                    setProp(PROP_FRAME_RATE, frameRate instanceof Double ? ((Double) frameRate).intValue() : ((Integer) frameRate).intValue());
                }

                setProp(PROP_INTERLACED, info.getProp(TvTrackInfo.PROP_VIDEO_INTERLACE));
            } else if (info.getType() == TvTrackInfo.Type.SUBTITLE) {
                type = PlayInfo.TrackInfo.Type.TEXT;
                TvTrackInfo.SubtitleFormat subtitleFormat = info.getProp(TvTrackInfo.PROP_SUBTITLE_FORMAT);
                setProp(PROP_MINE, "text/" + String.valueOf(subtitleFormat).toLowerCase());
            }
        }
    }

    /**
     * Matches by type and track id and returns the position in the snapshot, or -1 for a null
     * track or no match.
     */
    private int trackIndexOf(TvTrackInfo track) {
        if (track != null) {
            TvTrackInfo.Type type = track.getType();
            for (int i = 0; i < mTracks.size(); i++) {                
                if (mTracks.get(i).getType() == type
                        && mTracks.get(i).getProp(TvTrackInfo.PROP_ID) == track.getProp(TvTrackInfo.PROP_ID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean setLang(TvTrackInfo.Type type, String lang) {
        Log.d(TAG, "setLang type: " + type + ", lang: " + lang);
        if (mTracks == null) {
            return false;
        }
        // A null language clears the choice, which setTrack supports only for subtitles.
        if (lang == null) {
            return setTrack(type, null);
        }
        // The first track of the type whose code matches is selected; for example, eng with the
        // audio type picks the first English audio track.
        for (int i = 0; i < mTracks.size(); i++) {
            if (mTracks.get(i).getType() == type 
                    && lang.equals(langCodeOf(mTracks.get(i)))) {
                return setTrack(type, i);
            }
        }
        return false;
    }

    /**
     * Same language code as MediaFormatImpl publishes for the track.
     */
    private static String langCodeOf(TvTrackInfo track) {
        Object language = track.getProp(TvTrackInfo.PROP_LANGUAGE);
        if (language == TvSystem.Language.ZH) {
            return "chi";
        } else if (language == TvSystem.Language.EN) {
            return "eng";
        }
        return "und";
    }

    boolean setTrack(TvTrackInfo.Type type, Integer trackIndex) {
        Log.d(TAG, "setTrack type: " + type + ", index: " + trackIndex);
        // A null index deselects subtitles; for any other type, it returns false without touching
        // the channel.
        if (trackIndex == null) {
            if (type == TvTrackInfo.Type.SUBTITLE) {
                return mChannel.selectTrack(null);
            }
        } else if (trackIndex < mTracks.size()) {
            return mChannel.selectTrack(mTracks.get(trackIndex));
        }
        return false;
    }

    int getChannelId() {
        return mChannel.getProp(Channel.PROP_ID);
    }

    public Channel getChannel() {
        return mChannel;
    }

    @Override
    public String toString() {
        return "TvPlayProgram " + getChannelId() + " - " + getProp(PROP_TITLE);
    }

    @Override
    public void dump(Dumpper dumpper) {
        super.dump(dumpper);
    }

}
