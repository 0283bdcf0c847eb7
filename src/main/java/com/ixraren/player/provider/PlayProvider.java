/*
 * Abstract contract for a playback source: its URL, data status per type, program lookup with a
 * timeout and info, base and current package retrieval, and cancellation hooks, which concrete
 * providers implement and factories create.
 */
package com.ixraren.player.provider;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;

public abstract class PlayProvider {

    abstract public String getUrl();
    abstract public PlayStatus.DataStatus getDataStatus(int type);
    abstract public PlayProgram getProgram(int timeout,PlayInfo info);
    abstract public boolean cancelGetProgram(int idx);

    abstract public PlayPackage getBasePackage();
    abstract public PlayPackage getPackage();
    abstract public boolean cancelGetPackage();

}
