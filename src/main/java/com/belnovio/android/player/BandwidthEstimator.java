/*
 * Produces a single numeric score from playback timing, recorded samples and a reported rate, and
 * lets that score grow with time once it is fixed. A session begins with reset(), which archives
 * the previous score, clears the per-session lists and starts a warm-up phase that setRate() ends.
 * While no score is fixed, getEstimate() computes one on the fly once more than 10 seconds have
 * passed. updateEstimate() fixes a score and its timestamp, after which getEstimate() adds about
 * 100 per elapsed minute, up to 1000. getEstimate() returns 0 once incrementSampleCount() has been
 * called more than 10 times.
 */
package com.belnovio.android.player;

import java.util.ArrayList;

public final class BandwidthEstimator {
    public int subState;
    public int count;
    public int state;

    /**
     * History of scores archived by reset(); getEstimate() falls back to the last one until a new
     * score can be computed.
     */
    private ArrayList<Long> recentRates;
    private ArrayList<Long> bufferedSizes;
    private boolean warmingUp;
    private boolean hasEstimate;
    private long estimateTime;
    /**
     * Seconds a score of 10 or less must wait before it starts to grow; updateEstimate() moves it
     * in steps of 60, never below its initial 240.
     */
    private int threshold;
    /**
     * Starts at 1000, but reset() sets it to 0 after archiving it.
     */
    private long estimate;
    private int forcedValue;
    private ArrayList<Long> sampleTimes;
    private ArrayList<Long> sampleDurations;
    private int sampleCount;
    private long elapsedTime;
    private long startOffset;
    private long rate;
    private long startTime;
    private long lastReportTime;

    public BandwidthEstimator() {
        this.sampleTimes = new ArrayList<Long>();
        this.sampleDurations = new ArrayList<Long>();
        this.bufferedSizes = new ArrayList<Long>();
        this.recentRates = new ArrayList<Long>();
        this.lastReportTime = 0;
        this.elapsedTime = 0;
        this.hasEstimate = false;
        this.threshold = 240;
        this.startOffset = 0;
        this.estimate = 1000;
        this.state = 0;
        this.subState = -1;
        this.count = 0;
        this.warmingUp = false;
        this.startTime = 0;
        this.estimateTime = 0;
        this.forcedValue = 0;
        this.rate = 0;
    }

    // Combines elapsed play time, recorded samples and the last rate into one value
    private long computeEstimate() {
        // A forced value with state 0 gives 0, and during warm-up the score is 0 or 10 from the
        // same fields, so the timing formula below is skipped.
        if (this.forcedValue > 0 && this.state == 0) {
            return 0;
        }
        if (this.warmingUp) {
            return this.forcedValue > 0 ? 0 : (this.state > 0 && this.subState == 0) ? 10 : 0;
        }
        // Rate bonus: 160 up to 3000, then 100, 60, 40 and 20 above 4000, 6000, 8000 and 10000; a
        // rate from 3001 to 4000 or below 0 adds nothing, and an unset rate of 0 adds 200.
        long rateThreshold = 0;
        if (this.rate > 0) {
            if (this.rate <= 3000) {
                rateThreshold = 160;
            } else if (this.rate > 10000) {
                rateThreshold = 20;
            } else if (this.rate > 8000) {
                rateThreshold = 40;
            } else if (this.rate > 6000) {
                rateThreshold = 60;
            } else if (this.rate > 4000) {
                rateThreshold = 100;
            }
        } else if (this.rate == 0) {
            rateThreshold = 200;
        }
        double duration = (double) this.elapsedTime / 1000.0d;
        int sampleTimesSize = this.sampleTimes.size();
        int sampleDursSize = this.sampleDurations.size();
        // Fewer samples give a larger base, a quarter of which is added at the end, e.g. 400 with
        // no samples adds 100.
        int sampleChangeThreshold = sampleTimesSize > 12 ? 100 : sampleTimesSize > 8 ? 200 : sampleTimesSize > 4 ? 300 : sampleTimesSize > 1 ? 360 : 400;
        long changeRate = 180;
        int lastIndex = 1;
        long totalSampleDuration = 0;
        // At indices 4, 8, 12 and so on, each sample less than 120000 after the one four places
        // earlier lowers changeRate by 10, so closely spaced samples eat into its 180 points,
        // floored at 0 below.
        for (int i = 0; i < sampleTimesSize; i++) {
            long duration2 = this.sampleDurations.get(i).longValue();
            if (i >= lastIndex * 4) {
                long computedRate = this.sampleTimes.get(i - 4).longValue();
                if (this.sampleTimes.get(i).longValue() - computedRate < 120000) {
                    changeRate -= 10;
                }
                lastIndex++;
            }
            totalSampleDuration += duration2;
        }
        // Fraction of elapsed seconds not covered by sample durations, clamped at 0 before it is
        // scaled to points.
        double sampleRate = (duration - (totalSampleDuration / 1000.0d)) / duration;
        long durationBonus = duration > 10800.0d ? 360 : duration > 7200.0d ? 300 : duration > 3600.0d ? 200 : duration > 1800.0d ? 100 : duration > 1200.0d ? 50 : duration > 600.0d ? 30 : duration > 60.0d ? 20 : 10;
        long changeRateAdj1 = (long) (sampleChangeThreshold * 0.25d);
        long changeRateAdj2 = (long) ((sampleRate < 0.0d ? 0.0d : sampleRate) * 100.0d);
        long changeRateAdj3 = changeRate < 0 ? 0 : changeRate;
        // Example: 120 s elapsed, no samples and rate 5000 give 100 + 180 + 100 + 20 + 100 = 500.
        return (changeRateAdj2 + changeRateAdj3) + changeRateAdj1 + durationBonus + rateThreshold;
    }

    public final long getEstimate() {
        long result = 0;
        // After more than 10 calls to incrementSampleCount() the result stays 0.
        if (this.sampleCount <= 10) {
            if (!this.hasEstimate) {
                boolean flag = false;
                if (this.startTime > 0) {
                    if (this.warmingUp) {
                        if (this.forcedValue > 0) {
                            this.estimate = 0;
                            flag = true;
                        } else if (this.state > 0 && this.subState == 0) {
                            this.estimate = 10;
                            flag = true;
                        }
                    } else {
                        // Elapsed time runs from reset() minus any offset set by setOffset() or
                        // setTiming().
                        this.elapsedTime = (System.currentTimeMillis() - this.startTime) - this.startOffset;
                        if (this.elapsedTime > 10000) {
                            this.estimate = computeEstimate();
                            flag = true;
                        }
                    }
                }
                // Without a fresh computation, the last archived score from an earlier session
                // takes precedence over the current field.
                if (flag || this.recentRates.size() <= 0) {
                    result = this.estimate;
                }else {
                    int index = this.recentRates.size() - 1;
                    result = this.recentRates.get(index).longValue();
                }

            } else {
                // Growth is 1.6667 per second: an estimate of 500 read 60 s after updateEstimate()
                // gives 600, and an estimate of 10 with threshold 240 read 300 s later gives 10 +
                // 60 × 1.6667 = 110.
                double duration = (double) (System.currentTimeMillis() - this.estimateTime) / 1000.0d;
                result = this.estimate;
                if (this.estimate <= 10) {
                    if (duration > this.threshold) {
                        result = (long) (result + (duration - threshold) * 1.6666666666666667d);
                    }
                } else {
                    result = (long) (result + duration * 1.6666666666666667d);
                }

                // Capped at 1000.
                if (result > 1000.0d) {
                    result = 1000;
                }
            }
        }
        return result;
    }

    public final void reset() {
        // The score of the ending session is archived before it is zeroed, and the list is trimmed
        // once it holds more than 10.
        this.recentRates.add(Long.valueOf(this.estimate));
        if (this.recentRates.size() > 10) {
            int removeCount = this.recentRates.size();
            for (int i = 0; i < removeCount - 10; i++) {
                this.recentRates.remove(i);
            }
        }
        this.hasEstimate = false;
        this.forcedValue = 0;
        this.elapsedTime = 0;
        this.startOffset = 0;
        this.rate = 0;
        this.estimate = 0;
        this.state = 0;
        this.subState = -1;
        this.count = 0;
        this.warmingUp = false;
        this.estimateTime = 0;
        this.sampleTimes.clear();
        this.sampleDurations.clear();
        this.bufferedSizes.clear();
        this.hasEstimate = false;
        // Warm-up lasts until setRate() is called; sampleCount, threshold and lastReportTime carry
        // over into the new session.
        this.warmingUp = true;
        this.startTime = System.currentTimeMillis();
    }

    public final void setRate(long rate) {
        this.rate = rate;
        this.warmingUp = false;
    }

    public final void incrementCount() {
        this.count++;
    }

    public final void incrementSampleCount() {
        this.sampleCount++;
    }

    /**
     * Samples are dropped for 60 s after recordBufferedSize(); the first call after that window
     * clears the timestamp so later samples are stored again.
     */
    public final void addSample(long time, long duration) {
        boolean shouldAdd = true;
        if (lastReportTime > 0) {
            if (System.currentTimeMillis() - lastReportTime <= 60000) {
                shouldAdd = false;
            }else {
                lastReportTime = 0;
            }
        }

        if (shouldAdd) {
            this.sampleTimes.add(time);
            this.sampleDurations.add(duration);
        }
    }

    public final void recordBufferedSize(int size) {
        this.bufferedSizes.add((long) size);
        // Starts the 60 s window during which addSample() ignores samples.
        this.lastReportTime = System.currentTimeMillis();
    }

    public final void setOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public final void setTiming(long elapsedTime, long startOffset) {
        this.elapsedTime = elapsedTime;
        this.startOffset = startOffset;
    }

    public final void setForcedValue(int value) {
        this.forcedValue = value;
    }

    public final void updateEstimate() {
        this.estimate = computeEstimate();
        this.estimateTime = System.currentTimeMillis();
        this.hasEstimate = true;

        // Repeated low scores lengthen the growth delay each time, while any higher score shortens
        // it back toward 240.
        if (this.estimate <= 10) {
            this.threshold += 60;
        } else if (this.threshold > 240) {
            this.threshold -= 60;
        }
    }
}
