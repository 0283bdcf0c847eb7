/*
 * Extends MediaPlayer with extension commands that are sent through the player's reflective invoke
 * call as Parcel requests: capability lookup, source switching and live base time. Each request
 * starts with the same interface token followed by a command id, and the reply Parcel is read back
 * as a string array, an int or a long. A shared static instance answers capability questions for
 * callers that have no player of their own. The same instance builds a joint program: the
 * remaining programs of a package are merged into a single segment-list URL whose duration and
 * boundary times come from each program.
 */
package com.ixraren.wallpaperplayer.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;

import com.ixraren.player.MediaExtensions;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.reflect.ObjectWrapper;

import java.util.Arrays;

/**
 * Handle custom methods like getCaps and switchSource
 */
public class ExtendMediaPlayer extends MediaPlayer implements MediaExtensions{
    private static final String TAG = "ExtendMediaPlayer";

    /**
     * Written first into every request; the int that follows chooses which extension command the
     * player runs.
     */
    private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
    private static final int INVOKE_ID_GET_CAPS = 90000;
    public static final int INVOKE_ID_SWITCH_SOURCE = 90001;
    public static final int INVOKE_ID_GET_LIVE_BASE_TIME = 9002;

    private ObjectWrapper<MediaPlayer> mObjectWrapper;
    private String[] mCaps;

    /**
     * Shared instance with a local segment URL as its source; static capability checks and joint
     * building go through it.
     */
    private static ExtendMediaPlayer sPlayer = new ExtendMediaPlayer("sseg://localhost/");

    public ExtendMediaPlayer(){
        mObjectWrapper = new ObjectWrapper<>(this);

        // When GST_PLUGIN_PATH is unset or empty, caps are fixed to an empty array here, so hasCap
        // never sends the getCaps request on this instance.
        String gst = System.getenv("GST_PLUGIN_PATH");
        Log.d(TAG, "<init> gst: " + gst);
        if(gst == null || gst.isEmpty()){
            mCaps = new String[0];
        }
    }

    public ExtendMediaPlayer(String url){
        this();

        // Failures are logged and ignored so that the static instance can still be constructed.
        try{
            setDataSource(url);
        }catch(Exception ignored){
            Log.w(TAG, "<init>", ignored);
        }
    }

    public static boolean hasStaticCap(String cap){
        return sPlayer.hasCap(cap);
    }

    public static PlayInfo sjoint(PlayPackage pack, PlayInfo info, PlayInfo lastInfo){
        return sPlayer.joint(pack, info, lastInfo);
    }

    /**
     * Caps are queried once and then cached; a failed query (null) is cached as an empty array, so
     * later lookups return false without retrying. Synchronized so concurrent first calls share
     * one query.
     */
    public synchronized boolean hasCap(String cap){
        if(mCaps == null){
            mCaps = getCaps();
            if(mCaps == null)
                mCaps = new String[0];
        }
        return Arrays.asList(mCaps).contains(cap);
    }

    @Override
    public PlayInfo joint(PlayPackage pack, PlayInfo info, PlayInfo lastInfo){
        if(!hasStaticCap("com.ixraren.player.JOINT_MEDIA"))
            return null;
        if(info == null)
            return null;

        // When the new info has the same status as the previous one, the previous result is
        // updated in place and reused instead of rebuilding the URL.
        if(lastInfo != null && lastInfo.getStatus().equals(info.getStatus())){
            lastInfo.apply(info);
            return lastInfo;
        }

        // At least two programs must remain from the current index onward; with 5 programs, index
        // 3 passes (5 >= 5) and index 4 returns null.
        if(pack.getProgramCount() < info.getIndex() + 2)
            return null;

        final boolean canPlayImage = hasStaticCap("com.ixraren.player.IMAGE_MEDIA");

        StringBuilder builder = new StringBuilder();
        builder.append("<segments>");
        int duration = 0;
        final int[] timeEvents = new int[pack.getProgramCount()];
        final String externalDir = Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
        for(int i = info.getIndex(); i < pack.getProgramCount(); i++){
            PlayProgram program = pack.getProgram(i);
            String mimeType = program.getPropDef(PlayProgram.PROP_MINE_TYPE, "");
            // A single image program aborts the whole join when the player lacks image support.
            if(!canPlayImage && mimeType.startsWith("image/"))
                return null;
            String url = program.getProp(PlayProgram.PROP_PLAY_URL);
            if(url.startsWith("/"))
                url = "file://" + url;
            // Every play URL containing this prefix has it replaced by /data/media before being
            // embedded.
            url = url.replace(externalDir, "/data/media");
            builder.append("<segment>")
                    .append("<url>")
                    .append(url)
                    .append("</url>");
            // A program without a duration adds nothing, so its time event repeats the previous
            // total.
            if(program.hasProp(PlayProgram.PROP_DURATION)){
                builder.append("<duration>")
                        .append(program.getProp(PlayProgram.PROP_DURATION))
                        .append("</duration>");
                duration += program.getProp(PlayProgram.PROP_DURATION);
            }
            // Cumulative end times are stored by absolute program index; entries before
            // info.getIndex() stay 0 and are cut off by the copy below.
            timeEvents[i] = duration;
            builder.append("</segment>");
        }
        builder.append("</segments>");
        // The whole segment list travels URI-encoded inside one query parameter.
        final String url = "sseg:///?segment=" + Uri.encode(builder.toString());

        // Example: index 0 with durations 10, 20, 30 gives timeEvents [10, 30, 60] and duration
        // 60; the range stops before the last program, so the program receives [10, 30], the
        // boundaries between segments.
        PlayProgram program = new JointPlayProgram(url, duration, Arrays.copyOfRange(timeEvents, info.getIndex(), pack.getProgramCount() - 1));
        PlayInfo playInfo = new PlayInfo(info);
        playInfo.setProgram(program);
        return playInfo;
    }

    public static String[] getStaticCaps(){
        // Uses the cached caps when present; otherwise it queries without storing the result.
        return sPlayer.mCaps != null ? sPlayer.mCaps : sPlayer.getCaps();
    }

    @Override
    public String[] getCaps() {
        // Both Parcels are recycled in finally on every path; any exception during the exchange
        // yields null.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInterfaceToken(IMEDIA_PLAYER);
            request.writeInt(INVOKE_ID_GET_CAPS);
            invoke_(request, reply);
            return reply.createStringArray();
        } catch (Exception e) {
            Log.w(TAG, "getCaps", e);
            return null;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public boolean switchSource(String url, int completeRequired) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInterfaceToken(IMEDIA_PLAYER);
            request.writeInt(INVOKE_ID_SWITCH_SOURCE);
            request.writeString(url);
            request.writeInt(completeRequired);
            invoke_(request, reply);
            int result = reply.readInt();
            // A reply of 0 counts as success; any other value, or an exception, gives false.
            return result ==  0;
        } catch (Exception e) {
            Log.w(TAG, "switchSource", e);
            return false;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public long getLiveBaseTime(){
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInterfaceToken(IMEDIA_PLAYER);
            request.writeInt(INVOKE_ID_GET_LIVE_BASE_TIME);
            invoke_(request, reply);
            return reply.readLong();
        } catch (Exception e) {
            Log.w(TAG, "getLiveBaseTime", e);
            // -1 is the failure value for callers.
            return -1;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    private void invoke_(Parcel request, Parcel reply){
        // Calls the MediaPlayer method named invoke reflectively, through the wrapper built around
        // this instance.
        mObjectWrapper.invoke("invoke", request, reply);
    }

    /**
     * Program holding the joint URL, the summed duration and the segment boundary times.
     */
    private static class JointPlayProgram extends PlayProgram{
        JointPlayProgram(String url, int duration, int[] timeEvents){
            setProp(PROP_TITLE, "Segments");
            setProp(PROP_PLAY_URL, url);
            setProp(PROP_DURATION, duration);
            setProp(PROP_TIME_EVENT, timeEvents);
        }
    }
}
