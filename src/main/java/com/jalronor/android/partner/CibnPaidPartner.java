/*
 * Wraps the paid-content SDK (CIBNPaidPackage) in one eagerly created instance that sets the SDK
 * up lazily, registers the current user, starts purchases and handles their results. Entry points
 * such as runWithProduct and loadUserOrders go through ensureReady. It first runs SDK init, then
 * user registration, and only then the caller's work, or the caller's failure path if registration
 * fails. startPay arms awaitingPayResult and records the product. The pay-complete listener then
 * finishes the pay screen and calls handlePayResult, either directly or after a bind prompt.
 * handlePayResult marks a matching product paid, reports statistics and broadcasts
 * notify_paidstate_changed. Bound state is kept in shared preferences so it survives restarts.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jalronor.android.R;
import com.jalronor.android.ActionDispatcher;
import com.jalronor.android.AppHelper;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.PayActivity;
import com.jalronor.android.activity.PayHistoryActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.UserActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.StatReporter;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * A private constructor plus the static instance make getInstance the only way to reach this
 * state, which the SDK callbacks and UI code read and change.
 */
public final class CibnPaidPartner extends PartnerBase {
    /**
     * runWithProduct also calls this with false when SDK setup or registration fails, so false
     * does not always mean the access check ran.
     */
    public interface PartnerCallback {
        void onResult(CibnPaidItem product, boolean paid);
    }

    /**
     * Fired after parseTrialCount has stored the value, so getTrialCount already returns the new
     * count.
     */
    public interface TrialCountCallback {
        void onTrialCount();
    }

    /**
     * Gets the SDK's order-list JSON, or null when setup or registration failed.
     */
    public interface UserOrderListCallback {
        void onOrderList(JSONObject jobj);
    }

    private static CibnPaidPartner instance = new CibnPaidPartner();

    private final String appId = "YOUR_CIBN_APP_ID";
    /**
     * Set only in the SDK init callback and cleared by logout; while false, ensureReady runs init
     * before anything else.
     */
    private boolean initialized = false;
    /**
     * True only if the latest registration reply had status 0; startPay will not start a purchase
     * while it is false.
     */
    boolean registered = false;
    /**
     * Taken from data.cibnUserId of the latest registration reply, whatever its status.
     */
    private String cibnUserId = null;
    /**
     * Mirrors the preference stored under userUpdatedKey and chooses the registration path in
     * ensureReady.
     */
    private boolean userBound = false;
    private boolean paying = false;
    /**
     * Armed by startPay and cleared by the first pay-complete callback, so further callbacks for
     * the same purchase are ignored.
     */
    private boolean awaitingPayResult = false;
    /**
     * The product of the pending purchase; handlePayResult compares its product id with the
     * result's seriesCode.
     */
    private CibnPaidItem currentProduct = null;
    private int videoId = 0;
    /**
     * Single-use: runPayDone completes it only after a result matches currentProduct, then drops
     * it.
     */
    private PayActivity.PayCallback payListener = null;
    /**
     * The data object of the latest successful pay result; handlePayResult reads seriesCode from
     * it or reports its fields.
     */
    private JSONObject userData = null;
    private CIBNPaidOnPayCompleteListener payCompleteListener = new CIBNPaidOnPayCompleteListener() {

        @Override
        public void onPayComplete(JSONObject data) {
            String sError;
            if (awaitingPayResult) {
                awaitingPayResult = false;
                // A missing status reads as -1 and takes the failure branch. For example, 0 or 1
                // gives pay_success, 100 gives pay_already, and 2 gives pay_fail.
                int status = JsonUtil.getJsonInt(data, "status", -1);

                if (status == 0 || status == 1 || status == 100) {
                    ObserverManager.getInstance().notify("notify_paidpay_complete", null, Boolean.valueOf(true));
                    sError = null;
                    if (status == 0 || status == 1)
                        sError = Utility.getContext().getString(R.string.pay_success);
                    else if (status == 100)
                        sError = Utility.getContext().getString(R.string.pay_already);
                    if (sError != null) {
                        AppHelper.showActivityMessage(Utility.getCurrentContext(), sError);
                    }
                    // Without a data object there is no seriesCode to match, so the pay screen is
                    // finished and the flow stops before handlePayResult.
                    userData = JsonUtil.getJsonObject(data, "data");
                    if (userData == null) {
                        if (payCallback != null) {
                            payCallback.onFinish();
                            payCallback = null;
                        }
                        return;
                    }
                    // The pay-screen callback is cleared after use so a later result cannot finish
                    // it a second time.
                    if (payCallback != null) {
                        payCallback.onFinish();
                        payCallback = null;
                    }

                    // When ActionDispatcher does not report 1001 available, the bind prompt is
                    // shown first, and handlePayResult(false) runs when it is dismissed without
                    // binding.
                    if (ActionDispatcher.isAvailable(1001)) {
                        handlePayResult(false);
                    } else {
                        showBindPrompt();
                    }
                } else {
                    String failedMsg = Utility.getContext().getString(R.string.pay_fail);
                    AppHelper.showActivityMessage(Utility.getCurrentContext(), failedMsg);
                    if (payCallback != null) {
                        payCallback.onFinish();
                        payCallback = null;
                    }
                }
            }
        }
    };

    /**
     * Preference key in the shared_jalronor store that holds "1" or "0" for userBound.
     */
    private final String userUpdatedKey = "cibn_user_updated";
    /**
     * Set through setPayCallback; every pay-result branch that reaches it calls onFinish once and
     * then clears it.
     */
    private PayActivity.OnFinishListener payCallback;

    /**
     * userBound starts true only when the stored value parses to 1; any other parsed value gives
     * false.
     */
    private CibnPaidPartner() {
        boolean bSaveUpdate = false;
        if (Utility.parseInt(PrefsHelper.loadPreference(Utility.getContext(), "shared_jalronor", userUpdatedKey)) == 1)
            bSaveUpdate = true;
        userBound = bSaveUpdate;
    }

    public static CibnPaidPartner getInstance() {
        return instance;
    }

    /**
     * The stored id is null until a registration reply has set it, and it is passed through
     * Utility.checkNullString.
     */
    public final String getUserId() {
        return Utility.checkNullString(cibnUserId);
    }

    /**
     * Checks access to product once the SDK is ready. If setup or registration fails, it reports
     * the product as unpaid instead. A null callback is allowed on both paths.
     */
    public final void runWithProduct(final CibnPaidItem product, final PartnerCallback callback) {
        ensureReady(new Runnable() {
            @Override
            public final void run() {
                new PaidPackageChecker(product, new CibnPaidManager.PaidStateListener() {
                    @Override
                    public void onResult(CibnPaidItem paidItem, boolean isPaid) {
                        if (callback != null)
                            callback.onResult(paidItem, isPaid);
                    }
                }).checkAccess();
            }
        }, new Runnable() {
            @Override
            public final void run() {
                if (callback != null)
                    callback.onResult(product, false);
            }
        });
    }

    /**
     * Fetches the order list once the SDK is ready; if readiness fails, the callback gets null
     * instead of the SDK's JSON.
     */
    public final void loadUserOrders(final UserOrderListCallback callback) {
        ensureReady(new Runnable() {

            @Override
            public final void run() {
                CIBNPaidPackage.getInstance().UserOrderList(new CIBNPaidOnUserOrderListListener() {

                    @Override
                    public void onUserOrderList(JSONObject data) {
                        if (callback != null) {
                            callback.onOrderList(data);
                        }
                    }

                });
            }
        }, new Runnable() {

            @Override
            public final void run() {
                if (callback != null) {
                    callback.onOrderList(null);
                }
            }

        });
    }

    /**
     * Needs a registered SDK user. It stores the purchase context that the pay-complete listener
     * and handlePayResult later read, then opens PayActivity.
     */
    public final void startPay(MRBaseActivity activity, CibnPaidItem product, String fromTag, int videoid, PayActivity.PayCallback payListener) {
        // Without a registered user the purchase is refused, and the user is asked to leave the
        // page and try again.
        if (!registered) {
            String sMessage = activity.getResources().getString(R.string.exit_currentpage_tryagain);
            activity.showToast(sMessage, Gravity.BOTTOM);
        } else {
            paying = true;
            awaitingPayResult = true;
            currentProduct = product;
            videoId = videoid;
            this.payListener = payListener;
            // Cached access results are dropped so later checks see the outcome of this purchase.
            PaidPackageChecker.clearCache();

            // The extras tell PayActivity which partner started it, the purchase source and the
            // video id.
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("tag_PayActivity", "tag_CIBNPaidPartner");
            intent.putExtra("buyType", fromTag);
            intent.putExtra("videoId", videoid);
            activity.startActivity(intent);
        }
    }

    /**
     * Buys a product whose three ids are all "0" and that has no params. The click is reported
     * with vid 0 first. No pay listener is passed, so runPayDone has nothing to complete.
     */
    public final void startDefaultPay(MRBaseActivity activity, String fromTag) {
        CibnPaidItem product = new CibnPaidItem("0", "0", "0", null);
        Map<String, String> params = product.toTrackingMap();
        StatReporter.reportAction(StatReporter.cibnPaidPayClickEvent, new String[] {
            "vid"
        }, new String[] {
            String.valueOf(0)
        }, params);
        startPay(activity, product, fromTag, 0, null);
    }

    /**
     * Makes the SDK usable, then runs onReady, or onFailed if registration fails; either may be
     * null. Each call re-checks the state, so calling it again after success just runs onReady.
     */
    private void ensureReady(final Runnable onReady, final Runnable onFailed) {
        if (!initialized) {
            // Init runs on the UI thread, and its callback re-enters this method. Returning here
            // keeps registration from starting before init has finished.
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    CIBNPaidPackage.getInstance().init(Utility.getContext(), appId, AppSettings.getPackageName(), new CIBNPaidOnInitListener() {
                        @Override
                        public void onInit(JSONObject data) {
                            initialized = true;
                            Utility.LogD("CIBNPaid", "inited=true");
                            ensureReady(onReady, onFailed);
                        }
                    }, payCompleteListener);
                }
            });
            return;
        }

        if (registered) {
            if (onReady != null) {
                onReady.run();
            }
        } else {
            // There are three cases. With no login id, only the device is registered. With a login
            // id and userBound set, the login is registered directly. With a login id but no
            // binding, the device is registered first and the login on success.
            final String licence = WeixinUserInfo.getUserId();
            if (Utility.stringIsEmpty(licence)) {
                registerUser(licence, onReady, onFailed);
            } else if (userBound) {
                registerUser(licence, onReady, onFailed);
            } else {
                // register the device user first, then register again with the login
                registerUser(null, new Runnable() {

                    @Override
                    public final void run() {
                        registerUser(licence, onReady, onFailed);
                    }

                }, null);
            }
        }
    }

    /**
     * Registers with the device id alone when licence is empty, otherwise with the login id and
     * device id. Both replies update registered and cibnUserId in the same way.
     */
    final void registerUser(String licence, final Runnable onReady, final Runnable onFailed) {
        if (Utility.stringIsEmpty(licence)) {
            // The device id fills both arguments of the device registration.
            CIBNPaidPackage.getInstance().NewUserRegister(AppSettings.getDeviceID(), AppSettings.getDeviceID(), new CIBNPaidOnNewUserRegisterListener() {

                @Override
                public void onNewUserRegister(JSONObject data) {
                    int status = JsonUtil.getJsonInt(data, "status", -1);
                    // Any status other than 0, including the -1 used for a missing key, leaves the
                    // user unregistered.
                    registered = status == 0;
                    JSONObject content = JsonUtil.getJsonObject(data, "data");
                    cibnUserId = JsonUtil.getJsonString(content, "cibnUserId");
                    Utility.LogD("CIBNPaid", "mRegistered=" + registered);
                    if (registered) {
                        // Any successful registration, including a device-only one, stores
                        // userBound as true.
                        saveBoundState(true);
                        if (onReady != null) {
                            onReady.run();
                        }
                    } else if (onFailed != null) {
                        // The failure toast is posted to the UI thread, and onFailed runs right
                        // away without waiting for it. With a null onFailed, no toast is shown
                        // either.
                        Utility.runInUIThread(new Runnable() {

                            @Override
                            public void run() {
                                AppHelper.showActivityMessage(Utility.getCurrentContext(), Utility.getContext().getString(R.string.toast_register_failed));
                            }

                        });
                        onFailed.run();
                    }
                }

            });
        } else {
            // Login registration: the login id and device id go to the SDK, and the reply is
            // handled exactly like the device registration reply above.
            CIBNPaidPackage.getInstance().newUserRegisterWithLogin(licence, AppSettings.getDeviceID(), new CIBNPaidOnNewUserRegisterWithLoginListener() {

                @Override
                public void onNewUserRegisterWithLogin(JSONObject data) {
                    int status = JsonUtil.getJsonInt(data, "status", -1);
                    registered = status == 0;
                    JSONObject content = JsonUtil.getJsonObject(data, "data");
                    cibnUserId = JsonUtil.getJsonString(content, "cibnUserId");
                    Utility.LogD("CIBNPaid", "mRegistered=" + registered);
                    if (registered) {
                        saveBoundState(true);
                        if (onReady != null) {
                            onReady.run();
                        }
                    } else if (onFailed != null) {
                        Utility.runInUIThread(new Runnable() {

                            @Override
                            public void run() {
                                AppHelper.showActivityMessage(Utility.getCurrentContext(), Utility.getContext().getString(R.string.toast_register_failed));
                            }

                        });
                        onFailed.run();
                    }
                }
            });
        }
    }

    /**
     * Only clears the cached access results; the purchase flags and the current product stay
     * unchanged.
     */
    public static void resetPayState() {
        PaidPackageChecker.clearCache();
    }

    /**
     * Forces a fresh registration by clearing the stored binding and the registered flag, then
     * running ensureReady.
     */
    public final void refreshUserState(final ActionDispatcher.Callback2 callback) {
        saveBoundState(false);
        registered = false;
        Runnable onDone = null;
        if (callback != null) {
            onDone = new Runnable() {

                @Override
                public void run() {
                    // The same runnable covers success and failure, so the outcome is read from
                    // userBound: true after a successful registration, null otherwise.
                    if (userBound)
                        callback.onResult(Boolean.valueOf(true));
                    else
                        callback.onResult(null);
                }
            };
        }

        ensureReady(onDone, onDone);
    }

    /**
     * Clears the binding and tears the SDK down, then immediately starts init and registration
     * again with no callbacks.
     */
    public final void logout() {
        saveBoundState(false);
        initialized = false;
        registered = false;
        CIBNPaidPackage.getInstance().unInit();
        ensureReady((Runnable)null, (Runnable)null);
    }


    /**
     * True while the bind prompt is shown and no bind choice has been made; onDismiss reads it to
     * decide whether to go on to handlePayResult.
     */
    private boolean promptShowing = false;

    /**
     * Writes "1" or "0" to preferences before updating the field, so the constructor restores the
     * same value on the next start.
     */
    final void saveBoundState(boolean value) {
        String s = value ? "1" : "0";
        PrefsHelper.savePreference(Utility.getContext(), "shared_jalronor", userUpdatedKey, s);
        userBound = value;
    }

    /**
     * Finishes a purchase. It can first check the login binding, then reports the result and, when
     * the result matches the current product, broadcasts the paid state.
     */
    public final void handlePayResult(final boolean isLoginState) {
        // The bind check runs only when isLoginState is true and 1001 is available. The
        // pay-complete listener always passes false, so it skips the check.
        if (isLoginState && ActionDispatcher.isAvailable(1001)) {
            if (!userBound) {
                ((MRBaseActivity)Utility.getCurrentContext()).showToast(Utility.getContext().getString(R.string.bind_fail), Gravity.BOTTOM);
                // The dialog offers a bind retry or a cancel. Cancelling or closing the dialog
                // continues with handlePayResult(false), which skips this check.
                Utility.showDialog(new DialogBuilder(Utility.getCurrentContext(), R.layout.dialog_simple_layout)
                .setContent(R.string.bind_continue)
                .setButton(R.id.DialogButton1, R.string.bind_again, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MRBaseActivity)Utility.getCurrentContext()).showLoading();
                        // The same runnable handles success and failure. After hiding the loading
                        // view it re-enters with the same flag while still unbound, which shows
                        // this dialog again.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                ((MRBaseActivity)Utility.getCurrentContext()).dismissLoading();
                                if (!userBound)
                                    handlePayResult(isLoginState);
                            }
                        };
                        ensureReady(r, r);
                    }
                })
                .setButton(R.id.DialogButton2, R.string.cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handlePayResult(false);
                    }
                })
                .createDialog(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handlePayResult(false);
                    }
                }));
                return;
            }
            if (userBound) {
                ((MRBaseActivity)Utility.getCurrentContext()).showToast(Utility.getContext().getString(R.string.bind_success), Gravity.BOTTOM);
            }
        }

        // For example, seriesCode "S1" with a current product id "S1" takes the first branch. A
        // missing seriesCode or a null currentProduct takes the else branch.
        final String seriesCode = JsonUtil.getJsonString(this.userData, "seriesCode");
        if (currentProduct != null && seriesCode != null && seriesCode.equals(currentProduct.getProductId())) {
            currentProduct.setPaid(true);
            Map<String, String> params = currentProduct.toTrackingMap();
            Context context = Utility.getCurrentContext();
            // The page tag depends on which activity is in front; other activities add no page
            // key.
            if (context != null) {
                if (context instanceof PlayerActivity) {
                    params.put("page", "player");
                } else if (context instanceof WebVideoActivity) {
                    params.put("page", "videoinfo");
                } else if (context instanceof PayHistoryActivity) {
                    params.put("page", "payhistory");
                }
            }
            params.put("vid", String.valueOf(videoId));
            StatReporter.reportActionMap(StatReporter.cibnPaidCompleteEvent, params);
            // The broadcast and the pay listener run on the UI thread, in that order;
            // CibnPaidPlayer observers react to the broadcast by restarting full playback.
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    ObserverManager.getInstance().notify("notify_paidstate_changed", null, seriesCode);
                    runPayDone();
                }
            });
        } else {
            // Without a match, the raw result fields are reported instead; a null map means
            // nothing is reported.
            Map<String, String> params = JsonUtil.toMap(this.userData);
            if (params != null) {
                Context context = Utility.getCurrentContext();
                if (context != null) {
                    if (context instanceof PlayerActivity) {
                        params.put("page", "player");
                    } else if (context instanceof WebVideoActivity) {
                        params.put("page", "videoinfo");
                    } else if (context instanceof PayHistoryActivity) {
                        params.put("page", "payhistory");
                    }
                }
                StatReporter.reportActionMap(StatReporter.cibnPaidCompleteEvent, params);
            }
        }
    }

    /**
     * Shows a full-screen prompt offering to bind the account. Whether handlePayResult runs later
     * depends on how the prompt is closed.
     */
    public final void showBindPrompt() {
        // Set before the popup exists so that any dismissal counts as declining until the bind
        // button clears it.
        promptShowing = true;
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(Utility.getContext());
                View view = inflater.inflate(R.layout.bindpromptview_layout, null);
                final Button buttonBind = (Button)view.findViewById(R.id.ButtonBind);
                final Button btnCancel = (Button)view.findViewById(R.id.ButtonCancel);
                // -1 is MATCH_PARENT for both sizes, so the popup covers the screen over a
                // translucent black background.
                final PopupWindow popup = new PopupWindow(view, -1, -1);
                popup.setBackgroundDrawable(new ColorDrawable(Utility.getContext().getResources().getColor(R.color.color_black_tp70)));
                popup.setFocusable(true);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Only a dismissal with the flag still set goes on to handlePayResult. The
                        // bind button clears the flag first, so opening the user screen does not
                        // also report the result here.
                        if (promptShowing) {
                            promptShowing = false;
                            handlePayResult(false);
                        }
                    }
                });
                // The popup is anchored to the content view of the current activity, which must be
                // an MRBaseActivity.
                MRBaseActivity activity = (MRBaseActivity)Utility.getCurrentContext();
                View rootView = activity.findViewById(android.R.id.content);
                popup.showAtLocation(rootView, Gravity.FILL, 0, 0);
                View.OnClickListener bindClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == buttonBind) {
                            promptShowing = false;
                            popup.dismiss();
                            Context context = Utility.getCurrentContext();
                            Intent intent = new Intent(context, UserActivity.class);
                            // fromPay marks that UserActivity was opened from the purchase flow.
                            intent.putExtra("fromPay", true);
                            context.startActivity(intent);
                        } else if (v == btnCancel) {
                            popup.dismiss();
                        }
                    }
                };
                buttonBind.setOnClickListener(bindClickListener);
                btnCancel.setOnClickListener(bindClickListener);
            }
        });
    }

    /**
     * With a null product nothing is requested and the callback is never called.
     */
    public final void requestTrialCount(CibnPaidItem product, final TrialCountCallback callback) {
        if (product != null) {
            CIBNPaidPackage.getInstance().ReqTrialCount(product.getPackageId(), product.getProductId(), product.getEpisodeId(), new CIBNPaidOnReqTrialCountListener() {
                @Override
                public void onReqTrialCount(JSONObject data) {
                    parseTrialCount(data);
                    if (callback != null) {
                        callback.onTrialCount();
                    }
                }
            });
        }
    }

    private int trialCount;

    /**
     * Defaults to 1. For example, {"data":{"trialCount":"3"}} stores 3, while a reply without data
     * or without trialCount stores 1.
     */
    public final void parseTrialCount(JSONObject data) {
        int iCount = 1;
        if (data != null && data.has("data")) {
            JSONObject trialdata = JsonUtil.getJsonObject(data, "data");
            if (trialdata != null && trialdata.has("trialCount")) {
                String s = JsonUtil.getJsonString(trialdata, "trialCount", "1");
                iCount = Integer.valueOf(s).intValue();
            }
        }

        trialCount = iCount;
    }

    /**
     * Both branches give trialCount: 1 stays 1 and any other value is returned as it is, so the
     * result is 0 before the first parse.
     */
    public final int getTrialCount() {
        int count = 1;
        if (trialCount != 1)
            count = trialCount;
        return count;
    }

    /**
     * Every player for this partner is a CibnPaidPlayer built from the same arguments.
     */
    public static BasePlayer createPlayer(Context context, BasePlaySource playSource, int startPosition, OnPlayerEventListener listener) {
        return new CibnPaidPlayer(context, playSource, startPosition, listener);
    }

    public final CibnPaidItem getCurrentProduct() {
        return currentProduct;
    }

    /**
     * Set by startPay and cleared only by clearPaying; nothing in this class clears it when a
     * result arrives.
     */
    public final Boolean isPaying() {
        return Boolean.valueOf((paying));
    }

    public final void clearPaying() {
        paying = false;
    }

    /**
     * Makes the pay-complete listener ignore any result still to come for the current purchase.
     */
    public final void clearAwaitingPayResult() {
        awaitingPayResult = false;
    }

    /**
     * Single-use: the listener is dropped after completing, so a second call does nothing.
     */
    public final void runPayDone() {
        if (payListener != null) {
            payListener.onComplete();
            payListener = null;
        }
    }

    public final void setPayCallback(PayActivity.OnFinishListener callback) {
        payCallback = callback;
    }
}
