/*
 * A watchdog ticks once per second on a java.util.Timer. Each tick samples process CPU load
 * through ProcessMonitor and moves a countdown in timeLeft, in seconds, by rules that depend on
 * state. When the countdown runs out, or CPU stays low, the tick posts EVENT_MEDIA_SWITCHSOURCE or
 * EVENT_MEDIA_LOWNETSPEED through ObserverManager. Player callbacks such as enterStartState,
 * startPlaying, onBufferUpdate, startSeekWait and onSeekStart change state and refill timeLeft
 * from the caller's thread, while the timer thread reads and writes the same fields; only samples
 * is guarded by a lock. start() must run for any ticks to happen, and stop() cancels the timer.
 */
package com.belnovio.android.player;

import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.ProcessMonitor;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class PlayerStateMonitor {
    private boolean enabled = false;
    private long startTime = 0;
    boolean buffering = false;
    private long bufferStartTime = 0;
    /**
     * Progress readings of the current buffering episode. The lock on this list is shared by
     * onBufferUpdate and the timer thread.
     */
    ArrayList<Sample> samples = new ArrayList<Sample>();
    /**
     * Index of the last sample already credited to timeLeft; -1 means a new episode, so the next
     * sample's whole percent is credited.
     */
    int lastSampleIndex = -1;
    private int bufferCount = 0;
    /**
     * seeking is set by onSeekStart. skipCount counts timer ticks in the default branch and clears
     * seeking once it passes 60.
     */
    int seeking = 0;
    int skipCount = 0;
    /**
     * Start times of the most recent buffering episodes, used to detect four episodes within 120
     * s.
     */
    private ArrayList<Long> bufferTimes = new ArrayList<Long>();
    private Timer timer = null;
    private TimerTask timerTask = null;
    int tickCount = 0;
    boolean pendingCheck = false;
    int state = 0;
    private int initialCount = 1;
    long playDelay = 3000;
    /**
     * One-shot latches: each lets its timeout post a switch-source message at most once until it
     * is re-armed. canRetryBuffer is re-armed by start() and startPlaying().
     */
    boolean canRetryStart = true;
    boolean canRetryBuffer = true;
    /**
     * After a switch-source post in state 2, the next 10 expired ticks are absorbed before another
     * post.
     */
    int abortCountdown = 0;
    long bufferingTimeout = 5000;
    private long startTimeout = 3000;
    /**
     * Computed once from the initial bufferingTimeout, so it starts at 100000 ms.
     * setBufferingTimeout does not change it; only setMaxBufferWait does.
     */
    long maxBufferWait = bufferingTimeout * 20;
    /**
     * sampleSum and sampleCount form a window of up to 60 CPU readings. avgSample is that window's
     * mean and totalCpu accumulates completed windows; stop() clears totalCpu.
     */
    int sampleCount = 0;
    double sampleSum = 0.0;
    double avgSample = 0.0;
    double cpuUsage = 0.0;
    double totalCpu = 0.0;
    /**
     * Per-tick CPU budget. Multiplied by elapsedTicks, it gives the threshold that totalCpu must
     * stay below before playback counts as stalled.
     */
    double checkInterval = 10.0;
    long elapsedTicks = 0;
    ProcessMonitor cpuMonitor = new ProcessMonitor();
    private double rateFactor = 0.0;
    double timeLeft = 3.0;
    int sourceLimit = 1;
    /**
     * When true, state 3 only lets timeLeft drift upward and never reads the player position.
     */
    boolean positionTracking = true;
    BasePlayer player = null;
    /**
     * After a low-speed notification is sent, the next 60 calls to sendBufferEvent are swallowed.
     */
    private int notifyCooldown = 0;
    float lastPosition = 0.0f;
    boolean paused = false;

    public PlayerStateMonitor() {
        this.enabled = true;
        this.positionTracking = true;
    }

    public final void resetCounter() {
        this.initialCount = 1;
    }

    public final void setStartTimeout(long timeoutMs) {
        if (timeoutMs > 0) {
            this.startTimeout = timeoutMs;
        }
    }

    /**
     * Also resets the countdown to the delay plus 2 s; for example, 4000 gives 6.0. Zero or
     * negative values are ignored.
     */
    public final void setPlayDelay(long delayMs) {
        if (delayMs > 0) {
            this.playDelay = delayMs;
            this.timeLeft = 2.0 + ((double) delayMs) / 1000.0;
        }
    }

    public final void setBufferingTimeout(long timeoutMs) {
        if (timeoutMs > 0) {
            this.bufferingTimeout = timeoutMs;
        }
    }

    public final void setSourceLimit(int limit) {
        if (limit > 0) {
            this.sourceLimit = limit;
        }
    }

    /**
     * For example, exponent 3 gives the cube root of 8, which is 2.0.
     */
    public final void setRateExponent(int exponent) {
        this.rateFactor = Math.cbrt(Math.pow(2.0, (double) exponent));
    }

    public final void setPositionTracking(boolean enable) {
        this.positionTracking = enable;
    }

    public final void setPlayer(BasePlayer player) {
        this.player = player;
    }

    public final void resetCheckInterval() {
        this.checkInterval = 10.0;
    }

    /**
     * Unlike the other setters, this one accepts any value, including zero or negative.
     */
    public final void setMaxBufferWait(long timeoutMs) {
        this.maxBufferWait = timeoutMs;
    }

    /**
     * Rate-limited: after one send, calls 1 to 60 only count down, and the 61st sends again. The
     * timer calls this at most once per tick, so this is roughly once a minute.
     */
    final void sendBufferEvent() {
        if (this.notifyCooldown > 0) {
            this.notifyCooldown--;
            return;
        }
        Message message = new Message();
        message.arg1 = PlayerConst.EVENT_MEDIA_LOWNETSPEED;
        message.arg2 = 0;
        ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null, message);
        this.notifyCooldown = 60;
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both references are nulled and
     * start() builds fresh ones.
     */
    private void stopTimers() {
        this.tickCount = 0;
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
        }
        this.timer = null;
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        this.timerTask = null;
    }

    /**
     * Clears episode state, replaces any running timer, starts CPU monitoring for this process,
     * and schedules the tick task to run first after 1 s. Countdown, seek and CPU totals are not
     * reset here.
     */
    public final void start() {
        this.startTime = 0;
        this.buffering = false;
        this.bufferStartTime = 0;
        synchronized (this.samples) {
            this.samples.clear();
        }
        this.tickCount = 0;
        this.pendingCheck = false;
        this.paused = false;
        this.state = 0;
        this.abortCountdown = 0;
        this.canRetryBuffer = true;
        this.bufferCount = 0;
        this.bufferTimes.clear();
        stopTimers();
        this.tickCount = 0;
        this.pendingCheck = false;
        this.cpuMonitor.start(Process.myPid());
        if (this.timer == null) {
            this.timer = new Timer();
        }
        byte scheduleFlag = 1;
        if (this.timerTask == null) {
            timerTask = new TimerTask() {
                public final void run() {
                    // Callers set pendingCheck when they change state; the next tick restarts
                    // tickCount.
                    if (pendingCheck) {
                        pendingCheck = false;
                        tickCount = 0;
                    }
                    // While paused, nothing is sampled, timeLeft is frozen and nothing is posted.
                    if (!paused) {
                        cpuUsage = cpuMonitor.sample(Process.myPid());
                        // The average is taken before the current reading is added, so it lags by
                        // one tick. On the first tick it is the current reading itself. At 60
                        // readings the window is folded into totalCpu and restarts with the
                        // current reading as its only entry.
                        if (sampleCount >= 60) {
                            avgSample = sampleSum / ((double) sampleCount);
                            totalCpu += sampleSum;
                            sampleSum = 0.0;
                            sampleCount = 0;
                        } else if (sampleCount > 0) {
                            avgSample = sampleSum / ((double) sampleCount);
                        } else {
                            avgSample = cpuUsage;
                        }
                        sampleSum += cpuUsage;
                        sampleCount++;
                        if (state == 0) {
                            timeLeft -= 1.0;
                        } else if (state == 1) {
                            timeLeft -= 1.0;
                            if (buffering) {
                                timeLeft -= 1.0;
                                synchronized (samples) {
                                    if (samples.size() > 0) {
                                        Sample last = samples.get(samples.size() - 1);
                                        if (lastSampleIndex == -1) {
                                            timeLeft += ((double) last.percent) / 10.0;
                                        } else if (lastSampleIndex < samples.size()) {
                                            Sample prev = samples.get(lastSampleIndex);
                                            timeLeft += ((double) (last.percent - prev.percent)) / 10.0;
                                        }
                                        lastSampleIndex = samples.size() - 1;
                                    }
                                }
                            }
                        } else if (state == 2) {
                            // Loses 0.5 s per tick while seeking and 1 s otherwise, halved when
                            // average CPU is 10 or more. For example, seeking with a busy CPU
                            // costs 0.25 s per tick.
                            double dec;
                            if (seeking > 0) {
                                dec = 0.5;
                            } else {
                                dec = 1.0;
                            }
                            if (avgSample < 10.0) {
                                timeLeft -= dec;
                            } else {
                                timeLeft -= dec * 0.5;
                            }
                            synchronized (samples) {
                                if (samples.size() > 0) {
                                    Sample last = samples.get(samples.size() - 1);
                                    if (lastSampleIndex == -1) {
                                        timeLeft += ((double) last.percent) / 10.0;
                                    } else if (lastSampleIndex < samples.size()) {
                                        Sample prev = samples.get(lastSampleIndex);
                                        timeLeft += ((double) (last.percent - prev.percent)) / 10.0;
                                    }
                                    lastSampleIndex = samples.size() - 1;
                                }
                            }
                        } else if (state == 3) {
                            // Without position checks, timeLeft gains 1/60 s per tick. Otherwise,
                            // a moved position refills it to maxBufferWait. A still position costs
                            // 1 s only when the CPU is nearly idle and totalCpu is below the
                            // budget for the next tick. An average of 10 or more also refills it.
                            if (positionTracking || player == null) {
                                timeLeft += 0.016666666666666666;
                            } else {
                                float nowPos = player.GetPos();
                                if (((double) nowPos) != ((double) lastPosition)) {
                                    lastPosition = nowPos;
                                    timeLeft = ((double) maxBufferWait) / 1000.0;
                                } else {
                                    double cpuThreshold = ((double) (elapsedTicks + 1)) * checkInterval;
                                    if (avgSample <= 0.5 && totalCpu > 0.0 && cpuThreshold > totalCpu) {
                                        timeLeft -= 1.0;
                                    } else if (avgSample >= 10.0) {
                                        timeLeft = ((double) maxBufferWait) / 1000.0;
                                    }
                                }
                            }
                        }
                        // Caps the countdown at 600 s so refills and credits cannot push it
                        // higher.
                        if (timeLeft >= 600.0) {
                            timeLeft = 600.0;
                        }
                        Message message;
                        if (state == 0) {
                            // The latch clears even when sourceLimit is 1, in which case nothing
                            // is posted and no later post follows. arg2 1 marks start and
                            // initial-play timeouts.
                            if (timeLeft <= 0.0 && canRetryStart) {
                                canRetryStart = false;
                                message = new Message();
                                message.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                                message.arg2 = 1;
                                if (sourceLimit > 1) {
                                    ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null, message);
                                }
                            }
                        } else if (state == 1) {
                            // When the timeout is not taken, which includes after the latch has
                            // cleared, low average CPU of 5 or less sends a rate-limited low-speed
                            // event.
                            if (timeLeft <= 0.0 && canRetryBuffer) {
                                canRetryBuffer = false;
                                message = new Message();
                                message.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                                message.arg2 = 1;
                                if (sourceLimit > 1) {
                                    ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null, message);
                                }
                            } else if (avgSample <= 5.0) {
                                sendBufferEvent();
                            }
                        } else if (state == 2) {
                            boolean needSwitchSource = false;
                            // Counts only while an episode is open and the countdown has expired.
                            // After a post, ten expired ticks are absorbed, and the 11th posts
                            // again if buffering continues and progress credits have not lifted
                            // timeLeft above zero.
                            if (buffering && timeLeft <= 0.0) {
                                if (abortCountdown > 0) {
                                    abortCountdown--;
                                } else {
                                    abortCountdown = 10;
                                    if (state == 1) {
                                        timeLeft = (playDelay + 0.2 * bufferingTimeout) / 1000.0;
                                    } else if (state == 3) {
                                        timeLeft = ((double) bufferingTimeout) / 1000.0;
                                    }
                                    Log.v("PlayerStateMonitor", "######## PlayerStateMonitor needAbortBuffering Timeout: " + bufferingTimeout + " timeCount: " + tickCount);
                                    if (Utility.DEBUG) {
                                        ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerStateMonitor needAbortBuffering is true, switch_source");
                                    }
                                    needSwitchSource = true;
                                }
                            }
                            if (needSwitchSource) {
                                message = new Message();
                                message.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                                message.arg2 = 2;
                                if (sourceLimit > 1) {
                                    ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null, message);
                                }
                            } else if (avgSample <= 5.0) {
                                sendBufferEvent();
                            }
                        } else {
                            // Handles state 3 and any other value. elapsedTicks grows here, so the
                            // CPU budget is checkInterval times the ticks spent in this branch.
                            elapsedTicks++;
                            if (skipCount > 60) {
                                seeking = 0;
                                skipCount = 0;
                            }
                            if (seeking > 0) {
                                skipCount++;
                            } else {
                                double cpuThreshold = checkInterval * ((double) elapsedTicks);
                                // Requires position checks on, a player, near-zero average CPU, an
                                // expired countdown and totalCpu below the budget. For example,
                                // after 120 ticks with checkInterval 10, totalCpu must be under
                                // 1200. The refill stops the same condition posting again on the
                                // next tick.
                                if (!positionTracking && player != null && avgSample <= 0.1 && timeLeft <= 0.0 && totalCpu > 0.0 && totalCpu < cpuThreshold) {
                                    timeLeft = ((double) maxBufferWait) / 1000.0;
                                    Utility.LogD("com.belnovio.android.player.PlayerStateMonitor", "needAbortPlaying is true, not switch_source");
                                    if (Utility.DEBUG) {
                                        ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerStateMonitor needAbortPlaying is true, reconnect_source");
                                    }
                                    message = new Message();
                                    message.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                                    message.arg2 = 2;
                                    if (sourceLimit > 1) {
                                        ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null, message);
                                    }
                                }
                            }
                        }
                        PlayerStateMonitor.this.tickCount = PlayerStateMonitor.this.tickCount + 1;
                    }
                }
            };
        }
        if (this.timer == null || this.timerTask == null) {
            scheduleFlag = 0;
        }
        if (scheduleFlag != 0) {
            // Timer.schedule runs with fixed delay, so a slow tick pushes the following ones later
            // instead of bunching them.
            this.timer.schedule(this.timerTask, 1000, 1000);
        }
    }

    /**
     * Cancels ticking and clears CPU totals and episode history; start() must be called again to
     * resume.
     */
    public final void stop() {
        this.canRetryBuffer = false;
        this.abortCountdown = 0;
        this.elapsedTicks = 0;
        this.totalCpu = 0.0;
        this.paused = false;
        stopTimers();
        synchronized (this.samples) {
            this.samples.clear();
        }
        this.bufferTimes.clear();
    }

    /**
     * For example, the default 3000 ms start timeout gives a 3.0 s countdown.
     */
    public final void enterStartState() {
        this.state = 0;
        this.timeLeft = ((double) this.startTimeout) / 1000.0;
        this.pendingCheck = true;
    }

    /**
     * Changes only the state; the countdown and canRetryBuffer keep their current values.
     */
    public final void enterPlayingState() {
        this.state = 1;
    }

    /**
     * For example, the default 3000 ms play delay gives 5.0 s.
     */
    public final void startPlaying() {
        this.state = 1;
        this.startTime = System.currentTimeMillis();
        this.canRetryBuffer = true;
        this.timeLeft = ((double) this.playDelay) / 1000.0 + 2.0;
        this.pendingCheck = true;
    }

    /**
     * Adds to the time left instead of replacing it; for example, 5000 ms adds 5.0.
     */
    public final void startSeekWait() {
        this.timeLeft += ((double) this.bufferingTimeout) / 1000.0;
        this.state = 3;
    }

    /**
     * An episode starts when percent is 0 or none is open. In state 1 it adds 20% of
     * bufferingTimeout, for example 1.0 s for 5000 ms, and stays in state 1. From state 3 it
     * refills to bufferingTimeout, and from state 0 or 3 it moves to state 2.
     */
    public final void onBufferUpdate(int percent) {
        boolean episodeStart = percent == 0 || !this.buffering;
        if (episodeStart) {
            if (this.state == 1) {
                this.timeLeft += (0.2 * ((double) this.bufferingTimeout)) / 1000.0;
            } else if (this.state == 3) {
                this.timeLeft = ((double) this.bufferingTimeout) / 1000.0;
            }
            if (this.state != 1) {
                this.state = 2;
                this.abortCountdown = 0;
                if (this.bufferCount >= 12) {
                    if (this.seeking > 0) {
                    }
                }
                this.bufferCount++;
                long now = System.currentTimeMillis();
                this.bufferTimes.add(now);
                // Keeps a window of the last four episode starts. Four starts within 120000 ms,
                // such as at 0, 30, 60 and 90 s, send a low-speed event, and the oldest start is
                // then dropped. While seeking, nothing is dropped, so the list keeps growing.
                if (this.bufferTimes.size() >= 4 && this.seeking <= 0) {
                    if (now - this.bufferTimes.get(0) <= 120000) {
                        sendBufferEvent();
                    }
                    this.bufferTimes.remove(0);
                }
            }
            this.buffering = true;
            this.bufferStartTime = System.currentTimeMillis();
            this.pendingCheck = true;
        }
        if (this.buffering) {
            long now = System.currentTimeMillis();
            // Stores ms since the episode began, the percent, and the last CPU reading. The index
            // is reset under the same lock so the timer credits the new episode's full percent.
            Sample sample = new Sample(now - this.bufferStartTime, percent, this.cpuUsage);
            synchronized (this.samples) {
                if (episodeStart) {
                    this.lastSampleIndex = -1;
                }
                this.samples.add(sample);
            }
        }
        // At 99% or more the episode closes. Outside state 1 this moves to state 3 with a full
        // maxBufferWait refill, 100 s by default; in state 1 it only closes.
        if (percent >= 99 && this.buffering) {
            if (this.state != 1) {
                this.state = 3;
            }
            if (this.state == 3) {
                this.timeLeft = ((double) this.maxBufferWait) / 1000.0;
            }
            this.buffering = false;
        }
    }

    /**
     * While seeking is set, the state 2 countdown falls at half speed and the state 3 stall check
     * is skipped, until the timer clears it.
     */
    public final void onSeekStart() {
        this.seeking = 1;
        this.skipCount = 0;
    }

    public final void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    /**
     * One buffering progress reading. startMs holds ms since the episode began; the timer reads
     * only percent.
     */
    public final class Sample {
        public long startMs;
        public int percent;
        public double cpuLoad;

        public Sample(long startTime, int percent, double cpuLoad) {
            this.startMs = startTime;
            this.percent = percent;
            this.cpuLoad = cpuLoad;
        }
    }
}
