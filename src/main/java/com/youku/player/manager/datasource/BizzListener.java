package com.youku.player.manager.datasource;

import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;

/**
 * How a play item's detail loading reports to the data source: its start, the start of the play
 * flow, or its failure.
 */
public interface BizzListener {
    void onStart(BizzType type);

    void onPlayflowStart(PlayItem item, int mode);

    void onFailed(BizzType type, int errorType, String errorMsg);
}
