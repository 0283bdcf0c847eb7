/*
 * UI-thread Runnable posted by VideoPlayScene$13 when parsing left the item with no sources. It
 * reports a parse failure to the scene.
 */
package com.jalronor.android.scene;

import android.app.Activity;

import com.jalronor.android.model.WebVideoUrlParserManager;

final class VideoPlayScene$13$2 implements Runnable {
	final VideoPlayScene$13 callback;
	final WebVideoUrlParserManager.IUrlParserManagerSource parserSource;
	VideoPlayScene$13$2(VideoPlayScene$13 zScene13Arg, WebVideoUrlParserManager.IUrlParserManagerSource parserSourceArg) {
		this.callback = zScene13Arg;
		this.parserSource = parserSourceArg;
	}

	@Override
    public final void run() {
        // The failure is reported only if the item is still current and a hosting Activity is not
        // finishing.
        if (this.callback.scene.currentItem != null && (this.callback.scene.context == null || !(this.callback.scene.context instanceof Activity) || !this.callback.scene.context.isFinishing()) && this.callback.scene.currentItem == this.parserSource) {
        	this.callback.scene.onUrlParseFailed();
        }

	}
}
