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
  
  public MoliAdAction(JSONObject paramJSONObject)
  {
    this.actionType = AdAction.AdActionType.Moli;
    if (paramJSONObject != null)
    {
      this.transferData = new TransferData(paramJSONObject);
      this.logUrl = JsonUtil.getJsonString(paramJSONObject, "log");
    }
  }
  
  @Override
  public final void run()
  {
    if (this.transferData != null)
    {
      try
      {
        TileNavigator.open(Utility.getCurrentContext(), this.transferData);
        AppLogger.sendAdLog(this.logUrl);
      }
      catch (Throwable localThrowable)
      {
        // failures while opening the ad target are ignored
      }
    }
  }
}
