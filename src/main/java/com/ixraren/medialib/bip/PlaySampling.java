/*
 * Records a playback sample every five seconds while a live program plays, and appends the samples
 * as JSON lines to files under a configured log directory. onProgramStateChanged starts the cycle
 * on INITIALIZED, but only when the program gives a vvid, the provider a rid, the live-current
 * property a positive base time, and the config a log directory; an mBaseTime above zero is the
 * flag that sampling is active. takeSample fills a reused SampleSet, hands a full batch to save,
 * and reposts mRun on the WorkThread handler. STOPPED and every buffering callback flush pending
 * samples, and STOPPED also cancels the pending post and clears the state.
 */
package com.ixraren.medialib.bip;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixraren.medialib.PPTVPlayProgram;
import com.ixraren.medialib.PptvPlayProvider;
import com.ixraren.medialib.PptvPlayProviderFactory;
import com.ixraren.medialib.util.NetworkUtils;
import com.ixraren.player.BasePlayer;
import com.ixraren.player.PlayListener;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThread;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaySampling extends PlayListener implements Dumpable{

    private static final String TAG = "PlaySampling";
    /**
     * Milliseconds on the uptimeMillis clock, since mNextTime is advanced by it before postAtTime;
     * add also divides positions by it to compute bid.
     */
    private static final int SAMPLE_INTERVAL = 5000;
    /**
     * Sets the size of the preallocated sample array and the batch that triggers a save, so a full
     * batch spans 12 × 5000 ms = 60 s.
     */
    private static final int SAMPLE_PER_FILE = 12;
    private static final int SAMPLE_FILE_COUNT = 60; // oldest file is deleted beyond this count

    /**
     * Set only from the PROP_LOG_DIR property; while it is null, INITIALIZED never starts
     * sampling.
     */
    private File mCacheDir;
    /**
     * Directory named vvid_rid under mCacheDir that save writes into; it is cleared to null on
     * STOPPED.
     */
    private File mVvidDir;
    private BasePlayer mPlayer;
    private Context mContext;

    /**
     * File names relative to mVvidDir; index 0 is deleted and dropped once the list reaches
     * SAMPLE_FILE_COUNT.
     */
    List<String> mFiles = new ArrayList<String>();

    /**
     * Base from PROP_LIVE_CURRENT that is added to every sample position; it is reset to 0 when
     * setup fails or playback stops, which turns sampling off.
     */
    private long mBaseTime;
    /**
     * Absolute uptimeMillis target for the next run; advancing it by a fixed step from the start,
     * not from when a run happened, keeps samples on a 5 s grid even when a run is late.
     */
    private long mNextTime;

    private SampleSet mSamples;

    /**
     * One fixed instance, so removeCallbacks on STOPPED can find and cancel the pending post.
     */
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            takeSample();
        }};


    public PlaySampling(PptvPlayProviderFactory.LiveQosConfig liveConfig, BasePlayer player) {
        mPlayer = player;
        mContext = mPlayer.getContext();
        
        if (liveConfig.hasProp(PptvPlayProviderFactory.LiveQosConfig.PROP_LOG_DIR)) {
            mCacheDir = new File(liveConfig.getProp(PptvPlayProviderFactory.LiveQosConfig.PROP_LOG_DIR));
        }
    }
    
    @Override
    public synchronized void onProgramStateChanged(PlayStatus.ProgramState state) {
        Log.d(TAG,"onProgramStateChanged state: "+state);
        if (state == PlayStatus.ProgramState.INITIALIZED) {
            // The casts require a PPTVPlayProgram and a PptvPlayProvider; other types throw
            // ClassCastException.
            String vvid = ((PPTVPlayProgram)getProgram()).getVvid();
            String rid = ((PptvPlayProvider)getProvider()).getRid(getIndex());
            mBaseTime = getProgram().getPropDef(PlayProgram.PROP_LIVE_CURRENT, 0L);
            Log.d(TAG,"onProgramStateChanged vvid: "+vvid +", rid: "+rid+", mBaseTime: "+mBaseTime);
            
            // Created before the checks, so mSamples is non-null after any INITIALIZED, which the
            // STOPPED reset relies on.
            mSamples = new SampleSet(mBaseTime);
            
            if (vvid != null && rid != null && mBaseTime > 0 && mCacheDir != null) {
                mVvidDir = new File(mCacheDir, vvid+"_"+rid);

                Log.d(TAG,"onProgramStateChanged mVvidDir: "+mVvidDir);
                mVvidDir.mkdirs();

                // The first sample is taken now; later ones follow at +5000 ms, +10000 ms, and so
                // on.
                mNextTime = SystemClock.uptimeMillis();
                takeSample();
            } else {
                // A zero base marks sampling inactive, so onBuffering and STOPPED skip save.
                mBaseTime = 0;
            }
        } else if (state == PlayStatus.ProgramState.STOPPED) {
            // The pending post is removed before the flush, so no further sample is taken for this
            // program.
            WorkThread.getHandler().removeCallbacks(mRun);
            // Writes out a partial batch of fewer than 12 samples before the state is cleared.
            if (mBaseTime > 0) save();

            mVvidDir = null;
            mBaseTime = 0;
            mNextTime = 0;
            
            // If STOPPED comes before any INITIALIZED, mSamples is still null here and the reset
            // is skipped.
            if (mSamples != null) mSamples.reset();
            }
    }

    @Override
    public void onBuffering(boolean start) {
        // Flushes a partial batch at each buffering start and end, so samples from before a stall
        // reach disk.
        if (mBaseTime > 0) save();
    }
    
    private synchronized void takeSample() {
        // This guard keeps add inside the 12 slots; if a save failed and left count at 12, no
        // sample is added and the next tick retries the save.
        if (mSamples.count < SAMPLE_PER_FILE) mSamples.add(mPlayer.getCurrentPosition(), getProgramStatus(), getNetType());

        if (mSamples.count == SAMPLE_PER_FILE) save();

        // Reposts only while active; Handler.postAtTime uses the uptimeMillis time base, which
        // matches mNextTime.
        if (mBaseTime > 0) {
            mNextTime += SAMPLE_INTERVAL;
            WorkThread.getHandler().postAtTime(mRun, mNextTime);
        }
    }
    
    private void save() {
        if (mSamples.count != 0) {
            if (mFiles.size() >= SAMPLE_FILE_COUNT) {
                new File(mVvidDir, mFiles.get(0)).delete();
                mFiles.remove(0);
            }
            
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String name = "player_"+time+".json";
            
            if (mFiles.isEmpty()) {
                mFiles.add(name);
            } else {
                name = mFiles.get(0);
            }
            
            File file = new File(mVvidDir, name);
            
            try {
            // Append mode, so repeated saves to the same name add lines rather than overwrite.
            FileOutputStream fos = new FileOutputStream(file, true);
                Gson json = new Gson();
                // Writes one UTF-8 JSON object per line, for slots 0 to count − 1.
                for (int i = 0; i < mSamples.count; i++) {
                    fos.write(json.toJson(mSamples.samples[i]).getBytes("UTF-8"));
                    fos.write('\n');
                }
                fos.close();

                // Reached only after a successful write; if an exception occurs, the samples are
                // kept for the next save.
                mSamples.reset();
            } catch (Exception e) { Log.w(TAG, "save", e); };
            }
    }

    private int getNetType() {
        return NetworkUtils.getNetworkType(mContext);
        }
    @Override
    public void dump(Dumpper d) {
        d.dump("mCacheDir", mCacheDir);
        d.dump("mVvidDir", mVvidDir);
        d.dump("mBaseTime", mBaseTime);
        d.dump("mNextTime", mNextTime);
        d.dump("mSamples", mSamples);
    }
    
    /**
     * A fixed pool of Sample objects reused across batches; reset only zeroes count, so later adds
     * overwrite the old values.
     */
    private static class SampleSet implements Dumpable{
        Sample[] samples = new Sample[SAMPLE_PER_FILE];
        long base;
        int count;
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        SampleSet(long baseTime) {
            base = baseTime;
            for (int i = 0; i < samples.length; i++) {
                samples[i] = new Sample();
                // Every slot gets mod "player" here once; add never changes it.
                samples[i].mod = "player";
        }
        }

        /**
         * Expects count < SAMPLE_PER_FILE, because it indexes the array without a bound check.
         */
        void add(int pos, PlayStatus.ProgramStatus ps, int nt) {
            final Sample s = this.samples[this.count];
            s.logTime = format.format(new Date());
            s.sys_tm = SystemClock.uptimeMillis();
            // IDLE and any unlisted state map to 0, INITIALIZING through PREPARED map to 1, PAUSED
            // maps to 3, and STARTED maps to 2, or to 4 while buffering, or to 1 when buffering
            // during a seek; states 0 and 1 force the player position to 0, so pos equals base.
            switch (ps.getState()) {
                case IDLE:
                    s.ps = 0; pos = 0; break;
                case INITIALIZING:
                case INITIALIZED:
                case PREPARING:
                case PREPARED:
                    s.ps = 1; pos = 0; break;
                case PAUSED: s.ps = 3; break;
                case STARTED: s.ps = 2;
                    if (ps.isBuffering()) { s.ps = 4; if (ps.isSeeking()) s.ps = 1; }
                    break;
                default: s.ps = 0; break;
                }
            s.pos = this.base + pos;
            // Integer division floors to a 5000-wide step before multiplying by 5; for example,
            // pos 12345 → 12345 / 5000 = 2 → bid 10.
            s.bid = s.pos / SAMPLE_INTERVAL * 5L;
            // Shifts the network type up by one, and folds 10 back to 1, so both 0 and 9 give 1.
            s.nt = nt + 1;
            if (s.nt == 10) s.nt = 1;
            this.count++;
            }

        public void reset() {
            this.count = 0;
        }

        @Override
        public void dump(Dumpper d) {
            d.dump("base", base);
            d.dump("count", count);
            d.dump("samples", samples);
        }

        private static class Sample implements Dumpable{
            String logTime;
            String mod;
            long bid;
            long pos;
            int ps;
            int nt;
            /**
             * Gson writes this field under the key sys-tm, and dump uses the same key.
             */
            @SerializedName("sys-tm")
            long sys_tm;

            @Override
            public void dump(Dumpper d) {
                d.dump("logTime", logTime);
                d.dump("bid", bid);
                d.dump("pos", pos);
                d.dump("ps", ps);
                d.dump("nt", nt);
                d.dump("sys-tm", sys_tm);
            }
        }
    }
}
