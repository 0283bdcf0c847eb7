/*
 * A Runnable that, when run, records one analytics event named AppUpgrade, using the upgrade type
 * string given at construction and the context from Utility.
 */
package com.jalronor.android.app;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

final class UpgradeEventTask implements Runnable {
    final TvAppContext appContext;
    final String upgradeType;

    UpgradeEventTask(TvAppContext tvAppContext, String str) {
        this.appContext = tvAppContext;
        this.upgradeType = str;
    }

    public final void run() {
        AnalyticsHelper.onEvent(Utility.getContext(), "AppUpgrade", this.upgradeType);
    }
}
