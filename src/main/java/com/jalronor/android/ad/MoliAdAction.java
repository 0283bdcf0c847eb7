/*
 * Ad action that, when run, opens the target described by its JSON through TileNavigator and then
 * sends its log URL; AdActionFactory creates it for the Moli action type.
 */
package com.jalronor.android.ad;

import com.belnovio.android.extend.ad.AdAction;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TransferData;

import org.json.JSONObject;

public final class MoliAdAction
  extends AdAction
{
  public TransferData transferData = null;
  
  public MoliAdAction(JSONObject json)
  {
    this.actionType = AdAction.AdActionType.Moli;
    if (json != null)
    {
      // The same JSON supplies both the navigation target and the log URL; with null JSON both
      // stay unset and run does nothing.
      this.transferData = new TransferData(json);
      this.logUrl = JsonUtil.getJsonString(json, "log");
    }
  }
  
  @Override
  public final void run()
  {
    if (this.transferData != null)
    {
      try
      {
        // The log is sent only after opening returns, and any Throwable from either call ends run
        // without effect.
        TileNavigator.open(Utility.getCurrentContext(), this.transferData);
        AppLogger.sendAdLog(this.logUrl);
      }
      catch (Throwable e)
      {
        // failures while opening the ad target are ignored
      }
    }
  }
}
