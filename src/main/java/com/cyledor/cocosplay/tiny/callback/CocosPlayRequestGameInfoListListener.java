/*
 * Callback for a game-info list request, reporting either a failure or the list of games.
 */
package com.cyledor.cocosplay.tiny.callback;

import java.util.List;

public abstract interface CocosPlayRequestGameInfoListListener
{
  public abstract void onFailureOfRequestGameInfoList();
  
  public abstract void onSuccessOfRequestGameInfoList(List gameInfos);
}
