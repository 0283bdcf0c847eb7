/*
 * Runs a device-binding handshake against a server, then hands control to a repeating poll.
 * checkServerConnection schedules a one-shot check on a daemon Timer, and that check moves the
 * HTTP request onto a background runnable. A reply status of 0 marks the manager bound and starts
 * an AccountBindPollTask, 106 retries after checkInterval, and anything else reports failure. The
 * timer, bindCode, serverTime, binded flag and callback are shared with AccountBindPollTask, which
 * reads them and replaces the timer directly. setCode must be called before a check, because both
 * the check URL and the poll URL are built from bindCode.
 */
package com.jalronor.android.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountBindManager {
    
    /**
     * Receives the status codes passed to fillAccountBindContent. destoryAccountBindManager sets
     * it to null, and every posted UI runnable checks it again, so nothing is delivered after
     * teardown.
     */
    AccountBindCallback callback;
    /**
     * The single live timer. Every reschedule goes through cancelTimer first, so an older pending
     * check or poll is dropped before a new one is queued.
     */
    Timer timer;
    String bindCode;
    /**
     * Holds the time field from the last successful sync. AccountBindPollTask appends it to its
     * poll URL, and setCode clears it.
     */
    String serverTime;
    /**
     * Set to true only after a status-0 check. Background work tests it both before and after its
     * blocking request, so clearing it during a request stops any further scheduling.
     */
    boolean binded;

    /**
     * Delay in milliseconds between retries, read from config_accountbind_check_interval, with
     * 5000 as the default.
     */
    final int checkInterval;
    public AccountBindManager(AccountBindCallback callback){
        this.callback = callback;
        this.cancelTimer();
        this.checkInterval = AppSettings.getConfigInt("config_accountbind_check_interval", 5000);
    }

    /**
     * Schedules one check after interval milliseconds. The timer thread only hands the work to
     * Utility.runInBackground, so the network call does not run on the timer thread itself.
     */
    public void checkServerConnection(int interval){
        this.cancelTimer();
        this.timer = new Timer(true);
        this.timer.schedule(new TimerTask(){
            @Override
            public final void run(){
                Utility.runInBackground(new Runnable(){
                   @Override
                   public final void run(){
                       if(!AccountBindManager.this.binded){
                           // -1 stands for no usable reply, so a null response or an unparsable
                           // status falls into the failure branch below.
                           int status = -1;
                           final JSONObject json = HttpRequest.httpRequestJSONObject(AppSettings
                                   .buildBindCodeUrl(AccountBindManager.this.bindCode, 1));
                           // Checked again after the blocking request, since the flag may have
                           // changed while the request was running.
                           if(AccountBindManager.this.binded){
                               return;
                           }
                           if(json != null){
                               try{
                                   status = Utility.parseInt(json.get("status"));
                               }catch(Exception e){
                                   e.printStackTrace();
                               }
                           }
                           // Status 0 reports state 2, marks the manager bound and starts polling
                           // at once. With no callback set, the method returns without binding.
                           if(status == 0){
                               if(AccountBindManager.this.callback != null){
                                   Utility.runInUIThread(new Runnable(){
                                       @Override
                                       public final void run(){
                                           if(AccountBindManager.this.callback != null){
                                               AccountBindManager.this.callback.fillAccountBindContent(2);
                                           }
                                       }
                                   });
                               }else{
                                   return;
                               }
                               
                               AccountBindManager.this.setHasBinded(true);
                               // Reads the flag back, so a disconnect that cleared it right after
                               // it was set prevents the poll from starting.
                               if(!AccountBindManager.this.binded){
                                   return;
                               }
                               // Replaces the check timer with a fresh one that runs the first
                               // AccountBindPollTask with no delay.
                               AccountBindManager.this.cancelTimer();
                               AccountBindManager.this.timer = new Timer(true);
                               AccountBindManager.this.timer.schedule(new AccountBindPollTask(AccountBindManager.this), 0);
                           }else if(status == 106){
                               // Status 106 calls this method again with checkInterval. Each call
                               // cancels the current timer first, so retries never pile up.
                               AccountBindManager.this.checkServerConnection(AccountBindManager.this.checkInterval);
                           }else{
                               // Any other status, including -1, reports state 1 and schedules
                               // nothing further.
                               if(AccountBindManager.this.callback != null){
                                   Utility.runInUIThread(new Runnable(){
                                       @Override
                                       public final void run(){
                                           if(AccountBindManager.this.callback != null){
                                               AccountBindManager.this.callback.fillAccountBindContent(1);
                                           }
                                       }
                                   });
                               };
                           }
                       }
                   } 
                });
            }
        },interval);
    }
    
    /**
     * Asks for confirmation first. The ok-labelled negative button runs disConnectToServer with
     * the activity, while the cancel-labelled positive button gets no listener.
     */
    public void disConnectWithServer(final Activity activity){
        Utility.showDialog(new DialogBuilder(activity).setTitle(R.string.accountbind_cancle)
        .setNegativeButton(R.string.ok, new View.OnClickListener(){
              @Override
              public final void onClick(View v){
                  AccountBindManager.this.disConnectToServer(activity);
              }
        }).setPositiveButton(R.string.cancel, null).createDialog((View.OnClickListener) null));
    }
    
    public void disConnectToServer(Activity activity){
        if(activity != null){
            activity.finish();
        }
        this.disConnectToServer();
    }
    
    /**
     * Clears binded before cancelling the timer, so a request already in flight sees the flag and
     * stops instead of rescheduling. It then sends action 2 for the current bindCode without
     * waiting for the reply.
     */
    public void disConnectToServer(){
        this.setHasBinded(false);
        this.cancelTimer();
        HttpRequest.asyncGet(AppSettings.buildBindCodeUrl(this.bindCode, 2));
    }
    
    /**
     * Cancels and purges the timer, then drops the reference. When no timer exists, it does
     * nothing.
     */
    final void cancelTimer(){
        if(this.timer != null){
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    /**
     * Stops polling like disConnectToServer but sends nothing to the server. Clearing callback
     * makes any pending UI runnables skip delivery.
     */
    public void destoryAccountBindManager(){
        this.setHasBinded(false);
        this.cancelTimer();
        this.callback = null;
        this.bindCode = null;
    }
    
    public synchronized void setHasBinded(boolean binded){
        this.binded = binded;
    }
    
    /**
     * Clearing serverTime makes the next poll omit the time parameter.
     */
    public void setCode(String code){
        this.bindCode = code;
        this.serverTime = null;
    }
    
    public boolean hasBinded(){
        return this.binded;
    }

    /**
     * fillAccountBindContent receives 1 for a failed check, 2 for a successful bind, 3 for a
     * successful poll, 4 once sync data is saved, and 5 for a failed poll or sync.
     */
    public static interface AccountBindCallback {

        void fillAccountBindContent(int status);
    }
    
    // Returns the live bind activity, if any, and finishes every activity opened after it.
    static Context findBindActivity(){
        ArrayList<Context> contextList = null;
        Context context = null;
        int bindActivityIndex = 0;
        int size = 0;
        try{
            contextList = Utility.getContextList();
            if((contextList == null) || (contextList.size() == 0)){
                return null;
            }
            size = contextList.size();
            // Starts at size, so when no bind activity is found, the finishing loop below starts
            // past the end and closes nothing.
            bindActivityIndex = size;
            int i = 0;
            while(true){
                if(i >= size){
                    context = null;
                    break;
                }
                context = contextList.get(i);
                if((context != null)  && ((context instanceof AccountBindAcitvity))){
                    // A bind activity that is already finishing is not returned, but its index is
                    // still kept, so the activities above it are finished anyway.
                    if(((Activity)context).isFinishing() == true){
                        context = null;
                    }
                    bindActivityIndex = i;
                    break;
                }
                ++i;
            }
            // If the bind activity is the last entry, there is nothing to close. For example, size
            // 3 with the activity at index 2 returns at once.
            if(bindActivityIndex == (size - 1)){
                return context;
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        try{
            // Loops over a copy taken here, so changes to the shared list while activities finish
            // do not affect the indexes. For example, size 4 with the bind activity at index 1
            // finishes the entries at indexes 2 and 3.
            ArrayList<Context> contextListCopy = new ArrayList<Context>(contextList);
            for(int i = bindActivityIndex + 1; i < size;i++){
                Context context_ = contextListCopy.get(i);
                if((context_ != null) && ((context_ instanceof Activity))){
                    ((Activity)context_).finish();
                }
            }
            return context;
        }catch(Exception e){
            e.printStackTrace();
        }
     
        return context;
    }
}
