/*
 * Polls the server for commands and sync data while the manager is bound, and reschedules itself
 * on the manager's timer. Each run fetches the sync URL with action 0, adding the stored server
 * time if there is one, and executes any cmdname/cmdarg command in the reply. A command may open
 * an activity, change a setting or post a play notification. A status of 0 reports state 3,
 * fetches with action 1, saves that reply as user live data and polls again at once. A status of
 * 102 waits checkInterval before polling again, and any other status reports 5 and stops. Every
 * step checks the manager's binded flag, so clearing it ends the chain.
 */
package com.jalronor.android.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.activity.TestServerInterfaceActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.config.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

final class AccountBindPollTask extends TimerTask{
    
    /**
     * The shared manager whose fields this task reads and whose timer it replaces for the next
     * run.
     */
    final AccountBindManager manager;
    
    AccountBindPollTask(AccountBindManager manager){
        this.manager = manager;
    }
    
    public final void run(){
        // A quick exit on the timer thread. The check is repeated inside the background runnable
        // because the flag can change in between.
        if(!this.manager.binded){
            return;
        }
        
        Utility.runInBackground(new Runnable(){
            public final void run(){
                if(!AccountBindPollTask.this.manager.binded){
                    return;
                }
                JSONObject json;
                int status = -1;
                String url = AppSettings.buildSyncChannelUrl(AppSettings.getUserID(),
                 AccountBindPollTask.this.manager.bindCode, 0);
                // A time is appended only after a successful sync has stored one, so the first
                // poll after setCode has no time parameter.
                if(!TextUtils.isEmpty(AccountBindPollTask.this.manager.serverTime))
                {
                    url = url + "&time=" + AccountBindPollTask.this.manager.serverTime;
                }
                json = HttpRequest.httpRequestJSONObject(url);
                if(json != null){
                    try{
                        // Status is parsed before any command runs, so a command that throws still
                        // leaves the parsed status for the decision below.
                        if(json.has("status")){
                            status = Utility.parseInt(json.get("status"));
                        }
                        if(json.has("cmdname") && json.has("cmdarg")){
                            AccountBindManager manager = AccountBindPollTask.this.manager;
                            String cmdName = json.getString("cmdname");
                            final String cmdArg = json.getString("cmdarg");
                            Utility.LogD("my","cmd name = " + cmdName + " arg = " + cmdArg);
                            Context bindActivity = AccountBindManager.findBindActivity();
                            bindActivity = AccountBindManager.findBindActivity();
                            // Command names are compared ignoring case, except transfer, which
                            // must match exactly.
                            if(("videoinfo").equalsIgnoreCase(cmdName))
                            {
                                // Only ids above 0 open a video. If neither the bind activity nor
                                // a current context exists, the exception thrown below is caught
                                // by the outer catch and only printed.
                                int videoId = Utility.parseInt(cmdArg);
                                if(videoId > 0)
                                {
                                    if(bindActivity == null)
                                    {
                                        bindActivity = Utility.getCurrentContext();
                                    }
                                    if(bindActivity != null)
                                    {
                                        // Clears the current web video before starting
                                        // WebVideoActivity with the id and the fromusercmd flag.
                                        WebVideoContext.shareInstance.setCurrentWebVideo(null);
                                        final Intent intent = new Intent(bindActivity,WebVideoActivity.class);
                                        intent.putExtra("webVideoId", videoId);
                                        intent.putExtra("fromusercmd", true);
                                        bindActivity.startActivity(intent);
                                    }
                                    else
                                    {
                                        throw new NullPointerException("current context is null!");
                                    }
                                }
                            }
                            else if(("setting").equalsIgnoreCase(cmdName)){
                                // Splits at the first comma, so "a,b,c" sets key "a" to "b,c". An
                                // argument without a comma is ignored.
                                if(!Utility.stringIsEmpty(cmdArg) && cmdArg.indexOf(",")>=0){
                                    int index = cmdArg.indexOf(",");
                                    AppSettings.setConfig(cmdArg.substring(0,index), cmdArg.substring(index+1));
                                }
                            }
                            else if(("pageurl").equalsIgnoreCase(cmdName))
                            {
                                if(bindActivity == null)
                                {
                                    bindActivity = Utility.getCurrentContext();
                                }
                                if(bindActivity != null && !Utility.stringIsEmpty(cmdArg))
                                {
                                    Intent intent = new Intent(bindActivity, WebVideoUrlParserActivity.class);
                                    final WebVideoItem wvi = new WebVideoItem();
                                    wvi.videoTitle = "webclient test for pageurl parser";
                                    // The placeholder item is handed over through a static field
                                    // set before the activity starts, and the page URL goes in the
                                    // testpageurl extra.
                                    WebVideoUrlParserActivity.pendingVideoItem = wvi;
                                    intent.putExtra("testpageurl", cmdArg);
                                    bindActivity.startActivity(intent);
                                }
                            }
                            else if(("playvideourl").equalsIgnoreCase(cmdName))
                            {
                                if(!Utility.stringIsEmpty(cmdArg))
                                {
                                    // Wraps the URL as the only source of a PlayItem, selects
                                    // source 0, and posts it under notify_playactivity_begin
                                    // rather than starting an activity here.
                                    PlayItem item = new PlayItem();
                                    item.title = "webclient test for playvideourl";
                                    PlaySource source = new PlaySource(cmdArg);
                                    item.addSource(source);
                                    item.setSourceIndex(0);
                                    ObserverManager.getInstance().notify("notify_playactivity_begin", null,item);
                                }
                            }
                            else if(("playliveurl").equalsIgnoreCase(cmdName))
                            {
                                if(!Utility.stringIsEmpty(cmdArg))
                                {
                                    // Posts the same notification as playvideourl, but carries a
                                    // LiveChannel whose single source uses the argument as both
                                    // its original and current URL.
                                    LiveChannel channel = new LiveChannel();
                                    channel.channelId = "";
                                    channel.title = "webclient test for playlivevideourl";
                                    LiveChannelSource source = new LiveChannelSource();
                                    source.originalUrl = cmdArg;
                                    source.url = cmdArg;
                                    channel.addSource(source);
                                    channel.setSourceIndex(0);
                                    ObserverManager.getInstance().notify("notify_playactivity_begin", null, channel);
                                }
                            }
                            else if(("testapi").equalsIgnoreCase(cmdName))
                            {
                                if(bindActivity == null)
                                {
                                    bindActivity = Utility.getCurrentContext();
                                }
                                if(bindActivity != null)
                                {
                                    Intent intent = new Intent(bindActivity, TestServerInterfaceActivity.class);
                                    bindActivity.startActivity(intent);
                                }
                            }
                            else if("transfer".equals(cmdName))
                            {
                                // The whole argument is given to TransferData, and the bind
                                // activity is preferred over the current context as the context
                                // passed to TileNavigator.open.
                                TransferData transferData = new TransferData(cmdArg);
                                bindActivity = bindActivity != null ? bindActivity : Utility.getCurrentContext();
                                TileNavigator.open(bindActivity, transferData);
                            }
                            
                       
                       }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // A status of 0 from the poll reports state 3, then requests the sync with action
                // 1.
                if(status == 0){
                    if(AccountBindPollTask.this.manager.callback != null){
                        Utility.runInUIThread(new Runnable(){
                            @Override
                            public final void run(){
                                if(AccountBindPollTask.this.manager.callback != null){
                                    AccountBindPollTask.this.manager.callback.fillAccountBindContent(3);
                                }
                            }
                        });
                    }
                    
                    // Reset here so a null reply, or one with no status, counts as a failed sync.
                    status = -1;
                    json = HttpRequest.httpRequestJSONObject(AppSettings.buildSyncChannelUrl(AppSettings.getUserID(),
                            AccountBindPollTask.this.manager.bindCode, 1));
                    if(json != null){
                        try{
                            if(json.has("status")){
                                status = Utility.parseInt(json.get("status"));
                            }
                            // serverTime is replaced only by a successful reply that carries a
                            // time; otherwise the previous value stays for the next poll.
                            if(status == 0 && json.has("time")){
                              AccountBindPollTask.this.manager.serverTime = json.getString("time");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(status == 0){
                        // json is non-null here because status becomes 0 only from a parsed reply.
                        // The raw reply is saved to the user data file before initUserLiveData is
                        // called.
                        Utility.saveFile(LiveChannelManager.getUserDataFilePath(), json.toString());
                        LiveChannelManager.getInstance().initUserLiveData();
                        if(AccountBindPollTask.this.manager.callback != null){
                            Utility.runInUIThread(new Runnable(){
                                @Override
                                public final void run(){
                                  if(AccountBindPollTask.this.manager.callback != null){
                                      AccountBindPollTask.this.manager.callback.fillAccountBindContent(4);
                                  }
                                }
                            });
                        }
                        
                        // A disconnect during the two requests stops the chain here; otherwise the
                        // next poll is queued with no delay.
                        if(!AccountBindPollTask.this.manager.binded){
                            return;
                        }
                        AccountBindPollTask.this.manager.cancelTimer();
                        AccountBindPollTask.this.manager.timer = new Timer(true);
                        AccountBindPollTask.this.manager.timer.schedule(new AccountBindPollTask(AccountBindPollTask.this.manager), 0);
                    }else{
                        // A failed sync reports 5 and queues no further poll.
                        if(AccountBindPollTask.this.manager.callback != null){
                            Utility.runInUIThread(new Runnable(){
                                @Override
                                public final void run(){
                                    if(AccountBindPollTask.this.manager.callback != null){
                                        AccountBindPollTask.this.manager.callback.fillAccountBindContent(5);
                                    }
                                }
                            });
                        }
                    }
                }else if(status != 102){
                  // Any status other than 0 and 102, including -1 for no reply, reports 5 and ends
                  // polling.
                  if(AccountBindPollTask.this.manager.callback != null){
                        Utility.runInUIThread(new Runnable(){
                            @Override
                            public final void run(){
                                if(AccountBindPollTask.this.manager.callback != null){
                                    AccountBindPollTask.this.manager.callback.fillAccountBindContent(5);
                                }
                            }
                        });
                    }
                }else if(AccountBindPollTask.this.manager.binded && status == 102){
                    // Status 102 while still bound waits checkInterval before the next poll. With
                    // the default of 5000, the next request is sent 5 seconds later.
                    AccountBindPollTask.this.manager.cancelTimer();
                    AccountBindPollTask.this.manager.timer = new Timer(true);
                    AccountBindPollTask.this.manager.timer.schedule(new AccountBindPollTask(AccountBindPollTask.this.manager), AccountBindPollTask.this.manager.checkInterval);
                }
            }
        });
    }
}
