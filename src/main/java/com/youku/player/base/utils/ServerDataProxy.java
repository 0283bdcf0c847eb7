/*
 * Starts network requests as background tasks and hands their outcome to an Android Handler.
 * request wraps the caller's Handler and RequestParam in a YoukuPlayerAsyncTask, starts it and
 * returns it so the caller can cancel it. RemoteDataHandler is a Handler base that reads what,
 * arg1, arg2 and obj from each message and passes them to two abstract callbacks. The
 * requestWithoutCallback variants send requests with no handler and discard any result.
 */
package com.youku.player.base.utils;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.parser.EmptyParser;
import com.youku.player.base.task.PingbackAsyncTask;
import com.youku.player.base.task.YoukuPlayerAsyncTask;

/**
 * 封装网络异步刷新
 */
public class ServerDataProxy {

    /**
     * Subclasses implement the two callbacks; message code 10086 goes to handleNetResult and 10010
     * to handleErrorMessage, arg2 is passed as the request code, and any other code is ignored.
     */
    public abstract static class RemoteDataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            int requestCode = msg.arg2;
            switch (what) {
                case 10086:
                    // Only arg1 equal to 1 counts as success; 0 or any other value is failure.
                    boolean success = msg.arg1 == 1;
                    Object result = msg.obj;
                    handleNetResult(requestCode, success, result);
                    break;
                case 10010:
                    //服务端错误
                    int errorCode = msg.arg1;
                    // obj must be a String or null here, or the cast throws ClassCastException on
                    // the handler's thread.
                    String errorMsg = (String) msg.obj;
                    handleErrorMessage(requestCode, errorCode, errorMsg);
                    break;
            }
        }

        // 错误处理
        protected abstract void handleErrorMessage(int bizCode, int errorCode,
                                                   String errorMsg);

        // 接口请求结果处理
        protected abstract void handleNetResult(int bizCode, boolean resultCode, Object result);

    }

    /**
     * All given strings go to a single PingbackAsyncTask. A call with exactly one String argument
     * resolves to the non-varargs overload below instead.
     */
    public static void requestWithoutCallback(String... strs) {
        PingbackAsyncTask pingbackAsyncTask = new PingbackAsyncTask(strs);
        pingbackAsyncTask.execute();
    }

    /**
     * An EmptyParser and a null handler mean the response is read but never delivered.
     */
    public static void requestWithoutCallback(String url) {
        RequestParam line = new RequestParam(new EmptyParser());
        line.setURL(url);
        YoukuPlayerAsyncTask asyncTask = new YoukuPlayerAsyncTask(null, line);
        asyncTask.execute();
    }


    /**
     * Uses 0 as the request code.
     */
    public static <T> YoukuPlayerAsyncTask<T> request(Handler handler, RequestParam<T> data) {
        return request(handler, data, 0);
    }

    /**
     * 接口请求
     *
     * @param requestCode  业务代码
     * @param handler
     * @param requestParam 封装好的业务参数
     * @return 该业务的异步任务，方便外部取消任务
     */
    public static <T> YoukuPlayerAsyncTask<T> request(Handler handler, RequestParam<T> requestParam, int requestCode) {

        if (requestParam == null) {
            throw new IllegalArgumentException("param == null");
        }

        // The task starts immediately; keep the returned reference to cancel it later.
        YoukuPlayerAsyncTask<T> task = new YoukuPlayerAsyncTask<T>(handler, requestParam, requestCode);
        task.execute();
        return task;
    }
}
