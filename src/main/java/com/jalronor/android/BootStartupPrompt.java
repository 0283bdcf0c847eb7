/*
 * Shows a one-time dialog that offers to enable start on boot. request() arms a static flag, and
 * show() consumes it on the UI thread. The prompt is skipped when the data plugin returns Boolean
 * false, when the build isn't the regular market, when boot startup is already enabled, or when a
 * choice is already stored under key_bootstartup.
 */
package com.jalronor.android;

import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.DialogBuilder;

public final class BootStartupPrompt {
    /**
     * Set by request() and cleared only when the dialog is actually built, so a destroyed activity
     * leaves it armed for the next show().
     */
    private static boolean pending = false;

    public static void request() {
        pending = true;
    }

    public static void show(final Cocos2dRootActivity activity) {
        if (activity != null && !activity.isDestoryed() && BootStartupPrompt.pending) {
            // the data plugin may veto the prompt
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Object data = dataPlugin.getData(DataPluginHelper.TYPE_DATA_SUPPORTSTARTUP, null);
                if (data != null && data instanceof Boolean && !(Boolean) data) {
                    return;
                }
            }
            // A value of -1 from parseInt means the preference is absent or not a number. Once OK
            // stores "1" the prompt never returns, while Cancel stores nothing, so a later request
            // shows it again.
            if (AppSettings.isRegularMarket() && !AppSettings.isBootStartupEnabled()
                    && Utility.parseInt(PrefsHelper.loadPreference(activity, "shared_jalronor", "key_bootstartup"), -1)
                    == -1) {
                Utility.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Rechecked because the activity can be destroyed between posting this
                        // runnable and running it.
                        if (!activity.isDestoryed()) {
                            pending = false;
                            Utility.showDialog(new DialogBuilder(activity, R.layout.dialog_simple_layout)
                                    .setTitle(activity.getString(R.string.dialog_bootstartup_title, activity.getString(R.string.app_name)))
                                    .setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // The click can arrive after the activity is gone, so nothing
                                    // is saved or shown then.
                                    if (!activity.isDestoryed()) {
                                        PrefsHelper.savePreference(activity, "shared_jalronor", "key_bootstartup",
                                                String.valueOf(1));
                                        activity.showMessage(activity.getString(R.string.toast_bootstartup_success), 80);
                                    }
                                }
                            }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((View.OnClickListener) null));
                        }
                    }
                });
            }
        }
    }
}
