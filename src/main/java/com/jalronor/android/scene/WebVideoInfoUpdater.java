/*
 * Runnable that merges fetched info (label, title, image URL) into the stored web video with the
 * same id, writes back what changed, and sends a change notice. A label change saves the whole
 * record and uses flag 0; a title or image change alone uses the narrower name-and-icon write and
 * flag 1. If the video is the recent-play or favorite local record, those lists are notified
 * instead of the single-video notice.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoInfo;

final class WebVideoInfoUpdater implements Runnable {
	final WebVideoInfoScene scene;
    final WebVideoInfo info;
    
    WebVideoInfoUpdater(WebVideoInfoScene wvis, WebVideoInfo webVideoInfo)
    {
    	scene = wvis;
    	info = webVideoInfo;
    }

    public final void run() {
        // Nothing happens when info is null, its label is empty, or no stored video has its id.
        if (info != null && !Utility.stringIsEmpty(info.label)) {
            WebVideo webVideo = WebVideo.getWebVideoById(info.id);
            if (webVideo != null) {
                // flag stays -1 when nothing changed, so no notice is sent.
                int flag = -1;
                boolean labelChanged = false;
                if (!Utility.stringIsEmpty(info.label) && !info.label.equals(webVideo.label)) {
                    labelChanged = true;
                    flag = 0; // labelChange
                    webVideo.label = info.label;
                }

                boolean nameChanged = !Utility.stringIsEmpty(info.title) && !info.title.equals(webVideo.name);
                boolean iconChanged = !Utility.stringIsEmpty(info.imgUrl) && !info.imgUrl.equals(webVideo.icon);
                if (nameChanged)
                    webVideo.name = info.title;
                if (iconChanged)
                    webVideo.icon = info.imgUrl;
                if (labelChanged)
                    WebVideo.update(webVideo);
                // A label change already wrote the full record through update, so this narrower
                // write runs only when the label is unchanged.
                if (!labelChanged && (nameChanged || iconChanged)) {
                    flag = 1; // nameOrIconChanged
                    WebVideo.updateNameandIcon(webVideo.id, webVideo.name, webVideo.icon);
                }

                if (flag >= 0) {
                    WebVideo infoWebVideo = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
                    WebVideo favoriteWebVideo = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
                    boolean recordNotify = false;
                    if (infoWebVideo != null && infoWebVideo.id == info.id) {
                    	recordNotify = true;
                        ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
                    }
                    if (favoriteWebVideo != null && favoriteWebVideo.id == info.id) {
                    	recordNotify = true;
                        ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                    }
                    // Unchanged name and icon are blanked after saving, so the notified object
                    // carries only changed fields; e.g. a new title alone sends flag 1 with an
                    // empty icon.
                    if (!recordNotify) {
                        if (!nameChanged)
                            webVideo.name = "";
                        if (!iconChanged)
                            webVideo.icon = "";
                        ObserverManager.getInstance().notify("notify_singlewebvideo_changed", flag, webVideo);
                    }

                }
            }
        }
    }
}
