/*
 * Keeps one shared push connection for the app and passes its events to one receiver on the main
 * thread. The static registerPush overloads check the settings and hand them to the instance,
 * which builds a PushClient, sets itself as the client's callback, connects and subscribes. When
 * the connection drops, the receiver is told. Unless the server reports 32109 while the network is
 * up, a background scheduler then retries every ten seconds until an attempt succeeds.
 * unregisterPush disconnects and clears the client, receiver and scheduler.
 */
package com.drarito.android.cpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drarito.android.cpush.core.ConnectOptions;
import com.drarito.android.cpush.core.DeliveryToken;
import com.drarito.android.cpush.core.PushCallback;
import com.drarito.android.cpush.core.PushClient;
import com.drarito.android.cpush.core.PushException;
import com.drarito.android.cpush.core.PushMessage;
import com.drarito.android.cpush.core.PushPersistence;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CrystalPushManager implements PushCallback {
    /**
     * Used only by the network check; only the overloads that take a caller context set it, and
     * the config-only overload keeps the earlier value.
     */
    private static Context context;
    private static CrystalPushManager instance = null;
    CrystalPushBaseReceiver callback;
    PushClient client;
    CrystalPushConfig config;
    /**
     * Created on each connection loss and reused by the retry loop; it is null before the first
     * loss, so connect then skips connectionRestore.
     */
    CrystalOutException mCause;
    CrystalMessage mMessage;
    ICrystalDeliveryToken mToken;
    String mTopic;
    ConnectOptions options;
    /**
     * Non-null only from startReconnect until a connect succeeds or unregister runs.
     */
    ScheduledExecutorService scheduler;
    private Handler handler;

    private CrystalPushManager() {
        // Bound to the main looper, so runnables posted here, such as message delivery and
        // ordinary loss reports, run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private static CrystalPushManager getInstance() {
        if (instance == null) {
            instance = new CrystalPushManager();
        }
        return instance;
    }

    private void log(String msg) {
        Log.i("CrystalPush", msg);
    }

    /**
     * False while nothing is registered; otherwise the client's own isConnected answer.
     */
    public static Boolean GetConnectStatus() {
        if (getInstance().client == null) {
            return false;
        }
        return Boolean.valueOf(getInstance().client.isConnected());
    }

    public static Boolean unregisterPush() {
        return Boolean.valueOf(getInstance().unregister().booleanValue());
    }

    /**
     * Returns 0 and changes nothing if a client already exists, 1 once connect and subscribe
     * return without throwing, and -999 if anything threw, resetting client and options so a later
     * call can retry.
     */
    private int register(CrystalPushConfig config, CrystalPushBaseReceiver crystalPushReceiver) {
        int result = 0;
        if (this.client != null) {
            log("push service has been registered");
        } else {
            this.config = config;
            try {
                this.callback = crystalPushReceiver;
                this.client = new PushClient(new StringBuilder(String.valueOf(config.getHost())).append(":").append(config.getPort()).toString(), config.getClientId(), new PushPersistence());
                this.options = new ConnectOptions();
                ConnectOptions connectOptions = this.options;
                // result doubles as the clean-session flag before it becomes the return code:
                // keepalived true leaves it 0 (cleanSession false), keepalived false sets 1
                // (cleanSession true).
                if (!config.getkeepalived()) {
                    result = 1;
                }
                connectOptions.setCleanSession(result != 0);
                if (!TextUtils.isEmpty(config.getUsername())) {
                    this.options.setUserName(config.getUsername());
                }
                if (!TextUtils.isEmpty(config.getPassword())) {
                    this.options.setPassword(config.getPassword().toCharArray());
                }
                this.options.setConnectionTimeout(10);
                this.options.setKeepAliveInterval(20);
                this.client.setCallback(this);
                this.client.connect(this.options);
                // If the client is not connected, subscribeToTopic only logs, so registration can
                // still return 1 with no subscription.
                subscribeToTopic(config.getSubject());
                result = 1;
            } catch (Exception e) {
                this.client = null;
                this.options = null;
                e.printStackTrace();
                result = -999;
            }
        }
        return result;
    }

    /**
     * True only for an active network that is connected or connecting; any exception, such as from
     * a context never set, yields false.
     */
    private boolean isNetworkConnected() {
        boolean bool = false;
        try {
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (ni == null || !ni.isConnectedOrConnecting()) {
                bool = false;
            } else {
                bool = true;
            }
            Log.d("netcheck", "bool=" + bool);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("netcheck", "Exception=" + e.toString());
        }
        return bool;
    }

    /**
     * If disconnect throws, the fields keep their values and false is returned.
     */
    private Boolean unregister() {
        Boolean flag = Boolean.valueOf(true);
        try {
            if (this.client != null) {
                this.client.disconnect();
            }
            this.client = null;
            this.options = null;
            this.callback = null;
            if (this.scheduler != null) {
                this.scheduler.shutdownNow();
                this.scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = Boolean.valueOf(false);
        }
        return flag;
    }

    /**
     * With no live connection nothing is subscribed and nothing is thrown; only a log line records
     * it.
     */
    final void subscribeToTopic(String[] mTopics) throws PushException {
        if (this.client == null || !this.client.isConnected()) {
            log("Connection errorNo connection");
        } else {
            this.client.subscribe(mTopics);
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        if (this.callback != null) {
            this.mCause = new CrystalOutException(throwable.getMessage());
            // 32109 on a working network: the account logged in elsewhere, so no reconnect
            if (!(throwable instanceof PushException) || ((PushException) throwable).getReasonCode() != 32109 || !isNetworkConnected()) {
                this.handler.post(new Runnable() {
                    public void run() {
                        try {
                            CrystalPushManager.this.mCause.setErrorCode(32110);
                            String str = "CrystalPush";
                            StringBuilder sb = new StringBuilder("connectionLost ");
                            sb.append(CrystalPushManager.this.mCause.getMessage()).append(",will reconnect later");
                            Log.i(str, sb.toString());
                            CrystalPushManager.this.callback.connectionLost(CrystalPushManager.this.mCause);
                            // startReconnect sleeps 3 seconds; it runs on a background thread so
                            // the main thread is not blocked.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        CrystalPushManager.this.startReconnect();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // This path notifies the receiver on the calling thread rather than through the
                // handler, and schedules no reconnect.
                log("connectionLost account login in other place");
                this.mCause.setErrorCode(32109);
                this.callback.connectionLost(this.mCause);
            }
        }
    }

    /**
     * Messages are dropped when no receiver is set or verify rejects them for the configured
     * client id. topic and message are final locals, so a later arrival cannot change what this
     * delivery reports.
     */
    @Override
    public void messageArrived(final String topic, PushMessage crystalMessage) {
        if (this.callback != null) {
            this.mTopic = topic;
            final CrystalMessage message = new CrystalMessage(crystalMessage);
            this.mMessage = message;
            if (this.mMessage.verify(this.config.getClientId())) {
                this.handler.post(new Runnable() {
                    public void run() {
                        CrystalPushManager.this.callback.messageArrived(topic, message);
                    }
                });
            }
        }
    }

    @Override
    public void deliveryComplete(DeliveryToken token) {
    }

    public static int registerPush(String host, int port, String subject, String clientId, String username, String password, boolean keepalived, CrystalPushBaseReceiver crystalPushReceiver, Context callerContext) {
        context = callerContext;
        return registerPush(new CrystalPushConfig(host, port, new String[]{subject}, clientId, username, password, keepalived), crystalPushReceiver);
    }

    public static int registerPush(String host, int port, String[] subjects, String clientId, String username, String password, boolean keepalived, CrystalPushBaseReceiver crystalPushReceiver, Context callerContext) {
        context = callerContext;
        return registerPush(new CrystalPushConfig(host, port, subjects, clientId, username, password, keepalived), crystalPushReceiver);
    }

    /**
     * Checks run in order: empty host -1, port outside 1024..65535 -2 (80 fails, 1883 passes),
     * null subject array -3, empty client id -4. Otherwise it returns register's result, or -999
     * on any exception such as a null config.
     */
    public static int registerPush(CrystalPushConfig config, CrystalPushBaseReceiver crystalPushReceiver) {
        try {
            if (TextUtils.isEmpty(config.getHost())) {
                return -1;
            }
            if (config.getPort() < 1024 || config.getPort() > 65535) {
                return -2;
            }
            if (config.getSubject() == null) {
                return -3;
            }
            if (TextUtils.isEmpty(config.getClientId())) {
                return -4;
            }
            return getInstance().register(config, crystalPushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Each call starts its own thread, so every scheduler tick launches a new attempt. On success
     * connectionRestore gets code 0, the scheduler is stopped and cleared, and the topics are
     * subscribed again.
     */
    final void connect() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    CrystalPushManager.this.client.connect(CrystalPushManager.this.options);
                    if (CrystalPushManager.this.mCause != null) {
                        CrystalPushManager.this.mCause.setErrorCode(0);
                        CrystalPushManager.this.callback.connectionRestore(CrystalPushManager.this.mCause);
                    }
                    CrystalPushManager.this.scheduler.shutdownNow();
                    CrystalPushManager.this.scheduler = null;
                    CrystalPushManager.this.subscribeToTopic(CrystalPushManager.this.config.getSubject());
                } catch (PushException e) {
                    // Other failures are only logged and leave the scheduler running for the next
                    // tick; 32109 with a working network unregisters instead, which also stops the
                    // scheduler.
                    if (e.getReasonCode() != 32109 || !CrystalPushManager.this.isNetworkConnected()) {
                        CrystalPushManager.this.log("connect error: " + e.getMessage());
                        return;
                    }
                    CrystalPushManager.this.log("connectionLost account login in other place");
                    CrystalPushManager.this.unregister();
                    CrystalPushManager.this.mCause.setErrorCode(32109);
                    CrystalPushManager.this.callback.connectionLost(CrystalPushManager.this.mCause);
                } catch (Exception e3) {
                    CrystalPushManager.this.log("connect error: " + e3.getMessage());
                }
            }
        }).start();
    }

    /**
     * After three seconds it starts a single-thread scheduler that calls connect at once and every
     * 10000 ms after that.
     */
    final void startReconnect() throws InterruptedException {
        Thread.sleep(3000);
        // unregister may have run during the sleep; then there is nothing to reconnect.
        if (this.client == null)
            return;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                CrystalPushManager.this.connect();
            }
        }, 0, 10000, TimeUnit.MILLISECONDS);
    }
}
