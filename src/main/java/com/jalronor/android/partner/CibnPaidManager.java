/*
 * Drives the CIBNPaidPackage SDK singleton for the app: it initializes it lazily, registers a
 * device or logged-in user, checks and buys items, and reports results through toasts, observers,
 * stats and callbacks. runProductCheck, queryOrderList, refreshPaidState and release go through
 * initThenRun. initThenRun re-enters itself from the SDK init callback and then registers before
 * running the success task, so init comes before registration and registration before queries.
 * openPayPage stores the item, video id and close callback in this singleton, and the pay-complete
 * listener later uses them through onPaidResult. The bound flag is kept in the shared_jalronor
 * preferences.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evvidor.paidsdk.sdk.CIBNPaidPackage;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnInitListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnNewUserRegisterListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnNewUserRegisterWithLoginListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnPayCompleteListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnReqTrialCountListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnUserOrderListListener;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ActionDispatcher;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.PayActivity;
import com.jalronor.android.activity.PayHistoryActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.UserActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.Map;

import org.json.JSONObject;

public final class CibnPaidManager extends PartnerBase {

    private final String appId = "YOUR_CIBN_APP_ID";
    /**
     * Created eagerly when the class loads; the constructor then reads the saved bound flag
     * through Utility.getContext().
     */
    private static CibnPaidManager INSTANCE = new CibnPaidManager();
    /**
     * Set true only in the SDK onInit callback and cleared by release.
     */
    private boolean initialized = false;
    /**
     * Package-private so OrderSyncTask and UpdateUserHandler can read it and set it; true after a
     * register call returns status 0 or after UpdateUserHandler reports an update.
     */
    boolean registered = false;
    private String cibnUserId = null;
    /**
     * Mirrors the cibn_user_updated preference and is written only through saveUserState.
     */
    private boolean userBound = false;
    /**
     * Set by openPayPage and cleared only by clearWaitingPay; getPayDone exposes it.
     */
    private boolean waitingPay = false;
    /**
     * Lets onPayComplete handle one result per openPayPage; it is cleared there or by
     * clearPayPending.
     */
    private boolean payPending = false;
    /**
     * Item from the last openPayPage; onPaidResult marks it paid when the result's seriesCode
     * equals its productId.
     */
    private CibnPaidItem currentItem = null;
    private int videoId = 0;
    private PayActivity.PayCallback payCloseCallback = null;
    private int trialCount;
    /**
     * The "data" object from the last successful pay completion; onPaidResult reads seriesCode and
     * stat fields from it.
     */
    private JSONObject payData = null;

    private CibnPaidManager() {
        // userUpdatedKey is declared further down but already holds its value here, because field
        // initializers run before the constructor body; only a saved value parsing to 1 counts as
        // bound.
        userBound = Utility.parseInt(PrefsHelper.loadPreference(Utility.getContext(), "shared_jalronor", userUpdatedKey)) == 1;
    }

    /**
     * @return the shared CibnPaidManager instance
     */
    public static CibnPaidManager getInstance() {
        return INSTANCE;
    }

    /**
     * Installed with each SDK init; it ignores results unless payPending is set.
     */
    private CIBNPaidOnPayCompleteListener onPayCompleteListener = new CIBNPaidOnPayCompleteListener() {
        @Override
        public void onPayComplete(JSONObject result) {
            if (payPending) {
                payPending = false;
                String msg = null;
                // A missing status becomes -1 and takes the failure branch. Statuses 0 and 1 show
                // pay_success, 100 shows pay_already, and all three post notify_paidpay_complete.
                int status = JsonUtil.getJsonInt(result, "status", -1);
                if (status == 0 || status == 1 || status == 100) {
                    ObserverManager.getInstance().notify("notify_paidpay_complete", null, true);

                    if (status == 0 || status == 1) {
                        msg = Utility.getContext().getString(R.string.pay_success);
                    } else if (status == 100) {
                        msg = Utility.getContext().getString(R.string.pay_already);
                    }
                    if (msg != null) {
                        AppHelper.showActivityMessage(Utility.getCurrentContext(), msg);
                    }
                    // With no "data", only the finish callback runs, and onPaidResult and the bind
                    // prompt are skipped.
                    payData = JsonUtil.getJsonObject(result, "data");
                    if (payData == null) {
                        if (payFinishCallback != null) {
                            payFinishCallback.onFinish();
                            payFinishCallback = null;
                        }
                    } else {
                        if (payFinishCallback != null) {
                            payFinishCallback.onFinish();
                            payFinishCallback = null;
                        }
                        // When ActionDispatcher.isAvailable(1001) is true the purchase is settled
                        // at once; otherwise the bind prompt opens, and dismissing it also ends in
                        // onPaidResult(false).
                        if (ActionDispatcher.isAvailable(1001)) {
                            onPaidResult(false);
                        } else {
                            showBindPrompt();
                        }
                    }
                } else {
                    // Every other status shows pay_fail and runs the finish callback, leaving
                    // payData unchanged.
                    msg = Utility.getContext().getString(R.string.pay_fail);
                    AppHelper.showActivityMessage(Utility.getCurrentContext(), msg);
                    if (payFinishCallback != null) {
                        payFinishCallback.onFinish();
                        payFinishCallback = null;
                    }
                }
            }
        }

    };
    /**
     * Fires once: onPayComplete clears it after calling onFinish.
     */
    private PayActivity.OnFinishListener payFinishCallback;

    /**
     * @return the CIBN user id related to this partner user. Only valid if partner
     * user has already been successfully bound.
     */
    public final String getCibnUserId() {
        // Taken from data.cibnUserId of the last register response, including a failed one.
        return Utility.checkNullString(cibnUserId);
    }

    /**
     * Runs the access check through PaidPackageChecker once init and registration are done; the
     * failure path reports the item as unpaid.
     */
    public final void runProductCheck(final CibnPaidItem item,
                                      final PaidStateListener listener) {
        initThenRun(new Runnable() {
            @Override
            public void run() {
                new PaidPackageChecker(item, listener).checkAccess();
            }
        }, new Runnable() {

            @Override
            public void run() {
                if (null != listener) {
                    listener.onResult(item, false);
                }
            }

        });
    }

    /**
     * On the failure path the listener receives null instead of an order list.
     */
    public final void queryOrderList(final OrderListListener listener) {
        initThenRun(new Runnable() {

            @Override
            public void run() {
                CIBNPaidPackage.getInstance().UserOrderList(new CIBNPaidOnUserOrderListListener() {

                    @Override
                    public void onUserOrderList(JSONObject result) {
                        if (null != listener) {
                            listener.onOrderList(result);
                        }
                    }

                });
            }

        }, new Runnable() {

            @Override
            public void run() {
                if (null != listener) {
                    listener.onOrderList(null);
                }
            }

        });
    }

    /**
     * Does not call initThenRun itself, so an earlier registration is required; without one it
     * only shows a toast. The pay state is recorded before PayActivity starts, so it is in place
     * when the SDK completion arrives.
     */
    public final void openPayPage(MRBaseActivity activity, CibnPaidItem item, String payType, int videoId, PayActivity.PayCallback payCloseCallback) {
        if (!registered) {
            activity.showToast(activity.getResources().getString(R.string.exit_currentpage_tryagain), Gravity.BOTTOM);
            return;
        }
        waitingPay = true;
        payPending = true;
        currentItem = item;
        this.videoId = videoId;
        this.payCloseCallback = payCloseCallback;
        PaidPackageChecker.clearCache();
        Intent intent = new Intent(activity, PayActivity.class);
        // Tags the launch so PayActivity receives this partner's tag, the buy type and the video
        // id.
        intent.putExtra("tag_PayActivity", "tag_CIBNPaidPartner");
        intent.putExtra("buyType", payType);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
    }

    /**
     * Uses an item whose three ids are all "0" and video id 0, logs a pay-click stat, and opens
     * the pay page without a close callback; onPaidResult marks it paid only for seriesCode "0".
     */
    public final void payForVideo(MRBaseActivity context, String payType) {
        CibnPaidItem item = new CibnPaidItem("0", "0", "0", null);
        StatHelper.actionWithKeys(StatHelper.CIBN_PAID_PAY_CLICK, new String[]{"vid"}, new String[]{String.valueOf(0)}, item.toTrackingMap());
        openPayPage(context, item, payType, 0, null);
    }

    /**
     * Works in three stages. Before init it posts the SDK init to the UI thread and returns, and
     * onInit sets initialized and calls back in. When not registered it picks a registration path.
     * When registered it runs onSuccess directly.
     */
    private void initThenRun(final Runnable onSuccess,
                             final Runnable onFailure) {
        if (!initialized) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    // onInit sets initialized without looking at its result, and
                    // onPayCompleteListener is handed to the SDK on every init, including after
                    // release.
                    CIBNPaidPackage.getInstance().init(Utility.getContext(),
                            appId, AppSettings.getPackageName(),
                            new CIBNPaidOnInitListener() {
                                @Override
                                public void onInit(JSONObject result) {
                                    initialized = true;
                                    Utility.LogD("CIBNPaid", "inited=true");
                                    initThenRun(onSuccess, onFailure);
                                }
                            }, onPayCompleteListener);
                }
            });

            return;
        }
        // 如果还未注册用户或者注册失败,那么重新调用注册接口
        if (!registered) {
            // An empty user id gets a device-only registration, and a logged-in, already bound
            // user registers with the login. A logged-in, unbound user first registers the device,
            // with OrderSyncTask as the success task and no failure task. The caller's onFailure
            // then runs only through the later order-sync steps.
            String userId = WeixinUserInfo.getUserId();
            if (Utility.stringIsEmpty(userId)) {
                registerUser(userId, onSuccess, onFailure);
            } else {
                if (userBound) {
                    registerUser(userId, onSuccess, onFailure);
                } else {
                    // 更新订单
                    registerUser(null,
                            new OrderSyncTask(this, userId, onSuccess, onFailure), null);
                }
            }
        } else if (null != onSuccess) {
            onSuccess.run();
        }
    }

    //注册用户
    final void registerUser(String userId, final Runnable onSuccess,
                                    final Runnable onFailure) {
        // The device id is passed as both SDK arguments. Status 0 sets registered, saves the bound
        // flag as true, and runs onSuccess. Any other status shows the failure toast and runs
        // onFailure, but only when onFailure is non-null.
        if (Utility.stringIsEmpty(userId)) {
            CIBNPaidPackage.getInstance().NewUserRegister(
                    AppSettings.getDeviceID(), AppSettings.getDeviceID(),
                    new CIBNPaidOnNewUserRegisterListener() {
                        @Override
                        public void onNewUserRegister(JSONObject result) {
                            registered = JsonUtil.getJsonInt(result, "status", -1) == 0;
                            cibnUserId = JsonUtil.getJsonString(JsonUtil.getJsonObject(result, "data"), "cibnUserId");
                            Utility.LogD("CIBNPaid", "mRegistered=" + String.valueOf(registered));
                            if (registered) {
                                saveUserState(true);
                                if (null != onSuccess) {
                                    onSuccess.run();
                                }
                            } else if (null != onFailure) {
                                Utility.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showActivityMessage(Utility.getCurrentContext(), Utility.getContext().getString(R.string.toast_register_failed));
                                    }
                                });
                                onFailure.run();
                            }
                        }

                    });
        } else {
            // Same result handling as the device branch, but registers with the login user id.
            CIBNPaidPackage.getInstance().newUserRegisterWithLogin(userId,
                    AppSettings.getDeviceID(),
                    new CIBNPaidOnNewUserRegisterWithLoginListener() {

                        @Override
                        public void onNewUserRegisterWithLogin(JSONObject result) {
                            registered = JsonUtil.getJsonInt(result, "status", -1) == 0;
                            cibnUserId = JsonUtil.getJsonString(JsonUtil.getJsonObject(result, "data"), "cibnUserId");
                            Utility.LogD("CIBNPaid", "mRegistered=" + String.valueOf(registered));
                            if (registered) {
                                saveUserState(true);
                                if (null != onSuccess) {
                                    onSuccess.run();
                                }
                            } else if (null != onFailure) {
                                Utility.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showActivityMessage(Utility.getCurrentContext(), Utility.getContext().getString(R.string.toast_register_failed));
                                    }
                                });
                                onFailure.run();
                            }
                        }

                    });
        }
    }

    /**
     * Static helper that only clears the PaidPackageChecker cache.
     */
    public static void resetTrialCache() {
        PaidPackageChecker.clearCache();
    }

    /**
     * Clears the bound flag and registration so initThenRun registers again. The one runnable
     * serves as both success and failure task and answers true if the user ends up bound, else
     * null.
     */
    public final void refreshPaidState(final ActionDispatcher.Callback2 callback) {
        saveUserState(false);
        registered = false;
        Runnable onSuccess = null;
        if (null != callback) {
            onSuccess = new Runnable() {
                @Override
                public void run() {
                    if (userBound) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(null);
                    }
                }
            };
        }
        initThenRun(onSuccess, onSuccess);
    }

    /**
     * Resets the flags and uninitializes the SDK, then calls initThenRun(null, null), which starts
     * a fresh init and registration at once.
     */
    public final void release() {
        saveUserState(false);
        initialized = false;
        registered = false;
        CIBNPaidPackage.getInstance().unInit();
        initThenRun(null, null);
    }

    private final String userUpdatedKey = "cibn_user_updated";
    private boolean bindPromptShowing = false;

    /**
     * Persists "1" or "0" under userUpdatedKey and keeps userBound in step with it.
     */
    final void saveUserState(boolean updated) {
        PrefsHelper.savePreference(Utility.getContext(), "shared_jalronor",
                userUpdatedKey, updated ? "1" : "0");
        userBound = updated;
    }


    public final void onPaidResult(final boolean skipSavePay) {
        // When skipSavePay is true and ActionDispatcher.isAvailable(1001), the bind outcome is
        // handled first; an unbound user gets a retry dialog, and the method returns without
        // settling the purchase.
        if (skipSavePay && ActionDispatcher.isAvailable(1001)) {
            if (userBound) {
                ((MRBaseActivity) Utility.getCurrentContext()).showToast(
                        Utility.getContext().getString(R.string.bind_success),
                        Gravity.BOTTOM);
            } else {
                ((MRBaseActivity) Utility.getCurrentContext()).showToast(
                        Utility.getContext().getString(R.string.bind_fail),
                        Gravity.BOTTOM);
                DialogBuilder dg = new DialogBuilder(
                        Utility.getCurrentContext(), R.layout.dialog_simple_layout)
                        .setTitle(R.string.bind_continue)
                        .setButton(R.id.DialogButton1,
                                R.string.bind_again, new View.OnClickListener() {
                                    public void onClick(View v) {
                                        ((MRBaseActivity) Utility.getCurrentContext()).showLoading();
                                        Runnable callback = new Runnable() {
                                            @Override
                                            public void run() {
                                                ((MRBaseActivity) Utility.getCurrentContext()).dismissLoadingDelayed();
                                                if (!userBound) {
                                                    onPaidResult(skipSavePay);
                                                }
                                            }
                                        };
                                        // The same runnable covers success and failure, so loading
                                        // is dismissed either way, and the dialog flow repeats
                                        // while the user stays unbound.
                                        initThenRun(callback, callback);
                                    }
                                })
                        .setButton(R.id.DialogButton2, R.string.cancel,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        onPaidResult(false);
                                    }
                                });
                Utility.showDialog(dg
                        .createDialog(new View.OnClickListener() {
                            public void onClick(View v) {
                                onPaidResult(false);
                            }
                        }));
                return;
            }
        }
        // Settles the purchase only on a match, e.g. currentItem productId "7" with seriesCode "7"
        // marks the item paid and logs a completion stat with its tracking map and vid.
        final String payKey = JsonUtil.getJsonString(payData, "seriesCode");
        if (null != currentItem
                && null != payKey
                && payKey.equals(currentItem.getProductId())) {
            // successfully purchased
            currentItem.setPaid(true);
            Map<String, String> trackingMap = currentItem.toTrackingMap();
            Context context = Utility.getCurrentContext();
            if (context != null) {
                // Tags the page from the current activity: PlayerActivity gives player,
                // WebVideoActivity gives videoinfo, and PayHistoryActivity gives payhistory; any
                // other context adds no page key.
                if (context instanceof PlayerActivity) {
                    trackingMap.put("page", "player");
                } else if (context instanceof WebVideoActivity) {
                    trackingMap.put("page", "videoinfo");
                } else if (context instanceof PayHistoryActivity) {
                    trackingMap.put("page", "payhistory");
                }
            }
            trackingMap.put("vid", String.valueOf(videoId));
            StatHelper.action(StatHelper.CIBN_PAID_COMPLETE, trackingMap);
            // Observers get notify_paidstate_changed with the series code on the UI thread, and
            // then the pay-close callback runs once.
            Utility.runInUIThread(new Runnable() {
                public void run() {
                    ObserverManager.getInstance().notify(
                            "notify_paidstate_changed", null, payKey);
                    runPayCloseCallback();
                }
            });
        } else {
            // Without a match, the stat is built from payData's own fields without vid, and the
            // item and close callback are left untouched.
            Map<String, String> trackingMap = JsonUtil.toMap(payData);
            if (trackingMap != null) {
                Context context = Utility.getCurrentContext();
                if (context != null) {
                    if (context instanceof PlayerActivity) {
                        trackingMap.put("page", "player");
                    } else if (context instanceof WebVideoActivity) {
                        trackingMap.put("page", "videoinfo");
                    } else if (context instanceof PayHistoryActivity) {
                        trackingMap.put("page", "payhistory");
                    }
                }
                StatHelper.action(StatHelper.CIBN_PAID_COMPLETE, trackingMap);
            }
        }
    }

    /**
     * bindPromptShowing tells binding apart from other dismissals. Bind clears it before dismiss,
     * so onDismiss skips onPaidResult and UserActivity opens with fromPay=true. Cancel, or any
     * other dismissal, leaves it set, so onPaidResult(false) runs.
     */
    public final void showBindPrompt() {
        bindPromptShowing = true;
        Utility.runInUIThread(new Runnable() {
            public void run() {
                View layout = LayoutInflater.from(Utility.getContext())
                        .inflate(R.layout.bindpromptview_layout, null);
                final Button bindBtn = (Button) layout
                        .findViewById(R.id.ButtonBind);
                final Button cancelBtn = (Button) layout
                        .findViewById(R.id.ButtonCancel);
                final PopupWindow pw = new PopupWindow(layout,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pw.setBackgroundDrawable(new ColorDrawable(Utility.getContext()
                        .getResources().getColor(R.color.color_black_tp70)));
                pw.setFocusable(true);
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (bindPromptShowing) {
                            bindPromptShowing = false;
                            onPaidResult(false);
                        }
                    }
                });
                // Casts the current context to MRBaseActivity and covers its content view with the
                // full-screen popup.
                pw.showAtLocation((View) ((MRBaseActivity) Utility.getCurrentContext()).findViewById(android.R.id.content), Gravity.FILL, 0, 0);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v == bindBtn) {
                            bindPromptShowing = false;
                            pw.dismiss();
                            Context ctx = Utility.getCurrentContext();
                            Intent intent = new Intent(ctx, UserActivity.class);
                            intent.putExtra("fromPay", true);
                            ctx.startActivity(intent);
                        } else if (v == cancelBtn) {
                            pw.dismiss();
                        }
                    }
                };
                bindBtn.setOnClickListener(clickListener);
                cancelBtn.setOnClickListener(clickListener);
            }
        });
    }

    /*
     * 先判定限次数播放逻辑
     */
    public final void requestTrialCount(CibnPaidItem item, final PayDoneListener listener) {
        // A null item sends no request, and the listener is never called.
        if (null != item) {
            CIBNPaidPackage.getInstance().ReqTrialCount(item.getPackageId(), item.getProductId(), item.getEpisodeId(), new CIBNPaidOnReqTrialCountListener() {
                @Override
                public void onReqTrialCount(JSONObject result) {
                    parseTrialCount(result);
                    if (null != listener) {
                        listener.onDone();
                    }
                }
            });
        }
    }

    /**
     * Defaults to 1 when the result, its data or trialCount is missing; otherwise the value is
     * read as a string and parsed, e.g. "3" gives 3. A non-numeric string makes Integer.valueOf
     * throw NumberFormatException.
     */
    public final void parseTrialCount(JSONObject result) {
        int trialCount = 1;
        if (result != null && result.has("data")) {
            JSONObject data = JsonUtil.getJsonObject(result, "data");
            if (data != null && data.has("trialCount"))
                trialCount = Integer.valueOf(JsonUtil.getJsonString(data, "trialCount", "1"));
        }
        this.trialCount = trialCount;
    }

    public final int getTrialCount() {
        return trialCount != 1 ? trialCount : 1;
    }


    public static BasePlayer createPlayer(Context context,
                                          BasePlaySource source, int displayType,
                                          OnPlayerEventListener playerListener) {
        return new CibnPaidPlayer(context, source, displayType, playerListener);
    }

    public final CibnPaidItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns waitingPay: true from openPayPage until clearWaitingPay.
     */
    public final Boolean getPayDone() {
        return waitingPay;
    }


    public interface PaidStateListener {
        void onResult(CibnPaidItem paidItem, boolean isPaid);
    }

    public interface PayDoneListener {
        void onDone();
    }

    public interface OrderListListener {
        void onOrderList(JSONObject result);
    }

    public final void clearWaitingPay() {
        waitingPay = false;
    }

    public final void clearPayPending() {
        payPending = false;
    }

    /**
     * Fires at most once per openPayPage, since the callback is cleared after onComplete.
     */
    public final void runPayCloseCallback() {
        if (payCloseCallback != null) {
            payCloseCallback.onComplete();
            payCloseCallback = null;
        }
    }

    /**
     * Used by the next pay completion handled while payPending is set.
     */
    public final void setPayFinishCallback(
            PayActivity.OnFinishListener payFinishCallback) {
        this.payFinishCallback = payFinishCallback;
    }
}
