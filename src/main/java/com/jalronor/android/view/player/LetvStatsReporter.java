/*
 * Sends Letv playback statistics to the data plugin's letvplayinfo method, driven by play start,
 * pause, resume and stop callbacks. All state is static and shared by those callbacks. onPlayStart
 * reports init (once until clearInitFlag) and play, records the start time and schedules a
 * self-rescheduling heartbeat on the main handler. The heartbeat reports the seconds played as
 * 'time' after 15 s, then 60 s, then every 180 s, restarting the count after each report. Pause
 * cancels the heartbeat and resume shifts the start time past the pause; stop reports the last
 * slice and 'end'. Each entry point ignores players whose current source is not a Letv web video.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.WebVideoSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports Letv play info through the data plugin.
 */
public final class LetvStatsReporter {

    // Reporting state
    private static boolean initReported = false;
    /**
     * Wall-clock start of the current time slice in ms. 0 means not playing, which makes the
     * heartbeat and the stop report do nothing. It is reset to now after each 'time' report, so
     * each report carries only the seconds since the previous one.
     */
    private static long playStartTime = 0;
    private static int timeStage = 0; // 0: waits 15s, 1: waits 60s, 2: repeats every 180s
    /**
     * Wall-clock time of the last pause, or 0 when not paused. onPlayStop uses it as the end of
     * the last slice so paused time is not counted.
     */
    private static long pauseStartTime = 0;

    // Heartbeat that reports elapsed play time and reschedules itself
    private static Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // A heartbeat still queued after stop finds playStartTime cleared and returns without
            // rescheduling.
            if (playStartTime <= 0) return;
            long elapsed = (System.currentTimeMillis() - playStartTime) / 1000;
            if (timeStage == 0) {
                if (elapsed >= 15) {
                    timeStage = 1;
                    // The report carries the slice length in seconds, which can exceed 15 when the
                    // check runs late.
                    reportPlayInfo(PlayerManager.getInstance(), "time", elapsed);
                    playStartTime = System.currentTimeMillis();
                    Utility.getMainHandler().postDelayed(heartbeatTask, 60000);
                } else {
                    // Not yet due: posts again with a delay of the elapsed seconds times 1000 ms
                    // rather than the remaining time.
                    Utility.getMainHandler().postDelayed(heartbeatTask, elapsed * 1000);
                }
            } else if (timeStage == 1) {
                if (elapsed >= 60) {
                    timeStage = 2;
                    reportPlayInfo(PlayerManager.getInstance(), "time", elapsed);
                    playStartTime = System.currentTimeMillis();
                    Utility.getMainHandler().postDelayed(heartbeatTask, 180000);
                } else {
                    // E.g. after a resume the heartbeat runs 15 s later in stage 1 with 40 s
                    // elapsed; it re-posts for 40 s, then sees 80 s and reports 80.
                    Utility.getMainHandler().postDelayed(heartbeatTask, elapsed * 1000);
                }
            } else if (timeStage == 2) {
                if (elapsed >= 180) {
                    // Stage 2 is final: every later report waits for another 180 s slice.
                    timeStage = 2;
                    reportPlayInfo(PlayerManager.getInstance(), "time", elapsed);
                    playStartTime = System.currentTimeMillis();
                    Utility.getMainHandler().postDelayed(heartbeatTask, 180000);
                } else {
                    Utility.getMainHandler().postDelayed(heartbeatTask, elapsed * 1000);
                }
            }
        }
    };

    /**
     * Lets the next onPlayStart send 'init' again; nothing else in this class resets the flag.
     */
    public static void clearInitFlag() {
        initReported = false;
    }

    public static void onPlayStart(PlayerManager player) {
        if (!isLetvSource(player)) return;
        if (!initReported) {
            initReported = true;
            reportPlayInfo(player, "init", 0);
        }
        // Removing any queued heartbeat first keeps a restart from running two heartbeat chains at
        // once.
        Utility.getMainHandler().removeCallbacks(heartbeatTask);
        playStartTime = System.currentTimeMillis();
        timeStage = 0;
        pauseStartTime = 0;
        reportPlayInfo(player, "play", 0);
        Utility.getMainHandler().postDelayed(heartbeatTask, 15000);
    }

    public static void onPlayStop(PlayerManager player) {
        if (!isLetvSource(player)) return;
        Utility.getMainHandler().removeCallbacks(heartbeatTask);
        if (playStartTime > 0) {
            // If paused after this slice began, the slice ends at the pause; e.g. start at 100 s,
            // pause at 130 s, stop at 200 s reports 30.
            long endTime = pauseStartTime > playStartTime ? pauseStartTime : System.currentTimeMillis();
            long elapsed = (endTime - playStartTime) / 1000;
            reportPlayInfo(player, "time", elapsed);
            reportPlayInfo(player, "end", 0);
        }
        playStartTime = 0;
        timeStage = 0;
        pauseStartTime = 0;
    }

    public static void onPlayPause(PlayerManager player) {
        if (!isLetvSource(player)) return;
        pauseStartTime = System.currentTimeMillis();
        // The pause time stays recorded so resume or stop can account for it.
        Utility.getMainHandler().removeCallbacks(heartbeatTask);
    }

    /**
     * Shifts the start forward by the paused time, so elapsed excludes the pause. The heartbeat
     * restarts 15 s later whatever the stage. pauseStartTime is cleared here.
     */
    public static void onPlayResume(PlayerManager player) {
        if (!isLetvSource(player)) return;
        if (pauseStartTime > 0) {
            // Shifts only when the pause fell inside a started slice; e.g. slice start 100 s,
            // pause 130 s, resume 150 s moves the start to 120 s, so at 160 s elapsed is 40.
            if (pauseStartTime > playStartTime && playStartTime > 0) {
                long pauseDuration = System.currentTimeMillis() - pauseStartTime;
                playStartTime += pauseDuration;
                Utility.getMainHandler().removeCallbacks(heartbeatTask);
                Utility.getMainHandler().postDelayed(heartbeatTask, 15000);
            }
            pauseStartTime = 0;
        }
    }

    /**
     * True only when the player exists and is not released, and its current source is a
     * WebVideoSource with extraInfo set and a non-empty site URL containing letv.com.
     */
    private static boolean isLetvSource(PlayerManager player) {
        if (player == null || player.isReleased()) return false;
        PlaySource source = player.getCurrentSource();
        if (source != null && source instanceof WebVideoSource) {
            WebVideoSource wvs = (WebVideoSource)source;
            if (wvs.extraInfo != null && !Utility.stringIsEmpty(wvs.getSiteUrl())) {
                return wvs.getSiteUrl().contains("letv.com");
            }
        }
        return false;
    }

    /**
     * Builds the report from a copy of the source's extraInfo plus action, pt (seconds) and vd
     * (parse resolution), and sends it as call type 1. For 'init' it also sends a separate type-2
     * map holding the client IP; otherwise it adds the source URL to the main map.
     */
    private static void reportPlayInfo(PlayerManager player, String action, long playTime) {
        if (player == null || player.isReleased()) return;
        if (!isLetvSource(player)) return;
        
        IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
        if (dataPlugin == null) return;
        
        PlaySource source = player.getCurrentSource();
        Map<String, String> extraInfo = null;
        VideoDefinition vd = VideoDefinition.VideoDefinition_None;
        if (source != null && source instanceof WebVideoSource) {
            WebVideoSource wvs = (WebVideoSource)source;
            extraInfo = wvs.extraInfo;
            vd = wvs.getParseResolution();
        }
        if (extraInfo == null) return;
        
        Map<String, Object> info = new HashMap<String, Object>();
        // Copies into a new map so the added keys do not change the source's own extraInfo.
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
        	info.put(entry.getKey(), entry.getValue());
        }
        info.put("action", action);
        info.put("pt", playTime);
        info.put("vd", vd);
        
        Map<String, Object> ipInfo = null;
        if ("init".equals(action)) {
            ipInfo = new HashMap<String, Object>();
            ipInfo.put("ip", Utility.checkNullString(AppSettings.getClientIp()));
        } else {
            // source is non-null here because isLetvSource passed and extraInfo was read from it.
            info.put("url", source.url);
        }
        
        dataPlugin.callMethod("letvplayinfo", new Object[] { 1, info });
        if (ipInfo != null) {
            // Sent after the type-1 report, so the plugin receives the play info before the IP.
            dataPlugin.callMethod("letvplayinfo", new Object[] { 2, ipInfo });
        }
    }
}
