/*
 * Counts how many programs the player tried and how many failed, then shows a summary dialog when
 * the package becomes FREE. The constructor registers it with the player using
 * FLAG_FIRST_PROVIDER. Each INITIALIZING program state adds to the tested count, and each ERROR
 * state builds a "what/extra" code from the player's error fields, tallies it per code and records
 * it against the failing program's play URL. TreeMaps keep both the code tally and the per-URL
 * record in sorted key order for the report and for dump().
 */
package com.ixraren.wallpaperplayer.test;

import android.app.AlertDialog;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.PlayListener;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.wallpaperplayer.util.ViewUtils;

import java.util.Map;
import java.util.TreeMap;

class TestStatistician extends PlayListener implements Dumpable {
	private static final String TAG = "TestStatistician";

	static Config sConfig = new Config();

	private BasePlayer mPlayer;

	private int mTotal;
	private int mFailed;

	private Map<String, String> mFaileds = new TreeMap<String, String>();

	private Map<String, Integer> mErrorMap = new TreeMap<String, Integer>();

	TestStatistician(BasePlayer player) {
		mPlayer = player;
		mPlayer.addPlayStatusChangeListener(this, null, null, BasePlayer.FLAG_FIRST_PROVIDER);
	}

	@Override
	public void onPackageStateChanged(PlayStatus.PackageState state) {
		switch (state) {
		case FREE:
			// report() builds and shows a dialog, so it is posted to the UI thread rather than run
			// from the callback.
			ViewUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
			break;
		}
	}

	@Override
	public void onProgramStateChanged(PlayStatus.ProgramState state) {
		switch (state) {
		case INITIALIZING:
			mTotal++;
			break;

		case ERROR:
			mFailed++;
			String what = mPlayer.getError();
			int extra = mPlayer.getErrorExtra();
			String msg = mPlayer.getErrorMessage();
			// Error "io" with extra 5 gives the code "io/5", which groups identical failures in
			// mErrorMap.
			String code = what + "/" + extra;
			PlayProgram p = getProgram();
			String url = p.getProp(PlayProgram.PROP_PLAY_URL);
			Log.w(TAG, "failed, what: " + what + " extra: " + extra + " msg: " + msg + " url: " + url);
			Integer n = mErrorMap.get(code);
			// The first occurrence of a code starts at 1; later ones increment the stored count.
			n = (n == null ? 1 : n + 1);
			mErrorMap.put(code, n);

			// Keyed by URL, so a URL failing more than once keeps only its latest code.
			mFaileds.put(url, code);
			break;
		}
	}

    /**
     * Builds the report text: the package's program count, the number of programs that reached
     * INITIALIZING, the failure count, and one line per error code with its count in sorted code
     * order.
     */
    String sumary() {
        StringBuilder sb = new StringBuilder();
        sb.append("样本总数: " + getPackage().getProgramCount()+"\n");
        sb.append("测试数目: " + mTotal+"\n");
        sb.append("失败数目： " + mFailed+"\n");

        sb.append("错误码分布：" + "\n");
        for (Map.Entry<String, Integer> entry : mErrorMap.entrySet()) {
            sb.append(entry.getKey() + " : " + String.valueOf(entry.getValue()) +"\n");
        }

        return sb.toString();
    }

    void report() {
        // Uses the player's context and the traditional dialog theme; the summary text becomes the
        // message body.
        AlertDialog.Builder builder = new AlertDialog.Builder(mPlayer.getContext(), AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(sumary());
        builder.setTitle("自动测试报告");
        builder.create().show();
    }

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("sConfig", sConfig);
		dumpper.dump("mTotal", mTotal);
		dumpper.dump("mFailed", mFailed);
		dumpper.dump("mErrorMap", mErrorMap);
		dumpper.dump("mFaileds", mFaileds);
	}

	static class Config extends PropertySet {

		@SuppressWarnings("unused")
		public static final PropConfigurableKey<String> PROP_REPORT = new PropConfigurableKey<String>("报表",
				new String[] { "简单", "详细" });

	}

}
