/*
 * Drives one Android MediaCodec video decoder through static methods and static state, so only one
 * decoder exists at a time. ConfigureMediaCodec creates the decoder, configures it against the
 * surface passed earlier to setSurface, and then calls start, which caches the codec's buffer
 * arrays. Input is fed in two steps: dequeueInputBuffer stores a free slot in inputIndex, then
 * queueInputBuffer fills that slot. renderVideoBuffer takes one decoded frame, lets
 * renderVideoframe sleep to pace it against the audio clock, and then shows the frame on the
 * surface or drops it. flush and close reset the timing state, and close also releases the codec.
 */
package com.youku.jni;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.youku.player.base.logger.LG;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MediaCodecPlayer {
    private static final String TAG = "MediaCodecPlayer";

    private static MediaCodec decoder;
    /**
     * These arrays are fetched in start. queueInputBuffer indexes inputBuffers by inputIndex.
     */
    static ByteBuffer[] inputBuffers;
    static ByteBuffer[] outputBuffers;
    /**
     * Once either flag is set, queueInputBuffer or renderVideoBuffer returns -1 at once. Only
     * close clears the flags.
     */
    static boolean mSawInputEOS = false;
    static boolean mSawOutputEOS = false;
    /**
     * Slot returned by the last dequeueInputBuffer call. A value of -1 means no slot was free.
     */
    static int inputIndex = -1;
    private static MediaFormat format;
    private static Surface mSurface;
    static int nLogCount = 0;
    static int nLogCount2 = 0;
    /**
     * Pts of the last frame, in ms. ConfigureMediaCodec, flush and close set it to -1, which marks
     * that no frame has been seen yet.
     */
    static long lastestVideoPts = 0;
    /**
     * Wall-clock time, in ms, at which the next frame is due.
     */
    static long videoRenderTime = 0;
    /**
     * Expected gap between frames, in ms, as passed to ConfigureMediaCodec.
     */
    static long videoTickCount = 0;
    /**
     * Subtracted from each frame pts so that the returned pts start near zero.
     */
    static long videoBeginPts = 0;
    /**
     * Counts consecutive frames that trail the audio by more than 300 ms.
     */
    static int video_lag_count = 0;
    
    static void sleepForAWhile(long ms) {
        try {
        Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes a frame pts in ms and the audio position, sleeps as needed, and returns either the pts
     * minus videoBeginPts to show the frame or -1 to drop it. The return value comes from vpts as
     * passed in. The zero-pts correction below changes only lastestVideoPts.
     */
    static long renderVideoframe(long vpts, 
            boolean resyncAV,
            long currentAudioPts) {
        
        long new_vpts = vpts - videoBeginPts;
        
        // The first frame after a reset becomes the baseline.
        if (lastestVideoPts == -1) {
            lastestVideoPts = vpts;
            LG.d(TAG, "revise lastestVideoPts to videoPts:" + vpts
                + " due to -1.");
        } else if (vpts == 0 && lastestVideoPts > 0) {
            // A pts of 0 after real ones is taken as one tick after the last frame. Example: last
            // 1000 and tick 40 give 1040.
            vpts = lastestVideoPts + videoTickCount;
            LG.d(TAG, "pts is 0 and revise to videoPts:" + vpts);
        } else if (vpts-lastestVideoPts<15 
                || vpts-lastestVideoPts>80){
            LG.d(TAG, "pts warning videoPts:%lld" + vpts
                    + ",last_videoPts:%lld" + lastestVideoPts);
        }
        lastestVideoPts = vpts;
        
        // On a resync, waits out a video lead over audio of 60 to 200 ms, capped at 200 ms, and
        // then restarts the schedule from now, so the delay computed below starts near zero.
        // Example: a lead of 150 sleeps 150 ms; a lead of 500 sleeps 200 ms.
        if (resyncAV) {
            LG.d(TAG, "resync av for video:" + new_vpts
                    + ",referPts:" + currentAudioPts);
            long diff_ms = new_vpts - currentAudioPts;
            if (diff_ms >= 60 && diff_ms <= 200) {
                sleepForAWhile(diff_ms);
            } else if (diff_ms > 200){
                sleepForAWhile(200);
            }
            videoRenderTime = System.currentTimeMillis();
        }
        
        // Time left until the scheduled render. Zero or less means the frame is late and no sleep
        // happens.
        long delayMs = videoRenderTime - System.currentTimeMillis();
        long diff_ms = new_vpts - currentAudioPts;
        // These adjustments apply only while there is still time to wait. Examples with a delay of
        // 20: video ahead by 400 gives 30, ahead by 100 gives 28, behind by 100 gives 12, and
        // behind by 400 gives no sleep.
        if (delayMs > 0) {
            if (diff_ms > 300) {
                delayMs = (long)(delayMs * 1.5);
                LG.d(TAG, "double delay to:" + delayMs
                    + " for diff_ms:" + diff_ms);
            } else if (diff_ms > 40 && diff_ms <= 300) {
                delayMs += 8;
            } else if (diff_ms < -40 && diff_ms >= -300) {
                delayMs -= 8;
            } else if (diff_ms < -300) {
                // On the first lagging frame the count is even, so that frame is dropped. The next
                // lagging frame is shown and resets the count, so lagging frames are dropped
                // alternately.
                if (video_lag_count % 2 == 0) {
                    new_vpts = -1;
                }
                ++video_lag_count;
                delayMs = -1;
                LG.d(TAG, "set delay to -1 for diff_ms:" + diff_ms
                        + ",renderPts:" + new_vpts
                        + ",video_lag_count:" + video_lag_count);
            }
        }
        
        LG.d(TAG, "delay:" + delayMs + ",videoRenderTime:" + videoRenderTime
                + ",renderPts:" + new_vpts + ",diff_ms:" + diff_ms
                + ",referPts:" + currentAudioPts);
        
        if (delayMs > 0) 
            sleepForAWhile(delayMs);
        
        // The next frame is due one tick from now, however long this call slept.
        videoRenderTime = System.currentTimeMillis() + videoTickCount;
        if (new_vpts != -1) {
            LG.d(TAG, "start render:" + new_vpts);
            video_lag_count = 0;
        }
        return new_vpts;
    }

    /**
     * Returns true at the first decoder, skipping encoders, whose supported types include the HEVC
     * MIME type, compared without regard to case. Any throwable during the scan gives false.
     */
    public static boolean supportHEVCDecoder() {
        try {
            int count = MediaCodecList.getCodecCount();
            for (int nCount = 0; nCount < count; nCount++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(nCount);
                if (codecInfo == null) {
                    continue;
                }
                if (codecInfo.isEncoder()) {
                    continue;
                }
                LG.d(TAG, "codec["+nCount+"]"+"  name: " + codecInfo.getName());
                String[] types = codecInfo.getSupportedTypes();
                if (types != null) { 
                    for (int i=0;i <types.length;i++) {
                        LG.d(TAG, " types[" + i + "]:"  + types[i]);
                        if (types[i] != null
                                && types[i].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                            LG.d(TAG,"    ##This devices support HEVC decoder by mediacodec component");
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Call this before ConfigureMediaCodec, which configures the decoder against this surface.
     */
    public static void setSurface(Surface s) {
        LG.d(TAG, "setSurface=" + s);
        mSurface = s;
    }

    /**
     * Replaces any existing decoder through close(0), which keeps the surface. The first cfglength
     * bytes of cfgbuffer become the "csd-0" codec-specific data; with cfglength 0 none is set.
     * Returns false if creation or configuration fails, and otherwise returns the result of start.
     */
    public static boolean ConfigureMediaCodec(String mime, int width, int height, byte[] cfgbuffer, int cfglength, long tickCount, long begin_pts) {
        boolean bRet = false;
        LG.d(TAG, "ConfigureMediaCodec mime="+mime+",width="+width+",height="+height+",cfglength="+cfglength);
        if (decoder != null) {
            close(0);
        }
        try {
            decoder = MediaCodec.createDecoderByType( mime);
            format = MediaFormat.createVideoFormat(mime,width,height);
            // The timing state is reset here so the first frame becomes the pts baseline.
            lastestVideoPts = -1;
            videoTickCount = tickCount;
            videoBeginPts = begin_pts;
            video_lag_count = 0;
        } catch (Exception e){
            LG.e(TAG,"create Decoder or format failed..." + e.getMessage());
            return false;
        }
        
        if(decoder == null){
            LG.e(TAG,"decoder is null.");
            return false;
        }
        else if(format == null){
            LG.e(TAG,"format is null.");
            return false; 
        }
        else {
            try {
                if (cfglength > 0) {
                    ByteBuffer cfgBuf = ByteBuffer.wrap(cfgbuffer, 0, cfglength);  
                    format.setByteBuffer("csd-0", cfgBuf); 
                }
                decoder.configure(format, mSurface, null, 0);
            } catch (Exception e){
                LG.e(TAG,"ConfigureMediaCodec Exception." + e.getMessage());
                return false;
            }
        }


        bRet = start();
        
        return bRet;
    }

    public static boolean start() {
        boolean bRet = false;
        LG.d(TAG,"start");
        if (decoder == null) {
            LG.e(TAG,"start error");     
        } else {
            try {
                // The buffer arrays are read only after decoder.start, and the index-based input
                // and output paths use them.
                decoder.start();
                inputBuffers = decoder.getInputBuffers();
                outputBuffers = decoder.getOutputBuffers();
            } catch (Exception e) {
                LG.e(TAG,"decoder start Exception." + e.getMessage());
                return bRet;     
            }
            LG.d(TAG,"start success...");
            bRet = true;
        }
        return bRet;
    }

    public static boolean flush() {
        boolean bRet = false;
        LG.d(TAG,"flush");
        // Cleared even when there is no decoder, so the next frame is taken as the new baseline.
        lastestVideoPts = -1;
        if (decoder == null) {
            LG.d(TAG,"flush error");     
        } else {
            try {
                decoder.flush();
            } catch (Exception e) {
                LG.e(TAG,"decoder flush Exception." + e.getMessage());
                return bRet;
            }
            bRet = true;
        }
        return bRet;        
    }

    /**
     * A nonzero flag also releases the surface. The internal code is -1 for a decoder failure, -2
     * for a surface failure and -3 for both; any nonzero code returns false. The decoder and
     * surface references are set to null even when their release fails.
     */
    public static boolean close(int flag) {
        int nRet = 0;
        LG.d(TAG,"close:" + flag);
        if(decoder != null){
            try{
                decoder.stop();
                decoder.release();
            } catch (Exception e){
                LG.e(TAG,"decoder close Exception." + e.getMessage());
                nRet = -1;
            } finally {
                decoder = null;
            }
        }
        
        if(flag != 0) {
            LG.d(TAG,"release surface");
            try {
                mSurface.release();
            } catch (Exception e) {
                LG.e(TAG,"release surface Exception." + e.getMessage());
                nRet -= 2;
            } finally {
                mSurface = null;
            }  
        }
        
        // Clears all stream and timing state so a later ConfigureMediaCodec starts clean.
        mSawInputEOS = false;
        mSawOutputEOS  = false;
        inputIndex = -1;
        inputBuffers = null;
        outputBuffers = null;
        format = null;
        lastestVideoPts = -1;
        videoTickCount = 0;
        videoBeginPts = 0;
        video_lag_count = 0;
        if(nRet == 0){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Waits up to 10000 microseconds (10 ms). Returns the slot index, or -1 when none was free, or
     * -2 if the call threw; after a throw, inputIndex keeps its old value.
     */
    public static int dequeueInputBuffer() {
        int nRet = -2;
        // The do-while(false) runs once. A continue jumps to the false test and leaves the loop,
        // so it works as an early exit, here and in the methods below.
        do {
        try {
            inputIndex = decoder.dequeueInputBuffer(10000);
            if(inputIndex == -1){
                nLogCount++;
                // Logs once for every five consecutive empty polls.
                if(nLogCount == 5){
                    LG.d(TAG,"dequeueInputBuffer failed for 5 times.");
                    nLogCount = 0;
                }
            } else {
                nLogCount = 0;
            }
        } catch (Exception e){
            LG.e(TAG,"dequeueInputBuffer Exception." + e.getMessage());
            continue;
        }
        nRet = inputIndex;
        } while (false);
        return nRet;
    }

    /**
     * Fills the slot from the last dequeueInputBuffer call. Returns 0 on success, -1 once end of
     * input has been queued, and -2 without a decoder or when queuing fails. A queuing failure
     * also sets mSawInputEOS, so later calls return -1.
     */
    public static int queueInputBuffer(byte[] buffer, int length, long pts) {
        int nRet = 0;
        do {
        if(mSawInputEOS){
            nRet = -1;
            continue;
        }
        else if(decoder == null){
            nRet = -2;
            continue;
        }
        else{
            LG.d(TAG,"queueInputbuffer index = " + inputIndex + ",length = " + length + 
                        ",pts = " + pts);
        }
   
        long begin_ms = System.currentTimeMillis();
        // With length 0, a pts of 0 queues an empty buffer, a negative pts queues end of stream,
        // and a positive pts queues nothing.
        if(length == 0){
            if(pts == 0){
                try{
                    decoder.queueInputBuffer(inputIndex, 0, 0,  0, 0);
                } catch (Exception e){
                    LG.e(TAG,"queueInputBuffer Exception." + e.getMessage());
                    nRet = -2;
                    mSawInputEOS = true;
                    continue;
                }
            }
            else if(pts < 0){
                LG.d(TAG,"InputBuffer BUFFER_FLAG_END_OF_STREAM");
                mSawInputEOS = true;
                try{
                    decoder.queueInputBuffer(inputIndex, 0, 0,  0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } catch (Exception e){
                    LG.e(TAG,"queueInputBuffer Exception." + e.getMessage());
                    nRet = -2;
                    continue;
                }
            }
        }
        else {
            ByteBuffer byteBuffer = inputBuffers[inputIndex];
            byteBuffer.clear();
            int nCapacity = byteBuffer.capacity();
            if(length <= nCapacity){
                try{
                    byteBuffer.put(buffer, 0, length);
                    // The pts is in ms and MediaCodec takes microseconds, hence the multiplication
                    // by 1000.
                    decoder.queueInputBuffer(inputIndex, 0, length,  pts*1000, 0);
                } catch     (Exception e){
                    LG.e(TAG,"queueInputBuffer Exception." + e.getMessage());
                    nRet = -2;
                    mSawInputEOS = true;
                    continue;
                }
            } else {
                // Data larger than one buffer is split across several slots, all with the same
                // pts. Full chunks carry flag 32 and the remainder carries flag 0. Example: 2500
                // bytes with capacity 1000 queue 1000, then 1000, then 500.
                int offset = 0;
                LG.d(TAG,"bitstream buffer size exceeds capacity:" + nCapacity);
                while(length > nCapacity){
                    try{
                        byteBuffer.put(buffer, offset, nCapacity);   //store the bitstream data to inputbuffer
                        decoder.queueInputBuffer(inputIndex, 0, nCapacity,  pts*1000, 32);
                    } catch     (Exception e){
                        LG.e(TAG,"queueInputBuffer Exception." + e.getMessage());                
                        nRet = -2;
                        mSawInputEOS = true;
                        return nRet;
                    }
                    // busy-wait until the decoder hands out the next input buffer
                    while(dequeueInputBuffer() == -1){
                        continue;
                    }
                    length -= nCapacity;
                    byteBuffer = inputBuffers[inputIndex];
                    byteBuffer.clear();
                    offset += nCapacity;
                }
                try{
                    LG.d(TAG,"queue remaining buffer byte:" + length);
                    byteBuffer.put(buffer, offset, length);
                    decoder.queueInputBuffer(inputIndex, 0, length,  pts*1000, 0);
                } catch (Exception e) {
                    LG.e(TAG,"queueInputBuffer Exception." + e.getMessage()); 
                    nRet = -2;
                    mSawInputEOS = true;
                    break;
                }
            }
        }
        
        long end_ms = System.currentTimeMillis();
        // Logs only calls that took longer than 20 ms.
        if ((end_ms - begin_ms) > 20) {
            LG.d(TAG,"queueInputBuffer index:" + inputIndex
                    + ",spends(ms):" + (end_ms - begin_ms));
        }
        } while (false);
        
        return nRet;
    }

    /**
     * Returns -1 after end of output, and -2 without a decoder or on a codec failure. Otherwise it
     * returns the shown pts from renderVideoframe, or 0 when no frame was shown: on a format or
     * buffer change, a timeout, a dropped frame, or a pts of zero or less.
     */
    public static long renderVideoBuffer(boolean resyncAV,
            long currentAudioPts) {
        long nRet = -1;
        do {
        if(mSawOutputEOS){
            nRet = -1;
            continue;
        }
        if(decoder == null){
            nRet = -2;
            continue;
        }
    
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIdx = 0;
        try{
            // Waits up to 10 ms for a decoded frame. A negative result is a status code, handled
            // by the first three cases.
            outputIdx = decoder.dequeueOutputBuffer(info, 10000);
        } catch (Exception e){
            nRet = -2;
            LG.e(TAG,"dequeueOutputBuffer Exception." + e.getMessage());
            continue;
        }
        switch (outputIdx) {
        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
            format = decoder.getOutputFormat();
            LG.d(TAG, "New format " + decoder.getOutputFormat());
            break;
        }
        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
            LG.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
            // The array is only stored here. Frames go to the surface by index, not through this
            // array.
            outputBuffers = decoder.getOutputBuffers();
            break;
        }
        case MediaCodec.INFO_TRY_AGAIN_LATER: {
            nLogCount2++;
            if (nLogCount2 >= 3) {  
                LG.d(TAG, "dequeueOutputBuffer timed out!");  
                nLogCount2 = 0;
            }
            break;
        }
        default:
            nLogCount2 = 0;
            LG.d(TAG,"render video buffer time = " + info.presentationTimeUs + ",index = " + outputIdx);
            // presentationTimeUs is in microseconds; dividing by 1000 gives the ms that
            // renderVideoframe expects.
            nRet = renderVideoframe(info.presentationTimeUs/1000,
                        resyncAV,
                        currentAudioPts);
            long begin_ms = System.currentTimeMillis();

           try {
               // A result of -1 releases the buffer without rendering it, so the frame is dropped.
               // Any other result shows the frame on the surface.
               if (nRet == -1) {
                    decoder.releaseOutputBuffer(outputIdx, false);
               } else {
                    decoder.releaseOutputBuffer(outputIdx, true);
               }
           } catch (Exception e){
               LG.e(TAG,"releaseOutputBuffer Exception." + e.getMessage());
               nRet = -2;
               mSawOutputEOS = true;
               continue;
           }

            long end_ms = System.currentTimeMillis();
            if ((end_ms - begin_ms) > 20) {
                LG.d(TAG,"releaseOutputBuffer index:" + outputIdx
                    + ",spends(ms):" + (end_ms - begin_ms));
            }
            break;
        }
             
        // Checked after the release, so a frame arriving with the end flag is still handled before
        // later calls start returning -1.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LG.d(TAG,"OutputBuffer BUFFER_FLAG_END_OF_STREAM");
            mSawOutputEOS = true;
        }
        
        // Status results and non-positive pts both become 0, so callers see only a positive pts
        // when a frame was shown.
        if (outputIdx < 0 || nRet <= 0) {
            nRet = 0;
        }
        } while (false);
        
        return nRet;
    }
    
}
