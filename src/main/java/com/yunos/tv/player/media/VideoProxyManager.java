/*
 * Turns a list of YkAdMakeUrlInfo entries into one play URL through the shared TransStream on
 * OTTPlayer, and reports it through a MakeCallBack. makeUrl cancels any task still running and
 * checks that the proxy service is alive, recreating the TransStream if it is not. It then fills
 * uriList on a background AsyncTask and calls makePlayUrl with mTimeout set to 10. onPostExecute
 * passes the URL and TransStream's error code to the callback. The making flag, guarded by lock,
 * marks a request in progress and is cleared when a result arrives or the current task is
 * cancelled.
 */
package com.yunos.tv.player.media;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yunos.advert.sdk.util.TransStream;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.data.YkAdMakeUrlInfo;

import java.util.List;

public class VideoProxyManager {

    public interface MakeCallBack {
        public void callbackResult(String url, int errcode, String msg);
    }

    public static final String TYPE_M3U8 = "m3u8";
    public static final String TYPE_MP4 = "mp4";

    private MakeCallBack callBack;
    private TransStream.VideoUriList uriList = new TransStream.VideoUriList();
    private static int errorCodeDefault = -8111;//未知失败
    private AsyncTask<Object, Object, String> makeTask;
    private String serviceClassName = "com.yunos.advert.sdk.util.VideoProxyService";
    protected Object lock = new Object();
    /**
     * Set by makeUrl and cleared by the task's result or cancel handling, always under lock.
     */
    protected boolean making = false;

    /**
     * 通过转码代理TransStream生成播放地址，结果在回调中返回；
     * @param paramsList
     * @param from
     * @param makeCallBack
     */
    public void makeUrl(final List paramsList, final String from, MakeCallBack makeCallBack) {
        // onUrlResult reads this field when the result arrives, so the callback from the latest
        // makeUrl call receives it.
        this.callBack = makeCallBack;
        // A null or empty list returns without starting a task or calling back.
        if(paramsList == null || paramsList.size() == 0){
            YLog.e("VideoProxyManager","==paramsMap null==");
            return;
        }
        synchronized (lock){
            // A request in progress is cancelled before the new one starts; if making is set but
            // no task is recorded, this call returns without starting anything.
            if(making){
                if(makeTask == null){
                    YLog.d("VideoProxyManager","makeUrl -- task null return");
                    return;
                }
                YLog.d("VideoProxyManager","makeUrl -- cancel");
                makeTask.cancel(true);
                makeTask = null;
            }
            making = true;
        }
        checkService();
        if(uriList != null){
            uriList.clearUriData();
        }

        makeTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return runUrlTask(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onUrlResult((String) result);
            }

            protected String runUrlTask(Object... params) {
                String str = null;
                try {
                    // Every element must be a YkAdMakeUrlInfo. A single other object empties
                    // uriList and makes the task return null without calling makePlayUrl, so the
                    // callback gets a null URL.
                    for (int i = 0; i < paramsList.size(); i++) {
                        if(paramsList.get(i) instanceof YkAdMakeUrlInfo) {
                            String uri = null;
                            String type = null;
                            int extra = 0;
                            YkAdMakeUrlInfo info = (YkAdMakeUrlInfo) paramsList.get(i);
                            uri = info.getUri();
                            extra = info.getExtra();
                            type = TextUtils.isEmpty(info.getType()) ? TYPE_M3U8 : info.getType();
                            TransStream.VideoUri videoUri = new TransStream.VideoUri();
                            videoUri.uri = uri;
                            videoUri.extra = extra;
                            videoUri.type = type;
                            uriList.AddUriData(videoUri);
                        }else{
                            if(uriList != null){
                                uriList.clearUriData();
                            }
                            YLog.w("VideoProxyManager","paramsAdList.get(i) not instanceof  YkAdMakeUrlInfo");
                            return null;
                        }
                    }
                    uriList.mFrom = from;
                    uriList.mTimeout = 10;
                    // An exception here is printed and leaves str null, which the callback then
                    // receives as the URL.
                    str = OTTPlayer.transStream.makePlayUrl(uriList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str;
            }

            protected void onUrlResult (String url){
                YLog.i("VideoProxyManager","has result:"+url);
                try{
                    int errorCode = OTTPlayer.transStream.getErrorCode();
                    // If reading the error code or calling back throws, the callback is called
                    // again with an empty URL, errorCodeDefault and the exception text.
                    callBack.callbackResult(url, errorCode, "");
                }catch (Exception e){
                    callBack.callbackResult("", errorCodeDefault, e.toString());
                }

                synchronized (lock){
                    making = false;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                synchronized (lock){
                    // Checks identity, so cancelling an old task does not clear making for a newer
                    // task already stored in makeTask.
                    if(makeTask == null || makeTask == this){
                        making = false;
                    }
                }
                YLog.d("VideoProxyManager","onCancel isSuccess=");
            }

        }.execute();
    }

    public void shutDown(){
        // After this cancel, makeTask is null, so the cancelled task's onCancelled clears making.
        OTTPlayer.transStream.interrupt();
        if(makeTask != null){
            YLog.d("VideoProxyManager","makeUrl shutDown-- cancel");
            makeTask.cancel(true);
            makeTask = null;
        }
    }

    /**
     * 检查转码代理的service是否在运行；
     *
     * service不存在时，重新new一个对象；
     */
    private void checkService(){
        try {
            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) OTTPlayer.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Scans every running service for the proxy service class name. If it is absent, a new
            // TransStream is created and stored on OTTPlayer for all later calls; its
            // onTransStream override only logs.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClassName.equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if(!isServiceRunning){
                YLog.d("VideoProxyManager","==isServiceRunning reset==");
                OTTPlayer.transStream=null;
                OTTPlayer.transStream = new TransStream(OTTPlayer.getAppContext()) {
                    @Override
                    public void onTransStream(int i, int i1) {
                        YLog.d("VideoProxyManager", "checkService--onTransStream() called with: i = [" + i + "], i1 = [" + i1 + "]");
                    }
                };
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

}
