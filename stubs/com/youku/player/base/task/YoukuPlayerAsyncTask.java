package com.youku.player.base.task;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.task), outside code that
 * no registry serves, written from its callers.
 * One API request in the background. With a handler, the outcome is sent to it as
 * ServerDataProxy.RemoteDataHandler reads it: what 10086 with arg1 1 (success) or 0 and the parsed
 * object, or what 10010 with an error code (-1) and message when the request failed; arg2 carries
 * the request code.
 */
public class YoukuPlayerAsyncTask<T> extends AsyncTask<Void, Void, Object> {
	private static final String TAG = "YoukuPlayerAsyncTask";
	public static final int MSG_RESULT = 10086;
	public static final int MSG_ERROR = 10010;

	private final Handler handler;
	private final RequestParam<T> param;
	private final int requestCode;

	public YoukuPlayerAsyncTask(Handler handler, RequestParam<T> param) {
		this(handler, param, 0);
	}

	public YoukuPlayerAsyncTask(Handler handler, RequestParam<T> param, int requestCode) {
		this.handler = handler;
		this.param = param;
		this.requestCode = requestCode;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return AppContext.getInstance().getPlayerClient().request(param);
		} catch (Exception e) {
			LG.e(TAG, "request " + param.baseURL + " failed: " + e);
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.arg2 = requestCode;
		if (result instanceof Exception) {
			msg.what = MSG_ERROR;
			msg.arg1 = -1;
			msg.obj = String.valueOf(((Exception) result).getMessage());
		} else {
			msg.what = MSG_RESULT;
			msg.arg1 = result != null ? 1 : 0;
			msg.obj = result;
		}
		handler.sendMessage(msg);
	}
}
