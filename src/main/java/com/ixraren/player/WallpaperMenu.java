/*
 * Base for a menu that a wallpaper exposes through broadcasts. make registers this receiver for a
 * set of actions and returns one PendingIntent per action. onReceive answers a broadcast by
 * writing into the result extras either the subclass's menu group or the outcome of a command. The
 * intent being handled is held only while onReceive runs, so that getAction can read it.
 */
package com.ixraren.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixraren.player.menu.MenuGroup;

abstract public class WallpaperMenu extends BroadcastReceiver {

    private IntentFilter mFilter;
    private Context mContext;
    private Intent mIntent;
    public static final String EXTRA_RESULT = "RESULT";
    public static final String EXTRA_INDEX = "INDEX";
    public static final String EXTRA_MENU = "MENU";

    public WallpaperMenu(Context context) {
        mFilter = new IntentFilter();
        mIntent = null;
        mContext = context;
    }

    protected PendingIntent[] make(String[] actions) {
        PendingIntent[] intents = new PendingIntent[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Each call adds its actions to the same filter and registers the receiver again.
            // Every PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, so the same action
            // maps to one PendingIntent.
            mFilter.addAction(actions[i]);
            PendingIntent intent = PendingIntent.getBroadcast(mContext, 0, new Intent(actions[i]),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            intents[i] = intent;
        }
        mContext.registerReceiver(this, mFilter);
        return intents;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mIntent = intent;
        // Creates the result extras if absent, so the reply travels back in the broadcast's
        // result.
        Bundle result = getResultExtras(true);
        // a result code of -1 asks for the menu, any other is a command index
        if (getResultCode() == -1) {
            result.putParcelable(EXTRA_MENU, makeMenuGroup());
        } else {
            result.putBoolean(EXTRA_RESULT, doCommand(getResultCode()));
        }
        mIntent = null;
    }

    protected String getAction() {
        // mIntent is set only during onReceive, so this reads the action of the broadcast being
        // handled.
        return mIntent.getAction();
    }

    protected abstract boolean doCommand(int index);

    protected abstract MenuGroup makeMenuGroup();
}
