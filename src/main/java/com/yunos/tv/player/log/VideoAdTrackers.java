/*
 * Helpers that each return the result of VideoAdUt.createEvent for one fixed event name and event
 * class. They cover the trigger events (pause, before and insert play) and the ad video play, end
 * and skip events. Callers get a typed event object without repeating the name string.
 */
package com.yunos.tv.player.log;

public class VideoAdTrackers {
    public static VideoAdUt.TriggerEvent getTriggerPausePlay() {
        return VideoAdUt.createEvent("trigger_pause_play", VideoAdUt.TriggerEvent.class);
    }

    public static VideoAdUt.TriggerEvent getTriggerBeforePlay() {
        return VideoAdUt.createEvent("trigger_befor_play", VideoAdUt.TriggerEvent.class);
    }

    public static VideoAdUt.TriggerEvent getTriggerInsertPlay() {
        return VideoAdUt.createEvent("trigger_insert_play", VideoAdUt.TriggerEvent.class);
    }

    public static VideoAdUt.BeforePlayEvent getAdVideoBeforPlay() {
        return VideoAdUt.createEvent("AD_Video_Befor_Play", VideoAdUt.BeforePlayEvent.class);
    }

    public static VideoAdUt.InsertPlayEvent getAdVideoInsertPlay() {
        return VideoAdUt.createEvent("AD_Video_Insert_Play", VideoAdUt.InsertPlayEvent.class);
    }

    public static VideoAdUt.InsertPlayEndEvent getAdVideoInsertPlayEnd() {
        return VideoAdUt.createEvent("AD_Video_Insert_Play_End", VideoAdUt.InsertPlayEndEvent.class);
    }

    /**
     * The before-play end event uses the general VideoAdUt.AdEventBuilder as its class, not an
     * event-specific one.
     */
    public static VideoAdUt.AdEventBuilder getAdVideoBeforPlayEnd() {
        return VideoAdUt.createEvent("AD_Video_Befor_Play_End", VideoAdUt.AdEventBuilder.class);
    }

    public static VideoAdUt.PausePlayEvent getAdVideoPausePlay() {
        return VideoAdUt.createEvent("AD_Video_Pause_Play", VideoAdUt.PausePlayEvent.class);
    }

    public static VideoAdUt.PausePlayEndEvent getAdVideoPausePlayEnd() {
        return VideoAdUt.createEvent("AD_Video_Pause_Play_End", VideoAdUt.PausePlayEndEvent.class);
    }

    public static VideoAdUt.SkipEvent getAdVideoPausePlaySkip() {
        return VideoAdUt.createEvent("AD_Video_Pause_Play_Skip", VideoAdUt.SkipEvent.class);
    }

    /**
     * This and the pause-play skip event share SkipEvent and differ only by event name.
     */
    public static VideoAdUt.SkipEvent getAdVideoPlaySkip() {
        return VideoAdUt.createEvent("AD_Video_Play_Skip", VideoAdUt.SkipEvent.class);
    }
}
