/*
 * Turns an ad action's JSON into an AdAction, building the Moli action type itself and handing
 * every other type to the base factory; callers share the one instance returned by getInstance.
 */
package com.jalronor.android.ad;

import com.belnovio.android.extend.ad.AdAction;
import com.belnovio.android.extend.ad.AdActionBaseFactory;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public final class AdActionFactory
  extends AdActionBaseFactory
{
  private static AdActionBaseFactory instance = new AdActionFactory();
  
  public static AdActionBaseFactory getInstance()
  {
    return instance;
  }
  
  @Override
  public final AdAction parseAdAction(JSONObject json)
  {
    if (json == null) {
      return null;
    }
    // atype is compared with the enum ordinal, and the -1 default for a missing value matches no
    // ordinal, so such JSON always goes to the base parser.
    if (JsonUtil.getJsonInt(json, "atype", -1) == AdAction.AdActionType.Moli.ordinal()) {
      return new MoliAdAction(json);
    }
    return super.parseAdAction(json);
  }
}
