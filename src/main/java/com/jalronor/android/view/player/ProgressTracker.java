/*
 * Tracks the displayed playback position and duration and publishes them through ObserverManager.
 * start() seeds duration and position from the current PlayItem and launches a background thread
 * that does two things about once per second. First, it sends network-speed events while the
 * position stands still or the controller reports ready. Second, it computes a display position
 * that stays continuous when the player's own position jumps, and publishes it via updatePosition.
 * Notifications from the progress bar and seek controls adjust the same fields, so a seek
 * re-anchors the mapping. stop() halts the thread; release() also unregisters and drops
 * references, after which start() does nothing.
 */
package com.jalronor.android.view.player;

import android.os.Message;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.ProcessMonitor;
import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.PlayItem;

public final class ProgressTracker implements MRObserver
{
    /**
     * Last published display position in ms; also the fallback when a computed value is out of
     * range.
     */
    private int position;
    private int duration;
    /**
     * Player position seen on the previous speed-check tick, used to tell a stalled player from a
     * moving one.
     */
    private int lastPosition = 0;
    private ProgressThread progressThread;
    /**
     * Set while the progress bar reports busy; pauses the speed check but not the position update.
     */
    private boolean progressBarBusy;
    /**
     * True while the timer is measuring. It is cleared once playback moves again, so the next
     * stall restarts measurement.
     */
    private boolean progressActive;
    private PlayerManager player;
    private PlayerHost controller;
    private ProcessMonitor timer;
    private int pid;
    /**
     * Consecutive speed-check ticks in which the position moved; reset to 0 on any stall tick.
     */
    private long stableTicks;
    /**
     * 86400000 ms is 24 hours, the duration start() gives live items. The 21600000 ms below is 6
     * hours, its fallback when the player reports 0.
     */
    private final int liveDurationMs = 86400000;
    private final int defaultDurationMs = 21600000;
    /**
     * Target of the last seek; seekPrevious and seekBackward stay set until a published position
     * passes it.
     */
    private int seekBase;
    private boolean seekPrevious;
    private boolean seekBackward;
    private int seekPosition;
    /**
     * Display and player positions at the last re-anchor; the display is computed as player -
     * discontinuePos + discontinueUiPos.
     */
    private int discontinueUiPos;
    private int discontinuePos;
    /**
     * Player position from the previous position tick, compared with the new one to detect jumps
     * and stalls.
     */
    private int lastReportedPos;
    /**
     * Duration the player reported, 0 while unknown. Once a positive value appears, the thread
     * adopts it a single time.
     */
    private int mediaDuration;
    /**
     * Counters for ticks where the player froze while playing (frozenCount) or moved by under one
     * second (jumpCount, of which backJumpCount went backwards).
     */
    private int frozenCount;
    private int jumpCount;
    private int backJumpCount;
    /**
     * Becomes true once any counter crosses its limit and stays true until reset().
     */
    private boolean discontinueFixed;
    /**
     * Set by the progress-bar-working notification; suspends the position update.
     */
    private boolean workingFlag;

    /**
     * Registers for the seven notifications handled in notify(); release() removes them.
     */
    public ProgressTracker(PlayerManager player)
    {
        progressThread = null;
        progressBarBusy = false;
        progressActive = false;
        timer = null;
        pid = -1;
        stableTicks = 0L;
        seekBase = 0;
        seekPrevious = false;
        seekBackward = false;
        seekPosition = 0;
        discontinueUiPos = 0;
        discontinuePos = 0;
        lastReportedPos = 0;
        mediaDuration = 0;
        frozenCount = 0;
        jumpCount = 0;
        backJumpCount = 0;
        discontinueFixed = false;
        workingFlag = false;
        this.player = player;
        timer = new ProcessMonitor();
        ObserverManager.getInstance().addObserver("notify_progressbar_status_changed", this);
        ObserverManager.getInstance().addObserver("notify_player_gesturecontroll_progress_changed", this);
        ObserverManager.getInstance().addObserver("notify_player_seekprogress", this);
        ObserverManager.getInstance().addObserver("notify_player_seekback", this);
        ObserverManager.getInstance().addObserver("notify_player_seekpre", this);
        ObserverManager.getInstance().addObserver("notify_player_setprogress", this);
        ObserverManager.getInstance().addObserver("notify_player_progressbar_working", this);
    }

    /**
     * The thread skips both of its parts until a controller is set.
     */
    public final void setController(PlayerHost controlbox)
    {
        this.controller = controlbox;
    }

    /**
     * Requires a player. The timer starts measuring at once, while the first thread tick comes
     * after the thread's 500 ms warm-up.
     */
    public final void start()
    {
        if(player == null || timer == null)
            return;
        timer.reset();
        progressActive = true;
        progressBarBusy = false;
        workingFlag = false;
        timer.start(getPid());
        Message msg = Message.obtain();
        msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
        msg.obj = "";
        player.sendEvent(msg);
        // Only one thread per tracker; reset() stops and drops it, so a later start() creates a
        // fresh one.
        if(progressThread == null)
        {
            progressThread = new ProgressThread();
            progressThread.start();
        }
        PlayItem item = player.getCurrentItem();
        if(item != null)
        {
            // Live items get a fixed 24-hour duration and take the player's current position.
            if(item != null && item.playItemSubType == PlayItem.PlayItemSubType.Live)
            {
                duration = 86400000;
                position = player.getPosition();
            } else
            {
                int playerDuration = player.getDuration();
                mediaDuration = playerDuration;
                if(playerDuration == 0)
                {
                    Utility.LogD("onPlayerReady", "Media Duration is 0");
                    if(Utility.DEBUG)
                    {
                        ObserverManager.getInstance().notify("notify_playerlog", null, "Media Duration is 0");
                        ObserverManager.getInstance().notify("notify_playerlog", null, (new StringBuilder("Media start pos is ")).append(item.position).toString());
                    }
                    // A 0 duration is replaced by 6 hours so the bar has a range. mediaDuration
                    // stays 0, which lets the thread adopt the real duration once the player
                    // reports it.
                    playerDuration = 21600000;
                }
                duration = playerDuration;
                item.duration = duration;
                position = item.position;
            }
            // With all anchors at item.position, display = player - p + p = player, so the first
            // ticks show the player's position unchanged.
            seekBase = 0;
            seekPosition = 0;
            lastReportedPos = item.position;
            discontinuePos = item.position;
            discontinueUiPos = item.position;
            Utility.LogD("onPlayerReady", (new StringBuilder("startpos: ")).append(lastReportedPos).toString());
            seekPrevious = false;
            seekBackward = false;
        }
    }

    /**
     * Leaves observers and references in place, so start() can be called again.
     */
    public final void stop()
    {
        reset();
    }

    /**
     * Observers are removed first, so later notifications are not delivered to a tracker whose
     * references are being cleared.
     */
    public final void release()
    {
        ObserverManager.getInstance().removeObserver(this);
        reset();
        player = null;
        timer = null;
        controller = null;
    }

    /**
     * Cached after the first call; the timer is started and read with this process id.
     */
    private int getPid()
    {
        if(pid == -1)
            pid = android.os.Process.myPid();
        return pid;
    }

    /**
     * Stops the thread only by clearing its flag, so the thread exits after its current tick. Seek
     * fields and lastReportedPos are left for start() to set.
     */
    private void reset()
    {
        if(progressThread != null)
        {
            progressThread.stopThread();
            progressThread = null;
        }
        stableTicks = 0L;
        lastPosition = 0;
        progressActive = false;
        progressBarBusy = false;
        workingFlag = false;
        if(timer != null)
            timer.reset();
        position = 0;
        duration = 0;
        discontinueFixed = false;
        mediaDuration = 0;
        frozenCount = 0;
        jumpCount = 0;
        backJumpCount = 0;
    }

    public final boolean isDiscontinueFixed()
    {
        return discontinueFixed;
    }

    /**
     * A position past the seek target clears the seek direction flags. Every call also sends a
     * progress stat event and the progress_changed notification with the new position.
     */
    private void updatePosition(int pos)
    {
        if(pos > seekBase && seekPrevious)
        {
            seekBase = 0;
            seekPrevious = false;
        }
        if(pos > seekBase && seekBackward)
        {
            seekBase = 0;
            seekBackward = false;
        }
        position = pos;
        TvAppContext.getInstance();
        TvAppContext.sendStatEvent("play", "progress", new String[] {
            "progress"
        }, new Object[] {
            Integer.valueOf(position)
        });
        ObserverManager.getInstance().notify("notify_player_progress_changed", this, Integer.valueOf(position));
    }

    
    public final int getPosition()
    {
        return position;
    }

    
    public final int getDuration()
    {
        return duration;
    }

    
    @Override
    public final void notify(String name, Object sender, Object data)
    {
        // Only this branch checks the payload type; the other branches cast directly, so senders
        // must pass an Integer or Boolean as each expects.
        if(name.equals("notify_progressbar_status_changed"))
        {
            if(data != null && data instanceof Boolean)
            {
                if(((Boolean)data).booleanValue())
                    progressBarBusy = true;
                else
                    progressBarBusy = false;
            }
        } else
        if(name.equals("notify_player_gesturecontroll_progress_changed"))
        {
            // Gesture positions are published directly, bypassing the player mapping; the next
            // thread tick may overwrite them.
            updatePosition(((Integer)data).intValue());
        } else
        if(name.equals("notify_player_seekprogress"))
        {
            // A seek sets every anchor to the target t. The next tick then compares the player
            // against t and, until a re-anchor, displays the player's position as is.
            int t = ((Integer)data).intValue();
            int seek = position = t;
            seekBase = seek;
            seekPosition = t;
            lastReportedPos = t;
            discontinuePos = t;
            discontinueUiPos = t;
        } else
        if(name.equals("notify_player_seekback"))
        {
            seekBackward = ((Boolean)data).booleanValue();
        } else
        if(name.equals("notify_player_seekpre"))
        {
            seekPrevious = ((Boolean)data).booleanValue();
        } else
        if(name.equals("notify_player_setprogress"))
        {
            updatePosition(((Integer)data).intValue());
        } else
        if(name.equals("notify_player_progressbar_working"))
        {
            workingFlag = ((Boolean)data).booleanValue();
        }
    }

    /**
     * Runs until stopThread(). Each loop does a speed check and a position update, each guarded
     * separately, then sleeps one second.
     */
    private final class ProgressThread extends Thread
    {

        private boolean running;

        public ProgressThread()
        {
            super("UpdateProgressThread");
            running = true;
        }

        public final void stopThread()
        {
            running = false;
        }

        @Override
        public final void run()
        {
            try
            {
                // Gives the player 500 ms before the first tick.
                Thread.sleep(500L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            while(running) 
            {
                try
                {
                    try
                    {
                        // Speed check: skipped while the progress bar is busy or playback has
                        // completed.
                        if(player != null && !progressBarBusy && controller != null && timer != null && player.hasPlayer() && !player.isCompleted())
                        {
                            int pos = player.getPosition();
                            // A position unchanged while not playing, or a ready controller,
                            // counts as a stall: measurement (re)starts and the current rate is
                            // sent scaled by 10000, e.g. 1.25 becomes 12500.
                            if((pos == lastPosition && !player.isPlaying()) || controller.isReady())
                            {
                                lastPosition = pos;
                                stableTicks = 0L;
                                if(!progressActive)
                                {
                                    progressActive = true;
                                    timer.start(getPid());
                                }
                                double ticks = timer.getRate(getPid());
                                Message msg = Message.obtain();
                                msg.arg1 = PlayerConst.EVENT_MEDIA_NETSPEED;
                                msg.arg2 = (int)(ticks * 10000D);
                                player.sendEvent(msg);
                            } else
                            if(player != null && timer != null)
                            {
                                // Logs only the first moving tick after a stall.
                                if(stableTicks <= 1L && Utility.DEBUG)
                                    ObserverManager.getInstance().notify("notify_playerlog", null, String.format("_lastPos=%d, pos=%d", new Object[] {
                                        Integer.valueOf(lastPosition), Integer.valueOf(pos)
                                    }));
                                lastPosition = pos;
                                stableTicks++;
                                // On the second consecutive moving tick while the controller is
                                // playing, measurement stops and event 81 is sent.
                                if(controller.isPlaying() && stableTicks > 1L)
                                {
                                    timer.reset();
                                    progressActive = false;
                                    Message msg = Message.obtain();
                                    msg.arg1 = 81;
                                    if(player.hasPlayer())
                                        player.sendEvent(msg);
                                }
                            }
                        }
                    }
                    catch(Exception e) { }
                    // The inner catch lets a failed speed check still fall through to the position
                    // update.
                    if(!running)
                        return;
                    // Position update: runs only while the controller is neither ready nor
                    // loading, no progress-bar work is flagged and playback has not completed.
                    if(player != null && player.hasPlayer() && player.hasPlayer() && controller != null && !controller.isReady() && !controller.isLoading() && !workingFlag && !player.isCompleted())
                    {
                        int temp_pos = 0;
                        int ex_duration = player.getDuration();
                        // Adopted once, because mediaDuration turns positive here and later ticks
                        // skip this block; live items keep their 24-hour duration.
                        if(ex_duration > 0 && mediaDuration <= 0)
                        {
                            PlayItem pi = null;
                            if(player != null)
                            {
                                PlayItem item = player.getCurrentItem();
                                if(item != null)
                                {
                                    pi = item;
                                    if(item != null && pi.playItemSubType != com.jalronor.android.model.PlayItem.PlayItemSubType.Live)
                                    {
                                        duration = player.getDuration();
                                        pi.duration = duration;
                                    }
                                }
                            }
                            mediaDuration = ex_duration;
                            Utility.LogD("onPlayerReady", (new StringBuilder("Media Duration is ")).append(mediaDuration).toString());
                            if(Utility.DEBUG)
                                ObserverManager.getInstance().notify("notify_playerlog", null, (new StringBuilder("Update Media Duration: ")).append(mediaDuration).toString());
                        }
                        int ex_player_pos = player.getPosition();
                        int ex_pos = position;
                        // A forward jump of more than 2 minutes or a backward step of more than 1
                        // second re-anchors: the current player and display positions become the
                        // new origin, so the display continues from where it was. E.g. display
                        // 300000, player drops to 5000: anchors become 5000 and 300000, the
                        // display stays 300000, and a next tick at 6000 shows 301000.
                        if((ex_player_pos > lastReportedPos + 120000) || (ex_player_pos + 1000 < lastReportedPos))
                        {
                            discontinuePos = ex_player_pos;
                            discontinueUiPos = ex_pos;
                            if(Utility.DEBUG)
                                ObserverManager.getInstance().notify("notify_playerlog", null, (new StringBuilder("fixDiscontinuePos: last_discontinue_pos=")).append(discontinuePos).append(" last_discontinue_uipos=").append(discontinueUiPos).toString());
                        }
                        int c_value = ex_player_pos - discontinuePos;             
                        // Count small back-and-forth jumps and frozen ticks while playing
                        if(ex_player_pos != lastReportedPos && player.hasPlayer() && !controller.isReady())
                        {
                            if(Math.abs(lastReportedPos - ex_player_pos) < 1000)
                            {
                                jumpCount++;
                                if(ex_player_pos < lastReportedPos)
                                    backJumpCount++;
                            } else
                            {
                                jumpCount = 0;
                                backJumpCount = 0;
                            }
                            // More than 20 small jumps, with more than 3 of them backwards, switch
                            // this tick to fixed mode.
                            if(jumpCount > 20 && backJumpCount > 3)
                            {
                                discontinueFixed = true;
                                temp_pos = 1;
                            }
                        } else
                        if(ex_player_pos == lastReportedPos && player.hasPlayer() && !controller.isReady() && player.isPlaying())
                        {
                            frozenCount++;
                            // More than 20 frozen ticks while playing also switch to fixed mode.
                            if(frozenCount > 20)
                            {
                                discontinueFixed = true;
                                temp_pos = 1;
                            }
                        } else
                        {
                            // Only a tick that is neither moving nor frozen-while-playing clears
                            // all three counters.
                            frozenCount = 0;
                            jumpCount = 0;
                            backJumpCount = 0;
                        }
                        // Fixed mode ignores the player: c_value is chosen so disp_pos becomes
                        // ex_pos + 1000, advancing the display one second per tick; e.g. a shown
                        // 50000 gives 51000. temp_value holds the same number for the log.
                        if(temp_pos == 1)
                        {
                            int temp_value = ex_pos + 1000;
                            c_value = temp_value - discontinueUiPos;
                            temp_value = discontinueUiPos + temp_value - discontinueUiPos;
                            Utility.LogD("fixDiscontinuePos", (new StringBuilder("Fix position not changed: ")).append(temp_value).toString());
                            if(Utility.DEBUG)
                                ObserverManager.getInstance().notify("notify_playerlog", null, (new StringBuilder("fixDiscontinuePos: Fix position not changed=")).append(temp_value).toString());
                        }
                        int disp_pos = c_value + discontinueUiPos;
                        // Recorded after the comparisons above, so the next tick detects jumps
                        // relative to this one.
                        lastReportedPos = ex_player_pos;
                        if(player != null)
                        {
                            PlayItem pi = player.getCurrentItem();
                            if(pi != null)
                                if(pi != null && pi.playItemSubType != com.jalronor.android.model.PlayItem.PlayItemSubType.Live && ((disp_pos > ex_duration && ex_duration > 0) || !player.hasPlayer()))
                                    disp_pos = position;
                        }
                        updatePosition(disp_pos);
                    }
                }
                catch(Throwable throwable) { }
                // Checked again after the tick so a stop during it ends the loop without another
                // sleep.
                if(!running)
                    break;
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException interruptedexception1)
                {
                    interruptedexception1.printStackTrace();
                }
            }
        }
    }

}
