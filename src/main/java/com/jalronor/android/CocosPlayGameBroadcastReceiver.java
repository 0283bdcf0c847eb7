/*
 * Broadcast receiver that records an analytics event when an incoming intent reports game action
 * code 100.
 */
package com.jalronor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnovio.android.util.AnalyticsHelper;

public class CocosPlayGameBroadcastReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    // A missing extra reads as -1, so only intents that explicitly carry 100 log the shortcut
    // click.
    if (intent.getIntExtra("game_action_key", -1) == 100) {
      AnalyticsHelper.onEvent(context, "GameShortcut_Click");
    }
  }
}
