/*
 * Saves a playback position for local media, either on a downloading record or on a plain video
 * file, then notifies observers.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.Downloading;

import java.util.Date;

final class PlayerManagerLocalPositionSaver
        implements Runnable {
    final PlayerManager  manager;
    final int            downloadingId;
    final int            position;
    final int            duration;
    final String         fileName;

    PlayerManagerLocalPositionSaver(final PlayerManager manager, final int downloadingId, final int position, final int duration, final String fileName) {
        super();
        this.manager = manager;
        this.downloadingId = downloadingId;
        this.position = position;
        this.duration = duration;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        Downloading obj;
        int i;
        // A positive downloadingId selects the download record. Position and play time are stored,
        // and duration is filled in only when the stored value is not positive and the given one
        // is; an unknown id does nothing.
        if (downloadingId > 0) {
            obj = Downloading.getDownloadingById(downloadingId);
            if (obj != null) {
                obj.playPosition = position;
                i = obj.duration;
                if (i <= 0 && duration > 0) {
                    i = duration;
                    obj.duration = i;
                }
                obj.playTime = new Date();
                Downloading.update(obj);
                ObserverManager.getInstance().notify("notify_downloading_position_changed", Integer.valueOf(downloadingId), obj);
            }
        } else {
            // Plain files: a zero position is written as -1 to the store and the VideoFile table,
            // the file cache is cleared, then the store and the observers receive the raw
            // position. Example: position 0 -> the SQL writes -1 and the store ends at 0.
            i = position;
            if (i == 0) {
                i = -1;
            }
            VideoFileStore.updatePlayPosition(fileName, i);
            Object aobj[] = new Object[2];
            aobj[0] = Integer.valueOf(i);
            aobj[1] = fileName;
            LocalDatabase.executeSql("update VideoFile set PlayPosition=? where FileName=?", aobj);
            VideoFileCache.clearFiles();
            VideoFileStore.updatePlayPosition(fileName, position);
            ObserverManager.getInstance().notify("notify_localvideo_position_changed", fileName, Integer.valueOf(position));
        }
    }
}
