/*
 * An Android Service that subscribes to push messages through CrystalPushManager and rebroadcasts
 * them as app Intents. actionStart and actionStop set static configuration and send a START or
 * STOP intent to the service. onStartCommand then registers on a background thread with retries,
 * or unregisters and stops the service. Messages on the first subscribed subject are broadcast
 * with the payload text in an extra.
 */
package com.evvidor.paidsdk.pushmessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarito.android.cpush.CrystalMessage;
import com.drarito.android.cpush.CrystalOutException;
import com.drarito.android.cpush.CrystalPushBaseReceiver;
import com.drarito.android.cpush.CrystalPushManager;

public class PushService extends Service implements CrystalPushBaseReceiver {

    private final static String HOST = "tcp://push-server.example";
    private final static int PORT = 1883;
    private final static boolean KEEPALIVED = true;
    private static Context ctx;

    private static String CLIENTID = "YOUR_CLIENT_ID";
    private final static String USERNAME = null;
    private final static String PASSWORD = null;
    //this is PushMessage Subscribe subject
    private static String[] SUBJECT = { "YOUR_SUBJECT_ID","YOUR_SECOND_SUBJECT_ID"};

    /**
     * Built once at class load from the initial CLIENTID, so actionStart changing CLIENTID later
     * does not change these strings. Sender and receiver therefore keep matching.
     */
    private final static String ACTION_START = CLIENTID + ".START";
    private final static String ACTION_STOP = CLIENTID + ".STOP";

    /**
     * isRegister becomes true only after a successful registerPush and false after unregisterPush.
     * isRegistering guards against overlapping registration attempts.
     */
    private boolean isRegister = false;
    private boolean isRegistering = false;

    public PushService() {
    }

    private static final String PAID_VIDEO_MESSAGE = "com.evvidor.paidsdk.auth.PayVideoManager.PaidVideoMessage";
    private static final String PAID_VIDEO_MESSAGE_BODY = "com.evvidor.paidsdk.auth.PayVideoManager.PaidVideoMessageBody";

    /**
     * Replaces the subject list with this single subject. The registration thread and
     * messageArrived read these static values, so they must be set before the START intent is
     * handled.
     */
    public static void actionStart(Context ctx, String CLIENTID, String SUBJECT) {
        PushService.CLIENTID = CLIENTID;
        PushService.SUBJECT = new String[]{SUBJECT};
        PushService.ctx = ctx;
        Intent i = new Intent(PushService.ctx, PushService.class);
        i.setAction(ACTION_START);
        PushService.ctx.startService(i);
    }

    public static void actionStop(Context ctx) {
        PushService.ctx = ctx;
        Intent i = new Intent(PushService.ctx, PushService.class);
        i.setAction(ACTION_STOP);
        PushService.ctx.startService(i);
    }


    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_STOP.equals(intent.getAction())) {
            unregister();
            stopSelf();
        } else if (ACTION_START.equals(intent.getAction())) {
            register();

        }
        // START_NOT_STICKY means the system does not restart the service by itself after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so the service is used only through startService.
        return null;
    }

    // 注册服务
    private void setRegister(boolean register) {
        this.isRegister = register;
    }

    private synchronized void register() {

        if (isRegistering)
            return;
        isRegistering = true;

        if (isRegister)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Allows up to 10 attempts, 2 seconds apart. If three attempts fail and the fourth
                // returns 1, the log shows retries 1 to 3, then success.
                int temp = 10;
                int registerValue = 0;
                try {
                    do {
                        registerValue = CrystalPushManager.registerPush(HOST, PORT, SUBJECT, CLIENTID,
                                USERNAME, PASSWORD, KEEPALIVED, PushService.this, ctx);
                        temp--;
                        // 1 means the registration succeeded
                        if (registerValue == 1) {
                            isRegister = true;
                            System.out.println("message Register OK");
                            break;
                        } else {
                            System.out.println("message Register Error retry:" + (10 - temp) + ", error code :" + registerValue);
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e2) {
                            }
                        }
                    } while (registerValue != 1 && temp > 0);
                    System.out.println("message Register over");
                    isRegistering = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isRegistering = false;
                }

            }
        }).start();
    }

    private synchronized void unregister() {
        if (!isRegister)
            return;

        try {
            // Runs only after a successful registration, because of the isRegister check above.
            CrystalPushManager.unregisterPush();
            isRegister = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 断开服务的接口回调的实现
    @Override
    public void connectionLost(CrystalOutException e) {
        System.out.println("connectionLost");
        int ret = e.getErrorCode();
        ret = e.getErrorCode();
        // Builds an Intent with the same action and extra key that messageArrived uses, carrying
        // the exception message.
        Intent intent = new Intent(PAID_VIDEO_MESSAGE);
        intent.putExtra(PAID_VIDEO_MESSAGE_BODY, e.getMessage());
    }

    @Override
    public void messageArrived(String topic, CrystalMessage message) {

        // Only the first subject is accepted, and after actionStart that is the only one. With an
        // empty subject array, every topic passes.
        if (SUBJECT.length > 0 && !topic.equals(SUBJECT[0])) {
            return;
        }
        System.out.println("messageArrived" + message);
        String messageBody = message.toString();


        Intent intent = new Intent(PAID_VIDEO_MESSAGE);
        intent.putExtra(PAID_VIDEO_MESSAGE_BODY, messageBody);

        // Receivers registered for PAID_VIDEO_MESSAGE get the message text under
        // PAID_VIDEO_MESSAGE_BODY.
        sendBroadcast(intent);

    }
}
