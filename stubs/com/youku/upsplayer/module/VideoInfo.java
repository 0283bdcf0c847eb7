package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * The play info the UPS server answers for a video, by section. A section the answer lacks is
 * null; "error" is set only when the server refuses the video.
 */
public class VideoInfo {
    public Error error;
    public Ups ups;
    public Video video;
    public Show show;
    public Stream[] stream;
    public Dvd dvd;
    public Object fee;
    public User user;
    public Trial trial;
    public Object vip;
    public Object ticket;
    public Object cloud;
    public Object uploader;
    public Object preview;
    public Object album;
    public Object controller;
    public Object network;
    public Object playlog;
    public Object videolike;
    public Object vip_pay_info;
    public Object zpd_pay_info;
    public Videos videos;

    public Error getError() {
        return error;
    }

    public Ups getUps() {
        return ups;
    }

    public Video getVideo() {
        return video;
    }

    public Show getShow() {
        return show;
    }

    public Stream[] getStream() {
        return stream;
    }

    public Dvd getDvd() {
        return dvd;
    }

    public Object getFee() {
        return fee;
    }

    public User getUser() {
        return user;
    }

    public Trial getTrial() {
        return trial;
    }

    public Object getVip() {
        return vip;
    }

    public Object getTicket() {
        return ticket;
    }

    public Object getCloud() {
        return cloud;
    }

    public Object getUploader() {
        return uploader;
    }

    public Object getPreview() {
        return preview;
    }

    public Object getAlbum() {
        return album;
    }

    public Object getController() {
        return controller;
    }

    public Object getNetwork() {
        return network;
    }

    public Object getPlaylog() {
        return playlog;
    }

    public Object getVideolike() {
        return videolike;
    }

    public Object getVip_pay_info() {
        return vip_pay_info;
    }

    public Object getZpd_pay_info() {
        return zpd_pay_info;
    }

    public Videos getVideos() {
        return videos;
    }

    /** Why the video cannot be played: the server's code (negative) and note. */
    public static class Error {
        public int code;
        public String note;
    }

    /** The play session. */
    public static class Ups {
        public String psid;
    }

    /** The video itself. */
    public static class Video {
        public long id;
        public String encodeid;
        public String title;
        public String logo;
        public double seconds;
        public int category_id;
        public String category_letter_id;
        public String[] tags;
        public String[] type;
        public Subcategory[] subcategories;
    }

    /** A subcategory of the video. */
    public static class Subcategory {
        public String id;
        public String name;
    }

    /** The show (series) the video belongs to. */
    public static class Show {
        public String id;
        public String showcategory;
        public int video_pay;
        public String pay_type;
        public String show_vthumburl;
    }

    /** Head and tail times (milliseconds, as text), marked points, languages and attachments. */
    public static class Dvd {
        public String head;
        public String tail;
        public Point[] point;
        public AudioLang[] audiolang;
        public Attachment[] attachment;
    }

    /** The user the play info was asked for. */
    public static class User {
        public String uid;
        public boolean vip;
    }

    /** How much of a paid video may be watched as a trial (type: time, episodes, cannot...). */
    public static class Trial {
        public String type;
        public int time;
    }

    /** The play list around the video. */
    public static class Videos {
        public ItemVideo[] list;
        public ItemVideo previous;
        public ItemVideo next;
    }
}
