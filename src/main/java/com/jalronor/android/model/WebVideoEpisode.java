/*
 * Holds the ids and titles of one web video episode, built from explicit values, from a
 * WebVideoItem plus caller-given titles, or from a JSON object. Fields left unset stay at zero for
 * ints and null for strings.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class WebVideoEpisode {
    public int videoId;
    public int collectionId;
    public int episodeId;
    public int number;

    public String videoTitle;
    public String collectionTitle;
    public String episodeTitle;
    public String episodeDesc;

    public WebVideoEpisode(int videoId, int collectionId, int episodeId,
            int number, String videoTitle, String collectionTitle,
            String episodeTitle, String episodeDesc) {
        this.videoId = videoId;
        this.collectionId = collectionId;
        this.episodeId = episodeId;
        this.number = number;
        this.videoTitle = videoTitle;
        this.collectionTitle = collectionTitle;
        this.episodeTitle = episodeTitle;
        this.episodeDesc = episodeDesc;
    }

    /**
     * The item supplies the ids, number, description and episode title, while the video and
     * collection titles come from the caller, with parentTitle becoming collectionTitle.
     */
    public WebVideoEpisode(WebVideoItem video, String videoTitle,
            String parentTitle) {
        this.videoId = video.videoId;
        this.collectionId = video.collectionId;
        this.episodeId = video.episodeId;
        this.number = video.number;
        this.videoTitle = videoTitle;
        this.episodeDesc = video.desc;
        this.collectionTitle = parentTitle;
        this.episodeTitle = video.title;
    }

    /**
     * Only keys that are present are read, and episodeTitle, episodeDesc and collectionTitle are
     * never set here.
     */
    public WebVideoEpisode(JSONObject json) {
        try {
            if (json != null) {
                if (json.has("title"))
                    videoTitle = json.getString("title");
                if (json.has("vid"))
                    videoId = Utility.parseInt(json.get("vid"));
                // Takes the first key found among parentId, collectionId and cid, so with both
                // parentId and cid present, cid is ignored.
                if (json.has("parentId"))
                    collectionId = Utility.parseInt(json.get("parentId"));
                else if (json.has("collectionId"))
                    collectionId = Utility.parseInt(json.get("collectionId"));
                else if (json.has("cid"))
                    collectionId = Utility.parseInt(json.get("cid"));
                if (json.has("eid"))
                    episodeId = Utility.parseInt(json.get("eid"));
                if (json.has("number"))
                    number = Utility.parseInt(json.get("number"));
            }
        } catch (Exception e) {
            // A failure stops reading, so fields parsed before the failing key keep their values.
            e.printStackTrace();
        }

    }

}
