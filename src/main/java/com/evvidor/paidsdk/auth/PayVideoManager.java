/*
 * Tracks pending paid-video purchases and reports each outcome to a listener as JSON. addPayVideo
 * queues an item holding product, series and token, and it can start a periodic timer that asks
 * the auth API about every queued item. A broadcast receiver also takes push messages and
 * completes the item whose token matches. Registering that receiver and starting the push service
 * (the "crystal" part) is bounded by a one-shot timer that tears them down after a hold length.
 * Init must run first so a context exists; the item list is guarded by its own monitor and the
 * crystal state by _lockCrystalObj.
 */
package com.evvidor.paidsdk.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evvidor.paidsdk.model.CibnUesr;
import com.evvidor.paidsdk.pushmessage.PushService;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnPayCompleteListener;
import com.evvidor.paidsdk.util.CIBNConfig;
import com.evvidor.paidsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayVideoManager
{
    /**
     * Action the receiver filters on; with RECEIVER_NOT_EXPORTED on newer Android, only broadcasts
     * from this app reach it.
     */
    private final static String PAID_VIDEO_MESSAGE = "com.evvidor.paidsdk.auth.PayVideoManager.PaidVideoMessage";
    private final static String PAID_VIDEO_MESSAGE_BODY = "com.evvidor.paidsdk.auth.PayVideoManager.PaidVideoMessageBody";
    public static PayVideoManager _sInstance = null;
    private Timer _mPayTimer = null;
    private TimerTask _mPayTimerTask = null;
    /**
     * Seconds before the first pay check; Init overwrites it, and a value of zero or less keeps
     * addPayVideo from starting the pay timer.
     */
    int _mCheckWhen = 120;
    int _mCheckPeriod = 120;
    /**
     * Expiry in milliseconds given to every new PayVideoItem: 3 * 1000 = 3000 ms.
     */
    int _mProgramHoldLength = 3 * 1000;
    boolean _mTimerStarted = false;
    private Context _mContext = null;
    private CIBNPaidOnPayCompleteListener _mOnPayComleteListener = null; 

    private Object _lockCrystalObj = new Object();
    ArrayList<PayVideoItem> _mPayList = new ArrayList<PayVideoItem>();

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static PayVideoManager getInst()
    {
        if (_sInstance == null) {
            _sInstance = new PayVideoManager();
        }
        return _sInstance;
    }

    private PayVideoManager()
    {
    }

    /**
     * Only stores its arguments; nothing starts until addPayVideo or startCrystal. The two
     * intervals are in seconds.
     */
    public void Init(Context context, int WhenToCheck, int CheckPeriod, CIBNPaidOnPayCompleteListener OnPayComleteListener)
    {
        _mContext = context;
        _mCheckWhen = WhenToCheck;
        _mCheckPeriod = CheckPeriod;
        _mOnPayComleteListener = OnPayComleteListener;
    }

    public void addPayVideo(String productId, String seriesCode, String token)
    {
        // The pay timer is scheduled only once; _mTimerStarted stops a second schedule call, which
        // would throw on an already scheduled TimerTask.
        if (_mCheckWhen > 0 && _mCheckPeriod > 0 && !_mTimerStarted) {
            startPayTimer();
        }
        // Stopping and then starting restarts the hold timer, so each new purchase gets a fresh
        // full hold window.
        stopCrystal();
        startCrystal();
        PayVideoItem newItem = new PayVideoItem(productId, seriesCode, token, _mProgramHoldLength);
        synchronized (_mPayList) {
            _mPayList.add(newItem);    
        }
    }

    /**
     * Builds {"status", "statusMsg", "data": {"productId", "seriesCode"}}. Status "0" or "1" gives
     * "Ok", "2" gives "Failure" and "99" gives "TimeOut"; the listener is skipped if none is set.
     */
    private void notifyPayComplete(String productId, String seriesCode, String statusCode)
    {
        JSONObject payCompleteInfo = new JSONObject();
        try {
            payCompleteInfo.put("status", statusCode);
            if (statusCode.equals("0")
                    || statusCode.equals("1")
                    || seriesCode.equals("100"))
            {
                payCompleteInfo.put("statusMsg", "Ok");
            } else if (statusCode.equals("2")) {
                payCompleteInfo.put("statusMsg", "Failure");
            } else if (statusCode.equals("99")) {
                payCompleteInfo.put("statusMsg", "TimeOut");
            }
            JSONObject dataInfo = new JSONObject();
            dataInfo.put("productId", productId);
            dataInfo.put("seriesCode", seriesCode);
            payCompleteInfo.put("data", dataInfo);

            if (_mOnPayComleteListener != null) {
                _mOnPayComleteListener.onPayComplete(payCompleteInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: the result comes later in the callback, not before this method returns. Only
     * resultCode 3 counts as paid; the item is marked with status 1 and the listener gets "0".
     * Other codes and any exception leave the item untouched.
     */
    private void checkPayByAuthVideo(final PayVideoItem item)
    {
        ApiHelper.VideoAuth(CibnUesr.getInst().getOemId(),
                            CibnUesr.getInst().getCibnUserId(),
                            item.seriesCode,
                            item.productId,
                            new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                try {
                    int resultCode = response.getJSONObject().optInt("resultCode");
                    if (resultCode == 3) {
                        item.SetPaidStatus("1");
                        notifyPayComplete(item.productId, item.seriesCode, "0");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the pay Timer's thread. The list is locked for the whole pass, so the receiver and
     * addPayVideo wait until it ends.
     */
    private void checkPaySuccess()
    {
        synchronized (_mPayList) {
            Iterator<PayVideoItem> iter = _mPayList.iterator();
            while (iter.hasNext()) {
                PayVideoItem item = iter.next();
                checkPayByAuthVideo(item);
                if (item.IsComplete()) {
                    // Removing through the iterator is required; removing from the list inside
                    // this loop would throw ConcurrentModificationException.
                    iter.remove();
                } else {
                    item.CheckExpired();
                }
            }
        }
    }

    /**
     * The delay and period are given in seconds and converted to milliseconds: with 120 and 120,
     * the first check runs after 120000 ms and then every 120000 ms.
     */
    private void startPayTimer()
    {
        if (_mPayTimer == null) {
            _mPayTimer = new Timer();
        }
        if (_mPayTimerTask == null) {
            _mPayTimerTask = new TimerTask() {
                public void run() {
                    checkPaySuccess();
                }
            };
        }
        if (_mPayTimer != null && _mPayTimerTask != null) {
            _mPayTimer.schedule(_mPayTimerTask, _mCheckWhen*1000, _mCheckPeriod * 1000);
            _mTimerStarted = true;
        }
    }

    /**
     * Both objects are nulled because a cancelled Timer and an already scheduled TimerTask cannot
     * be scheduled again, so the next start must create new ones.
     */
    private void stopPayTimer()
    {
        if (_mPayTimer != null) {
            _mPayTimer.purge();
            _mPayTimer.cancel();
        }
        _mPayTimer = null;
        if (_mPayTimerTask != null) {
            _mPayTimerTask.cancel();
        }
        _mPayTimerTask = null;
        _mTimerStarted = false;
    }

    /**
     * True while the receiver is registered and the push service is started; read and written only
     * under _lockCrystalObj.
     */
    private boolean _mCrystalStarted = false;
    private Timer _mCrystalTimer = null;
    private TimerTask _mCrystalTimerTask = null;

    /**
     * One-shot timer that calls stopCrystal once the hold length has passed.
     */
    private void startCrystalTimer()
    {
        if (_mCrystalTimer == null) {
            _mCrystalTimer = new Timer();
        }
        if (_mCrystalTimerTask == null) {
            _mCrystalTimerTask = new TimerTask() {
                public void run() {
                    stopCrystal();
                }
            };
        }
        if (_mCrystalTimer != null && _mCrystalTimerTask != null) {
            // Default hold of 60*60*2 = 7200 seconds, scheduled as 7200000 ms.
            int length = 60*60*2; //2 hours
            JSONObject config = (JSONObject)CIBNConfig.getInst().GetConfig("crystal");
            if (config != null) {
                try {
                    // If the "crystal" config has no usable "crystalHolding", getInt throws and
                    // the default length stays.
                    length = config.getInt("crystalHolding");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            _mCrystalTimer.schedule(_mCrystalTimerTask, length*1000);
        }
    }

    private void stopCrystalTimer()
    {
        if (_mCrystalTimer != null) {
            _mCrystalTimer.purge();
            _mCrystalTimer.cancel();
        }
        _mCrystalTimer = null;
        if (_mCrystalTimerTask != null) {
            _mCrystalTimerTask.cancel();
        }
        _mCrystalTimerTask = null;
    }

    /**
     * Handles push messages: it parses the body, updates the cached user identity, and completes
     * the queued item with the same token.
     */
    private BroadcastReceiver _mPaidVideoReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!action.equals(PAID_VIDEO_MESSAGE)) {
                return;
            }
            String pushMessageBody = (String)intent.getStringExtra(PAID_VIDEO_MESSAGE_BODY);
            String token = null,
                   oemId = null,
                   virtualPartnerId = null,
                   partnerId = null,
                   productId = null,
                   seriesCode = null,
                   payCode = null
                   ;
            
            JSONObject msgObj;
            try {
                // If parsing fails, every field stays null and the blank check below can still
                // reject the message.
                msgObj = new JSONObject(pushMessageBody);
                token = msgObj.optString("token");
                oemId = msgObj.optString("oemId");
                virtualPartnerId = msgObj.optString("virtualPartnerId");
                partnerId = msgObj.optString("cibnUserId");
                productId = msgObj.optString("productId");
                seriesCode = msgObj.optString("seriesCode");
                payCode = msgObj.optString("payCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (StringUtils.isAnyBlank(new String[] {token, partnerId, virtualPartnerId, productId, payCode}))
            {
                return;
            }

            // A different user id only triggers a restart when the current user type is "2", so
            // that the push service is started again for the new id.
            if (!partnerId.equals(CibnUesr.getInst().getCibnUserId())) {
                if ("2".equals(CibnUesr.getInst().getUserType())) {
                    stopCrystal();
                    CibnUesr.getInst().setCibnUserId(partnerId);
                    startCrystal();
                }
            }
            if (!virtualPartnerId.equals(CibnUesr.getInst().getVirtualPartnerId())) {
                CibnUesr.getInst().setVirtualPartnerId(virtualPartnerId);
            }

            synchronized (_mPayList) {
                for (PayVideoItem item : _mPayList) {
                    if (item != null) {
                        if (item.token != null && item.token.equals(token)) {
                            // payCode is passed to Integer.parseInt, so a non-numeric code throws
                            // here.
                            item.SetPaidStatus(payCode);
                            String statusCode = payCode;
                            // Push code "1" is reported as "0", the same status the polling path
                            // reports for a paid item.
                            if ("1".equals(payCode)) {
                                statusCode = "0";
                            }
                            notifyPayComplete(item.productId, item.seriesCode, statusCode);
                            // Only the first item with this token is completed; it stays in the
                            // list until the next checkPaySuccess pass removes it.
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * The receiver is registered only once, but the hold timer is restarted on every call, which
     * extends the window. Without a context nothing is registered, yet the timer still starts.
     */
    public void startCrystal()
    {
        synchronized(_lockCrystalObj) {
            if (!_mCrystalStarted) {
                if (_mContext != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(PAID_VIDEO_MESSAGE);
                    // From API 33 (Tiramisu) on, a receiver for non-system broadcasts must declare
                    // whether it is exported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        _mContext.registerReceiver(_mPaidVideoReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        _mContext.registerReceiver(_mPaidVideoReceiver, filter, null, null);
                    }
                    PushService.actionStart(_mContext, CibnUesr.getInst().getCibnUserId(), CibnUesr.getInst().getOemId());
                    _mCrystalStarted = true;
                }
            }
            stopCrystalTimer();
            startCrystalTimer();
        }
    }

    public void stopCrystal()
    {
        synchronized(_lockCrystalObj) {
            // The guard matters because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered.
            if (_mCrystalStarted) {
                if (_mContext != null) {
                    _mContext.unregisterReceiver(_mPaidVideoReceiver);
                    PushService.actionStop(_mContext);
                }
                // Stopping the crystal also stops the pay timer, so polling ends together with the
                // push channel.
                stopPayTimer();
                stopCrystalTimer();
            }
            _mCrystalStarted = false;
        }
    }

    /**
     * One pending purchase. It becomes complete once a paid status is set, and it times out
     * lExpire ms after its first expiry check.
     */
    class PayVideoItem
    {
        public String productId = null;
        public String seriesCode = null;
        public String token = null;
        private long lExpire = 0;
        private long startChk = 0;
        private boolean _isComplete = false;
        private int _statusCode = 0;

        public PayVideoItem(String productId, String seriesCode, String token, long lExpireMs)
        {
            this.productId = productId;
            this.seriesCode = seriesCode;
            this.token = token;
            lExpire = lExpireMs;
        }
        
        /**
         * The clock starts on the first call. With lExpire 3000, the first call at time t returns
         * false and a call at t+3000 or later returns true.
         */
        public boolean CheckExpired()
        {
            if (startChk <= 0) {
                startChk = System.currentTimeMillis();
            }
            return ((System.currentTimeMillis() - startChk < lExpire) ? false : true);
        }

        public void SetPaidStatus(String statusCode)
        {
            _isComplete = true;
            _statusCode = Integer.parseInt(statusCode);
        }

        public boolean IsComplete()
        {
            return _isComplete;
        }

        public boolean IsSuccess()
        {
            // Status 1 and 100 both count as success.
            if (_statusCode == 1 || _statusCode == 100) {
                return true;
            }
            return false;
        }

        public boolean IsFailure()
        {
            if (_statusCode == 2) {
                return true;
            }
            return false;
        }

        public boolean IsTimeOut()
        {
            if (_statusCode == 99) {
                return true;
            }
            return false;
        }
    }

}
