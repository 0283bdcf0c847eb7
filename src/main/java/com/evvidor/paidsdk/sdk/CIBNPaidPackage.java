/*
 * A singleton front end for a paid-video service: it checks arguments, issues asynchronous
 * ApiHelper requests and turns each response into a JSONObject that carries status 0 with "Ok" or
 * status -1 with "Error", passed to a caller-supplied listener. The signed-in user lives in the
 * CibnUesr singleton, and the request methods read it to fill request parameters. Calls must
 * follow an order: init stores the context, the ids and the pay-complete listener, then fetches
 * the API hosts. A register, login or update call then stores the user ids and calls
 * initSdkUesrConfig to start PayVideoManager. After that, product, auth, purchase and playback
 * calls use those stored ids, and unInit stops PayVideoManager and clears the user so that init
 * can run again.
 */
package com.evvidor.paidsdk.sdk;

import android.content.Context;

import com.evvidor.paidsdk.auth.ApiHelper;
import com.evvidor.paidsdk.auth.ApiRequestCallback;
import com.evvidor.paidsdk.auth.ApiResponse;
import com.evvidor.paidsdk.auth.PayVideoManager;
import com.evvidor.paidsdk.model.CibnUesr;
import com.evvidor.paidsdk.model.ProgramInfo;
import com.evvidor.paidsdk.model.ProgramInfoList;
import com.evvidor.paidsdk.player.CIBNPlayer;
import com.evvidor.paidsdk.player.MediaEventMonitor;
import com.evvidor.paidsdk.player.MediaSource;
import com.evvidor.paidsdk.player.OnPlayerEventListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnInitListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnLogInListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnNewUserRegisterListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnNewUserRegisterWithLoginListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnPayCompleteListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnPayQRCodeResponseListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnProductPricesListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnReqTrialCountListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnUpdateUserListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnUserAuthListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnUserOrderListListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;
import com.evvidor.paidsdk.util.APKUtils;
import com.evvidor.paidsdk.util.CIBNConfig;
import com.evvidor.paidsdk.util.JniLibManager;
import com.evvidor.paidsdk.util.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public request method reports through its return value only whether the request was issued.
 * The outcome always arrives later through the listener, on whatever thread ApiHelper uses for
 * callbacks.
 */
public class CIBNPaidPackage {
    /**
     * Set to true only as the last step of a successful init and reset by unInit. Each request
     * method returns false, or null for the player methods, while it is false. init returns false
     * while it is true, so a second init is rejected until unInit runs.
     */
    private boolean _mInitStatus = false;
    /**
     * Created lazily on the first getInstance call and then shared by every caller, so the init
     * flag and the pay-complete listener are process-wide.
     */
    private static CIBNPaidPackage _sInstance = null;
    /**
     * Kept from init until a user flow succeeds, because initSdkUesrConfig passes it to
     * PayVideoManager.Init. unInit clears it.
     */
    private CIBNPaidOnPayCompleteListener _mOnPayComleteListener = null;
    /**
     * Private, so instances can only come from getInstance.
     */
    private CIBNPaidPackage() {}
    public static CIBNPaidPackage getInstance() {
        if (_sInstance == null) {
            _sInstance = new CIBNPaidPackage();
        }
        return _sInstance;
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param oemId
     * @param appId
     * @param callback
     * @param completelistener
     * @return
     */
    public boolean init(Context context, String oemId, String appId, final CIBNPaidOnInitListener callback, CIBNPaidOnPayCompleteListener completelistener) {
        // Every rejection happens before any state changes. A repeated init, a null context, a
        // null listener or a blank oemId or appId returns false and leaves the SDK untouched.
        if (_mInitStatus || context == null || callback == null
                || StringUtils.isAnyBlank(oemId, appId) || completelistener == null) {
            return false;
        }

        // The context is stored first because the player methods and initSdkUesrConfig later read
        // it back through APKUtils.getContext.
        APKUtils.setContext(context);
        // The appId and oemId are kept in CibnUesr, and every later ApiHelper call reads the oemId
        // from there rather than taking it as an argument.
        CibnUesr.getInst().setAppId(appId);
        CibnUesr.getInst().setOemId(oemId);
        // The listener is only held here. It is not used until initSdkUesrConfig starts
        // PayVideoManager after a user flow succeeds.
        _mOnPayComleteListener = completelistener;
        MediaEventMonitor.initMediaEventAgent(context, "YOUR_MEDIA_EVENT_APP_KEY", oemId);

        // The config request is asynchronous, so init returns true right after issuing it. The
        // returned true reflects only the argument checks, and the config outcome arrives later
        // through onInit.
        ApiHelper.GetConfig(oemId, appId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                // If the config object is null, the first optString call throws a
                // NullPointerException, which the catch below turns into status -1. Missing host
                // keys do not throw, because optString returns an empty string for them, so they
                // are passed on as empty hosts with status 0.
                JSONObject json = response.GetConfig();
                JSONObject rt = new JSONObject();
                try {
                    // The hosts must be set before any request method is used, because they are
                    // the API hosts for later calls. A response with bizApiHost "a" and
                    // userApiHost "b" results in setApHostAndApiPath("a", "b") and then status 0.
                    ApiHelper.setApHostAndApiPath(json.optString("bizApiHost"), json.optString("userApiHost"));
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {}
                }

                // init has already rejected a null callback, so this check only guards the inner
                // class against a null capture.
                if (callback != null) {
                    callback.onInit(rt);
                }
            }
        });

        //加载本地库
        JniLibManager.getInstance();

        // The flag is set only after all the steps above have run. If any of them throws, the SDK
        // stays uninitialised and init can be called again.
        _mInitStatus = true;
        return true;
    }

    /**
     * Reads the retry settings for video auth from CIBNConfig and starts PayVideoManager with
     * them. It is called only from the success paths of the four user flows, so
     * PayVideoManager.Init runs again after every successful login, registration or update.
     */
    private void initSdkUesrConfig() {
        // The default for both values is 30*60 = 1800. It is used when no config exists, when
        // retry is disabled, or for any value that was not read before a JSONException.
        int timeout = 30*60;
        int peroid = 30*60;

        // The config entry is cast directly to JSONObject, so it must be stored as a JSONObject
        // under the key "paidRetryVideoAuth".
        JSONObject config = (JSONObject)CIBNConfig.getInst().GetConfig("paidRetryVideoAuth");
        if(config != null) {
            try {
                // The keys are read in this order: enable, then timeout, then period. If a key is
                // missing, getInt throws and every value read before it is kept. For example,
                // {enable:1, timeout:600} with no period gives timeout 600 and period 1800. If
                // enable is missing, both values stay at 1800.
                int enable = config.getInt("paidRetryVideoAuthEnable");
                timeout = config.getInt("paidRetryVideoAuthTimeout");
                peroid = config.getInt("paidRetryVideoAuthPeriod");

                // Disabling overrides any values that were read. For example, {enable:0,
                // timeout:600, period:60} still gives 1800 and 1800, while {enable:1, timeout:600,
                // period:60} gives 600 and 60.
                if(enable == 0) {
                    timeout = peroid = 30*60;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            timeout = peroid = 30*60;
        }

        // Runs with whichever timeout and period survived the steps above, together with the
        // pay-complete listener stored by init.
        PayVideoManager.getInst().Init(APKUtils.getContext(), timeout, peroid, _mOnPayComleteListener);
    }

    /**
     * 注册新用户
     *
     * @param partnerId
     * @param clientId
     * @param callback
     * @return
     */
    public boolean NewUserRegister(String partnerId, String clientId, final CIBNPaidOnNewUserRegisterListener callback) {
        // The registration needs init and a non-blank partnerId and clientId. If either check
        // fails, the method returns false before anything is stored.
        if (!_mInitStatus || StringUtils.isAnyBlank(partnerId, clientId)) {
            return false;
        }

        //准备用户信息
        CibnUesr.getInst().setPartnerId(partnerId);
        // The partnerId, clientId and user type "2" are stored before the request is sent, so they
        // remain in CibnUesr even if registration fails. The user type is later forwarded to
        // ReqPurchase by requestPayQRCode.
        CibnUesr.getInst().setClientId(clientId);
        CibnUesr.getInst().setUserType("2");


        // The request uses the oemId stored by init together with the ids passed to this method.
        ApiHelper.NewUserRegister(CibnUesr.getInst().getOemId(), partnerId, clientId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    // If the response has no "data" object, the next line throws a
                    // NullPointerException, which ends in status -1.
                    JSONObject dataJsonObj = jsonObj.optJSONObject("data");

                    String virtualPartnerId = dataJsonObj.optString("virtualPartnerId");
                    String cibnUserId = dataJsonObj.optString("cibnUserId");
                    String virtualSequenceId = dataJsonObj.optString("virtualSequenceId");
                    // All three ids are required. A blank one is turned into an exception on
                    // purpose, so CibnUesr is updated only when the server returned the full set.
                    if (StringUtils.isAnyBlank(virtualPartnerId, cibnUserId, virtualSequenceId)) {
                        throw new NullPointerException();
                    }

                    // These ids are the ones the later request methods read: cibnUserId for almost
                    // every call, virtualSequenceId for purchase and virtualPartnerId for
                    // updateUser.
                    CibnUesr.getInst().setCibnUserId(cibnUserId);
                    CibnUesr.getInst().setVirtualSequenceId(virtualSequenceId);
                    CibnUesr.getInst().setVirtualPartnerId(virtualPartnerId);

                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");

                    // This runs only on success and after status 0 has already been put. If it
                    // throws, the catch replaces the status with -1 even though the ids are
                    // already stored, because JSONObject.put overwrites existing keys.
                    initSdkUesrConfig();
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onNewUserRegister(rt);
                }
            }
        });
        // A true return means only that the request was sent. The registration result arrives
        // through onNewUserRegister.
        return true;
    }

    /**
     * 用户鉴权
     *
     * @param partnerId
     * @param clientId
     * @param callback
     * @return
     */
    public boolean UserAuth(String partnerId, String clientId, final CIBNPaidOnUserAuthListener callback) {
        // Only partnerId and clientId are checked. The cibnUserId sent is whatever CibnUesr holds
        // from the last successful user flow.
        if (!_mInitStatus || StringUtils.isAnyBlank(partnerId, clientId)) {
            return false;
        }

        // In this call clientId comes before partnerId, which is the reverse of this method's own
        // parameter order.
        ApiHelper.UserAuth(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), clientId, partnerId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    // The response is repacked rather than passed through. The top-level
                    // resultCode and resultDesc are copied next to productInfo and
                    // movieAuthorityResult taken from "data", and a missing "data" object causes
                    // an NPE, which gives status -1.
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("resultCode", jsonObj.optString("resultCode"));
                    dataJsonObj.put("resultDesc", jsonObj.optString("resultDesc"));
                    JSONObject _jsonobj = jsonObj.optJSONObject("data");
                    // optJSONObject returns null for a field that is absent or not an object.
                    // Putting null removes the key, so an absent productInfo simply does not
                    // appear in the result.
                    dataJsonObj.put("productInfo", _jsonobj.optJSONObject("productInfo"));
                    dataJsonObj.put("movieAuthorityResult", _jsonobj.optJSONObject("movieAuthorityResult"));

                    rt.put("data", dataJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onUserAuth(rt);
                }
            }
        });

        return true;
    }

    /**
     * 请求购买产品
     *
     * @param productId
     * @param seriesCode
     * @param partnerId
     * @param deviceId
     * @param callback
     * @return
     */
    public boolean requestPayQRCode(final String productId, final String seriesCode, String partnerId, String deviceId, final CIBNPaidOnPayQRCodeResponseListener callback) {
        // The deviceId is not checked and is forwarded even if it is blank. The purchase needs
        // productId, seriesCode and partnerId to be non-blank.
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, partnerId)) {
            return false;
        }

        // Most of the purchase parameters come from CibnUesr, so the ids and the user type reflect
        // whichever user flow succeeded or started last.
        ApiHelper.ReqPurchase(CibnUesr.getInst().getOemId(),
                CibnUesr.getInst().getClientId(),
                CibnUesr.getInst().getCibnUserId(),
                CibnUesr.getInst().getVirtualSequenceId(),
                partnerId,
                seriesCode,
                productId,
                CibnUesr.getInst().getUserType(),
                deviceId,
                new ApiRequestCallback() {
                    @Override
                    public void onRequestComplete(ApiResponse response) {
                        JSONObject rt = new JSONObject();
                        // The token starts as null, so any failure before it is read leaves
                        // addPayVideo with a null token. If the "token" key is absent, optString
                        // gives an empty string instead.
                        String token = null;
                        try {
                            JSONObject jsonObj = response.getJSONObject();
                            JSONObject dataJsonObj = jsonObj.optJSONObject("data");
                            JSONObject resJsonObj = new JSONObject();
                            resJsonObj.put("productId", productId);
                            resJsonObj.put("seriesCode", seriesCode);
                            // The server field "image" is exposed as QRCodeUrl and "itemAddr" as
                            // H5Url. The requested productId and seriesCode are echoed back so the
                            // listener can tell which purchase this result is for.
                            resJsonObj.put("QRCodeUrl", dataJsonObj.optString("image"));
                            resJsonObj.put("H5Url", dataJsonObj.optString("itemAddr"));
                            token = dataJsonObj.optString("token");

                            rt.put("data", resJsonObj);
                            rt.put("status", 0);
                            rt.put("statusMsg", "Ok");
                        } catch (Exception e) {
                            try {
                                rt.put("status", -1);
                                rt.put("statusMsg", "Error");
                            } catch (Exception ignore) {
                            }
                        }

                        if (callback != null) {
                            callback.onPayQRCodeResponse(rt);
                        }
                        // This runs after the listener has been notified and on every outcome, so
                        // PayVideoManager registers each purchase attempt keyed by productId and
                        // seriesCode, with the token when one was received.
                        PayVideoManager.getInst().addPayVideo(productId, seriesCode, token);
                    }
                });
        return true;
    }

    /**
     * 获取产品列表
     *
     * @param deviceId
     * @param type
     * @param callback
     * @return
     */
    public boolean getProducts(String deviceId, String type, final CIBNPaidOnGetProductsListener callback) {
        // Both deviceId and type must be non-blank. The user id comes from CibnUesr.
        if (!_mInitStatus || StringUtils.isAnyBlank(deviceId, type)) {
            return false;
        }

        ApiHelper.getProducts(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), type, deviceId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();

                try {
                    JSONObject jsonObj = response.getJSONObject();

                    // Each product entry that is an object has its cibnUserId field removed in
                    // place before the list is handed out. Entries that are not objects are
                    // skipped.
                    JSONArray dataListArr = jsonObj.optJSONArray("dataList");
                    if(dataListArr != null && dataListArr.length() > 0){
                        for(int i = 0; i < dataListArr.length(); i++){
                            JSONObject cJsonObj = dataListArr.optJSONObject(i);
                            if(cJsonObj != null && cJsonObj.has("cibnUserId")){
                                cJsonObj.remove("cibnUserId");
                            }
                        }
                    }

                    // If "dataList" is missing, dataListArr is null. Putting null removes the key,
                    // so the listener gets status 0 with no "products" key at all.
                    rt.put("products", dataListArr);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onGetProducts(rt);
                }
            }
        });
        return true;
    }

    /**
     * 视频鉴权
     *
     * @param seriesCode
     * @param productId
     * @param callback
     * @return
     */
    public boolean VideoAuth(final String productId, final String seriesCode, final CIBNPaidOnVideoAuthListener callback) {
        // The parameter order is productId then seriesCode, but ApiHelper.VideoAuth receives
        // seriesCode before productId.
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode)) {
            return false;
        }

        ApiHelper.VideoAuth(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), seriesCode, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();

                try {
                    JSONObject jsonObj = response.getJSONObject();

                    // productId and seriesCode are echoed so the listener can match the result to
                    // its request. The top-level resultCode and resultDesc are copied and only
                    // orderInfo is kept from "data". A missing "data" object gives status -1.
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("productId", productId);
                    dataJsonObj.put("seriesCode", seriesCode);
                    dataJsonObj.put("resultCode", jsonObj.optString("resultCode"));
                    dataJsonObj.put("resultDesc", jsonObj.optString("resultDesc"));
                    JSONObject _jsonobj = jsonObj.optJSONObject("data");
                    dataJsonObj.put("orderInfo", _jsonobj.optJSONObject("orderInfo"));

                    rt.put("data", dataJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onVideoAuth(rt);
                }
            }
        });
        return true;
    }

    /**
     * 试看视频鉴权
     *
     * @param seriesCode
     * @param productId
     * @param deviceId
     * @param callback
     * @return
     */
    public boolean ReqTrialCount(final String productId, final String seriesCode, String deviceId, final CIBNPaidOnReqTrialCountListener callback) {
        // All three arguments are required here, and deviceId is sent in third position to
        // ReqTrialDefault.
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, deviceId)) {
            return false;
        }

        ApiHelper.ReqTrialDefault(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), deviceId, seriesCode, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    JSONObject dataJsonObj = jsonObj.optJSONObject("data");
                    JSONObject resJsonObj = new JSONObject();

                    // When reqTrialType is absent, -1 is used, and when trialCount is absent, 1 is
                    // used.
                    int reqType = dataJsonObj.optInt("reqTrialType", -1);
                    int trialCount = dataJsonObj.optInt("trialCount", 1);
                    // Only type 1 forces at least one trial. With type 1, a count of 0 becomes 1
                    // and a count of 3 stays 3. With type 2, a count of 0 is reported as "0".
                    if(reqType == 1){
                        trialCount = trialCount <= 0 ? 1 : trialCount;
                    }
                    // The count is returned as a string, not a number.
                    resJsonObj.put("trialCount", String.valueOf(trialCount));

                    rt.put("data", resJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onReqTrialCount(rt);
                }
            }
        });
        return true;
    }

    /**
     * 预览视频
     *
     * @param productId
     * @param seriesCode
     * @param programCode
     * @param cb
     * @return
     */
    public CIBNPlayer previewVideo(final String productId, final String seriesCode, final String programCode, final OnPlayerEventListener cb) {
        // The player is created and returned at once, before the trial URL is known. Playback
        // begins only when the callback below calls Start, and null is returned only when the
        // guard fails.
        CIBNPlayer mp = null;
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, programCode)) {
            return null;
        }

        // The VIP flag lives in the shared CibnUesr, so the most recent preview or play call
        // decides its value. Preview paths set it to false and play paths set it to true.
        CibnUesr.getInst().setVIP(false);
        mp = new CIBNPlayer(APKUtils.getContext(), cb);
        final CIBNPlayer _mp = mp;
        // In this call programCode is passed in the third argument, the slot where ReqTrialCount
        // and previewVideoM2 pass deviceId.
        ApiHelper.ReqTrialDefault(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), programCode, seriesCode, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                try {
                    JSONObject json = response.getJSONObject();
                    JSONObject datajson = json.optJSONObject("data");
                    // A missing "data" object or a blank trialAddr throws. The NPE message "play
                    // url is null" then reaches onPlayerError, and Start is never called.
                    String url = datajson.optString("trialAddr");
                    if (StringUtils.isBlank(url)) {
                        throw new NullPointerException("play url is null");
                    }

                    if (_mp != null) {
                        // Previews always pass 0 where playVideo passes the caller's Offset.
                        MediaSource m = new MediaSource(url, null, 0);
                        // The time limit depends on the trial type. With type 1, no limit is set.
                        // With any other type, the server's timeLimit is used, and 10 is used if
                        // it is absent, so a type 2 response without timeLimit is limited to 10. A
                        // value of 0 or below sets no limit.
                        int reqType = datajson.optInt("reqTrialType", -1);
                        if(reqType != 1){
                            try {
                                int timeLimit = datajson.optInt("timeLimit", 10);
                                if(timeLimit > 0)
                                    m.SetTimeLimitLength(true, timeLimit);
                            } catch (Exception e) {
                            }
                        }

                        // These are placeholder metadata. Only this preview path records the
                        // programCode, and name, duration and upload time stay as these defaults
                        // unless cached program info exists.
                        m.programCode = programCode;
                        m.videoId = seriesCode;
                        m.videoName = "Unknow";
                        m.videoType= false;
                        m.currentDefinition = "\ufffd\ufffd\ufffd\ufffd";

                        m.videoUploadingTm = "";
                        m.videoDuration = "";
                        // A cache hit fills in the real name, duration and upload time and marks
                        // videoInfoStatus 1. A miss marks it 0 and starts a background fetch that
                        // only fills the cache. This player does not wait for that fetch, so the
                        // metadata benefits the next call for the same seriesCode.
                        ProgramInfo pi = ProgramInfoList.getInst().GetProgramInfo(seriesCode);
                        if(pi != null) {
                            m.videoDuration = pi.getVideoDuration();
                            m.videoUploadingTm = pi.getUploadTime();
                            m.videoName = pi.getName();
                            m.videoInfoStatus = 1;
                        } else {
                            m.videoInfoStatus = 0;

                            ApiHelper.getProgramInfo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), seriesCode, productId, new ApiRequestCallback() {
                                @Override
                                public void onRequestComplete(ApiResponse response) {
                                    try {
                                        ProgramInfo info = response.ProgramInfo();
                                        // The fetched info is cached under seriesCode. Any failure
                                        // is ignored, so a later call simply tries again on its
                                        // next cache miss.
                                        ProgramInfoList.getInst().AddProgramInfo(seriesCode, info);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        // Start is called from inside the ApiHelper callback, after the source has
                        // been fully configured.
                        _mp.Start(m);
                    }
                } catch (Exception e) {
                    // Any exception in the steps above is reported with code -1 and the exception
                    // message. The player passed to onPlayerError is the same one returned to the
                    // caller.
                    if (cb != null) {
                        cb.onPlayerError(_mp, -1, e.getMessage());
                    }
                }
            }
        });

        return mp;
    }

    /**
     * 播放视频
     *
     * @param productId
     * @param seriesCode
     * @param deviceId
     * @param Offset
     * @param cb
     * @return
     */
    public CIBNPlayer playVideo(final String productId, final String seriesCode, final String deviceId, final int Offset, final OnPlayerEventListener cb) {
        CIBNPlayer mp = null;

        // Unlike previewVideo, this path needs deviceId instead of programCode. The ReqVideo
        // request sends productId but not seriesCode.
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, deviceId)) {
            return null;
        }

        // This marks the shared user as VIP for paid playback, the opposite of the preview paths.
        CibnUesr.getInst().setVIP(true);
        mp = new CIBNPlayer(APKUtils.getContext(), cb);
        final CIBNPlayer _mp = mp;
        ApiHelper.ReqVideo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), deviceId, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                try {
                    JSONObject json = response.getJSONObject();
                    JSONObject datajson = json.optJSONObject("data");
                    // The full video address is read from "videoAddr", where previews read
                    // "trialAddr". A blank value ends in onPlayerError and the player is never
                    // started.
                    String url = datajson.optString("videoAddr");
                    if (StringUtils.isBlank(url)) {
                        throw new NullPointerException("play url is null");
                    }

                    if (_mp != null) {
                        // Offset is passed where previews pass 0.
                        MediaSource m = new MediaSource(url, null, Offset);
                        int timeLimit = -1;
                        try {
                            // optInt without a default returns 0 when the key is missing, so a
                            // paid video has no limit unless the server sends a positive
                            // timeLimit. A preview, by contrast, defaults to 10.
                            timeLimit = datajson.optInt("timeLimit");
                        } catch (Exception e) {
                        }
                        if(timeLimit > 0)
                            m.SetTimeLimitLength(true, timeLimit);

                        // Unlike previewVideo, programCode is not set here. The cache and
                        // background fetch below work the same way as in the preview path.
                        m.videoId = seriesCode;
                        m.videoName = "Unknow";
                        m.videoType= false;
                        m.currentDefinition = "\ufffd\ufffd\ufffd\ufffd";

                        m.videoUploadingTm = "";
                        m.videoDuration = "";
                        ProgramInfo pi = ProgramInfoList.getInst().GetProgramInfo(seriesCode);
                        if(pi != null) {
                            m.videoDuration = pi.getVideoDuration();
                            m.videoUploadingTm = pi.getUploadTime();
                            m.videoName = pi.getName();
                            m.videoInfoStatus = 1;
                        } else {
                            m.videoInfoStatus = 0;
                            // This background fetch only fills the ProgramInfoList cache for later
                            // calls. The current player starts with the placeholder metadata.
                            ApiHelper.getProgramInfo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), seriesCode, productId, new ApiRequestCallback() {
                                @Override
                                public void onRequestComplete(ApiResponse response) {
                                    ProgramInfo info = response.ProgramInfo();
                                    ProgramInfoList.getInst().AddProgramInfo(seriesCode, info);
                                }
                            });
                        }

                        // Start is called only after the URL, the time limit and the metadata have
                        // been applied.
                        _mp.Start(m);
                    }
                } catch (Exception e) {
                    if (cb != null) {
                        cb.onPlayerError(_mp, -1, e.getMessage());
                    }
                }
            }
        });

        return mp;
    }


    /**
     * 预览视频(M2专用)
     *
     * @param productId
     * @param seriesCode
     * @param deviceId
     * @param cb
     * @return
     */
    public CIBNPlayer previewVideoM2(final String productId, final String seriesCode, final String deviceId, final Map<String, ?> otherParams, final OnPlayerEventListener cb) {
        CIBNPlayer mp = null;
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, deviceId)) {
            return null;
        }

        // The shared VIP flag is set to false, as in previewVideo.
        CibnUesr.getInst().setVIP(false);

        // The optional "dec" entry is passed to the CIBNPlayer constructor, and 0 is used when the
        // map or the key is absent. The value must be an Integer, or the cast throws from this
        // method before any request is sent.
        int dec = 0;
        if(otherParams != null && otherParams.containsKey("dec")){
            dec = (Integer) otherParams.get("dec");
        }

        mp = new CIBNPlayer(APKUtils.getContext(), cb, dec);
        final CIBNPlayer _mp = mp;
        // Uses deviceId in the same request as ReqTrialCount, so the trial URL and type come from
        // the same endpoint.
        ApiHelper.ReqTrialDefault(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), deviceId, seriesCode, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                try {
                    JSONObject json = response.getJSONObject();
                    JSONObject datajson = json.optJSONObject("data");
                    String url = datajson.optString("trialAddr");
                    if (StringUtils.isBlank(url)) {
                        throw new NullPointerException("play url is null");
                    }

                    // An override "url" replaces the server URL only after the server URL has
                    // passed the blank check, so a trial request that fails still ends in
                    // onPlayerError even when an override is given.
                    if(otherParams != null && otherParams.containsKey("url"))
                        url = (String) otherParams.get("url");

                    if (_mp != null) {
                        MediaSource m = new MediaSource(url, null, 0);
                        int reqType = datajson.optInt("reqTrialType", -1);
                        // The server limit follows the same rule as in previewVideo: no limit for
                        // type 1, and 10 when timeLimit is absent for other types.
                        if(reqType != 1){
                            try {
                                int timeLimit = datajson.optInt("timeLimit", 10);
                                if(timeLimit > 0)
                                    m.SetTimeLimitLength(true, timeLimit);
                            } catch (Exception e) {
                            }
                        }

                        // A positive "time_limit" from the caller is applied after the server
                        // limit, whatever the trial type, so it is the last SetTimeLimitLength
                        // call. For example, a server limit of 10 with time_limit 30 ends with a
                        // call using 30. A value of 0 or below is ignored. The value must be an
                        // Integer.
                        if(otherParams != null && otherParams.containsKey("time_limit")) {
                            int l = (Integer) otherParams.get("time_limit");
                            if(l > 0)
                                m.SetTimeLimitLength(true, l);
                        }

                        // The metadata and cache handling match previewVideo, except that
                        // programCode is not recorded.
                        m.videoId = seriesCode;
                        m.videoName = "Unknow";
                        m.videoType= false;
                        m.currentDefinition = "\ufffd\ufffd\ufffd\ufffd";

                        m.videoUploadingTm = "";
                        m.videoDuration = "";
                        ProgramInfo pi = ProgramInfoList.getInst().GetProgramInfo(seriesCode);
                        if(pi != null) {
                            m.videoDuration = pi.getVideoDuration();
                            m.videoUploadingTm = pi.getUploadTime();
                            m.videoName = pi.getName();
                            m.videoInfoStatus = 1;
                        } else {
                            m.videoInfoStatus = 0;

                            // A cache miss triggers a background fetch. Errors are ignored and
                            // only the cache is filled, for the next call.
                            ApiHelper.getProgramInfo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), seriesCode, productId, new ApiRequestCallback() {
                                @Override
                                public void onRequestComplete(ApiResponse response) {
                                    try {
                                        ProgramInfo info = response.ProgramInfo();
                                        ProgramInfoList.getInst().AddProgramInfo(seriesCode, info);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        // Start is called with the possibly overridden URL and limit.
                        _mp.Start(m);
                    }
                } catch (Exception e) {
                    if (cb != null) {
                        cb.onPlayerError(_mp, -1, e.getMessage());
                    }
                }
            }
        });

        return mp;
    }

    /**
     * 播放视频(M2专用)
     *
     * @param productId
     * @param seriesCode
     * @param deviceId
     * @param Offset
     * @param cb
     * @return
     */
    public CIBNPlayer playVideoM2(final String productId, final String seriesCode, final String deviceId, final int Offset, final Map<String, ?> otherParams, final OnPlayerEventListener cb) {
        CIBNPlayer mp = null;

        // The guard is the same as in playVideo, so the M2 variant needs productId, seriesCode and
        // deviceId too.
        if (!_mInitStatus || StringUtils.isAnyBlank(productId, seriesCode, deviceId)) {
            return null;
        }

        CibnUesr.getInst().setVIP(true);

        // "dec" is read the same way as in previewVideoM2: it must be an Integer, and 0 is used
        // when it is absent.
        int dec = 0;
        if(otherParams != null && otherParams.containsKey("dec")){
            dec = (Integer) otherParams.get("dec");
        }

        mp = new CIBNPlayer(APKUtils.getContext(), cb, dec);
        final CIBNPlayer _mp = mp;
        ApiHelper.ReqVideo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), deviceId, productId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                try {
                    JSONObject json = response.getJSONObject();
                    JSONObject datajson = json.optJSONObject("data");
                    String url = datajson.optString("videoAddr");
                    if (StringUtils.isBlank(url)) {
                        throw new NullPointerException("play url is null");
                    }

                    // As in previewVideoM2, the override applies only after the server's videoAddr
                    // has passed the blank check.
                    if(otherParams != null && otherParams.containsKey("url"))
                        url = (String) otherParams.get("url");

                    if (_mp != null) {
                        MediaSource m = new MediaSource(url, null, Offset);
                        // A missing server timeLimit gives 0 and therefore no limit. A positive
                        // "time_limit" in otherParams is applied after it, so it is the last limit
                        // set.
                        int timeLimit = -1;
                        try {
                            timeLimit = datajson.optInt("timeLimit");
                        } catch (Exception e) {
                        }
                        if(timeLimit > 0)
                            m.SetTimeLimitLength(true, timeLimit);

                        if(otherParams != null && otherParams.containsKey("time_limit")) {
                            int l = (Integer) otherParams.get("time_limit");
                            if(l > 0)
                                m.SetTimeLimitLength(true, l);
                        }

                        m.videoId = seriesCode;
                        m.videoName = "Unknow";
                        m.videoType= false;
                        m.currentDefinition = "\ufffd\ufffd\ufffd\ufffd";

                        m.videoUploadingTm = "";
                        m.videoDuration = "";
                        ProgramInfo pi = ProgramInfoList.getInst().GetProgramInfo(seriesCode);
                        if(pi != null) {
                            m.videoDuration = pi.getVideoDuration();
                            m.videoUploadingTm = pi.getUploadTime();
                            m.videoName = pi.getName();
                            m.videoInfoStatus = 1;
                        } else {
                            m.videoInfoStatus = 0;
                            // A cache miss starts a background fetch that caches the program info
                            // for later calls. This player uses the placeholders.
                            ApiHelper.getProgramInfo(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), seriesCode, productId, new ApiRequestCallback() {
                                @Override
                                public void onRequestComplete(ApiResponse response) {
                                    ProgramInfo info = response.ProgramInfo();
                                    ProgramInfoList.getInst().AddProgramInfo(seriesCode, info);
                                }
                            });
                        }

                        // The Offset given by the caller reaches the MediaSource built above.
                        _mp.Start(m);
                    }
                } catch (Exception e) {
                    if (cb != null) {
                        cb.onPlayerError(_mp, -1, e.getMessage());
                    }
                }
            }
        });

        return mp;
    }

    /**
     * 获取用户订单列表
     * @param callback
     */
    public boolean UserOrderList(final CIBNPaidOnUserOrderListListener callback){
        // Only the init flag is checked. The order list is requested for the cibnUserId currently
        // held in CibnUesr.
        if (!_mInitStatus) {
            return false;
        }

        ApiHelper.getUserOrderList(CibnUesr.getInst().getCibnUserId(), new ApiRequestCallback(){
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();

                try {
                    JSONObject jsonObj = response.getJSONObject();

                    // cibnUserId is stripped from every object entry, as in getProducts. A missing
                    // list removes the "data" key from the result instead of failing.
                    JSONArray dataListArr = jsonObj.optJSONArray("dataList");
                    if(dataListArr != null && dataListArr.length() > 0){
                        for(int i = 0; i < dataListArr.length(); i++){
                            JSONObject cJsonObj = dataListArr.optJSONObject(i);
                            if(cJsonObj != null && cJsonObj.has("cibnUserId")){
                                cJsonObj.remove("cibnUserId");
                            }
                        }
                    }

                    // This list is returned under "data", while getProducts uses "products".
                    rt.put("data", dataListArr);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onUserOrderList(rt);
                }
            }
        });

        return true;
    }

    /**
     * 获取产品价格
     * @param partnerId
     * @param clientId
     * @param callback
     * @return
     */
    public boolean ProductPrices(String partnerId, String clientId, final CIBNPaidOnProductPricesListener callback){
        // Both ids are forwarded, with clientId before partnerId. The user id comes from CibnUesr.
        if (!_mInitStatus || StringUtils.isAnyBlank(partnerId, clientId)) {
            return false;
        }

        ApiHelper.ProductPrices(CibnUesr.getInst().getOemId(), CibnUesr.getInst().getCibnUserId(), clientId, partnerId, new ApiRequestCallback(){
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();

                try {
                    JSONObject jsonObj = response.getJSONObject();

                    // Entries are cleaned the same way as in the other list calls. A missing
                    // "dataList" gives status 0 with no "data" key.
                    JSONArray dataListArr = jsonObj.optJSONArray("dataList");
                    if(dataListArr != null && dataListArr.length() > 0){
                        for(int i = 0; i < dataListArr.length(); i++){
                            JSONObject cJsonObj = dataListArr.optJSONObject(i);
                            if(cJsonObj != null && cJsonObj.has("cibnUserId")){
                                cJsonObj.remove("cibnUserId");
                            }
                        }
                    }

                    rt.put("data", dataListArr);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onProductPrices(rt);
                }
            }
        });

        return true;
    }

    /**
     * 登录认证
     * @param partnerId
     * @param clientId
     * @param callback
     * @return
     */
    public boolean logIn(String partnerId, String clientId, final CIBNPaidOnLogInListener callback){
        // Login sets the user type to "1", where NewUserRegister uses "2". The clientId and type
        // are stored before the request, so they stay even if the login fails. The partnerId is
        // echoed in the result but is not stored in CibnUesr.
        if (!_mInitStatus || StringUtils.isAnyBlank(partnerId, clientId)) {
            return false;
        }

        //准备用户信息
        CibnUesr.getInst().setClientId(clientId);
        CibnUesr.getInst().setUserType("1");

        ApiHelper.logIn(CibnUesr.getInst().getOemId(), partnerId, clientId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    // resultCode and resultDesc are read from the top level before "data" is
                    // inspected, so they appear in the result whenever the login succeeds.
                    String resultCode = jsonObj.optString("resultCode");
                    String resultDesc = jsonObj.optString("resultDesc");
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("resultCode", resultCode);
                    dataJsonObj.put("resultDesc", resultDesc);
                    dataJsonObj.put("partnerId", partnerId);

                    // jsonObj is replaced by its "data" child. If "data" is missing, the next call
                    // throws an NPE, which gives status -1.
                    jsonObj = jsonObj.optJSONObject("data");
                    String cibnUserId = jsonObj.optString("cibnUserId");
                    // A blank cibnUserId is treated as a failure, so the earlier user id stays in
                    // CibnUesr.
                    if (StringUtils.isBlank(cibnUserId)) {
                        throw new NullPointerException();
                    }
                    CibnUesr.getInst().setCibnUserId(cibnUserId);
                    // A login session uses "0" as its virtualSequenceId, which is then sent to
                    // ReqPurchase. This replaces the value stored by NewUserRegister.
                    CibnUesr.getInst().setVirtualSequenceId("0");

                    rt.put("data", dataJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");

                    // On success, PayVideoManager is started or restarted, just as after
                    // registration.
                    initSdkUesrConfig();
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onLogIn(rt);
                }
            }
        });

        return true;
    }

    /**
     * 新用户注册登录
     * @param partnerId
     * @param clientId
     * @param callback
     * @return
     */
    public boolean newUserRegisterWithLogin(String partnerId, String clientId, final CIBNPaidOnNewUserRegisterWithLoginListener callback){
        // The preparation, the response handling and the state changes match logIn. Only the
        // endpoint and the listener method differ.
        if (!_mInitStatus || StringUtils.isAnyBlank(partnerId, clientId)) {
            return false;
        }

        //准备用户信息
        CibnUesr.getInst().setClientId(clientId);
        CibnUesr.getInst().setUserType("1");

        ApiHelper.newUserRegisterWithLogin(CibnUesr.getInst().getOemId(), partnerId, clientId, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    String resultCode = jsonObj.optString("resultCode");
                    String resultDesc = jsonObj.optString("resultDesc");
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("resultCode", resultCode);
                    dataJsonObj.put("resultDesc", resultDesc);
                    dataJsonObj.put("partnerId", partnerId);

                    // A missing "data" object or a blank cibnUserId gives status -1 and leaves the
                    // stored user unchanged.
                    jsonObj = jsonObj.optJSONObject("data");
                    String cibnUserId = jsonObj.optString("cibnUserId");
                    if (StringUtils.isBlank(cibnUserId)) {
                        throw new NullPointerException();
                    }
                    CibnUesr.getInst().setCibnUserId(cibnUserId);
                    // As in logIn, the sequence id is reset to "0" for this session.
                    CibnUesr.getInst().setVirtualSequenceId("0");

                    rt.put("data", dataJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");

                    // This runs only on success, after status 0 has been put. If it throws, the
                    // catch changes the status to -1.
                    initSdkUesrConfig();
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onNewUserRegisterWithLogin(rt);
                }
            }
        });

        return true;
    }

    /**
     * 用户更新
     * @param partnerId
     * @param callback
     * @return
     */
    public boolean updateUser(final String partnerId, final CIBNPaidOnUpdateUserListener callback){
        // Only partnerId is taken from the caller. The virtualPartnerId and cibnUserId sent come
        // from CibnUesr, so a registration or update must have stored them first.
        if (!_mInitStatus || StringUtils.isBlank(partnerId)) {
            return false;
        }

        //准备用户信息
        CibnUesr.getInst().setUserType("1");

        ApiHelper.updateUser(CibnUesr.getInst().getOemId(), partnerId, CibnUesr.getInst().getVirtualPartnerId(), CibnUesr.getInst().getCibnUserId(), new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse response) {
                JSONObject rt = new JSONObject();
                try {
                    JSONObject jsonObj = response.getJSONObject();
                    String resultCode = jsonObj.optString("resultCode");
                    String resultDesc = jsonObj.optString("resultDesc");
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("resultCode", resultCode);
                    dataJsonObj.put("resultDesc", resultDesc);
                    dataJsonObj.put("partnerId", partnerId);

                    // "data" is read twice. If it is missing, the first read throws an NPE, which
                    // gives status -1. Both ids must be non-blank before either one is stored.
                    String cibnUserId = jsonObj.optJSONObject("data").optString("cibnUserId");
                    String virtualPartnerId = jsonObj.optJSONObject("data").optString("virtualPartnerId");
                    if (StringUtils.isAnyBlank(cibnUserId, virtualPartnerId)) {
                        throw new NullPointerException();
                    }
                    // On success, the stored user takes the new cibnUserId and virtualPartnerId,
                    // and its sequence id is reset to "0", matching the login flows.
                    CibnUesr.getInst().setCibnUserId(cibnUserId);
                    CibnUesr.getInst().setVirtualPartnerId(virtualPartnerId);
                    CibnUesr.getInst().setVirtualSequenceId("0");

                    rt.put("data", dataJsonObj);
                    rt.put("status", 0);
                    rt.put("statusMsg", "Ok");

                    // On success, PayVideoManager is started again with the current retry
                    // settings.
                    initSdkUesrConfig();
                } catch (Exception e) {
                    try {
                        rt.put("status", -1);
                        rt.put("statusMsg", "Error");
                    } catch (Exception ignore) {
                    }
                }

                if (callback != null) {
                    callback.onUpdateUser(rt);
                }
            }
        });

        return true;
    }

    /**
     * 反初始化
     * @return
     */
    public boolean unInit() {
        // Does nothing and returns false when init has not succeeded. Otherwise it stops
        // PayVideoManager, drops the pay-complete listener, clears CibnUesr and resets the flag,
        // so a later init is accepted again.
        if(_mInitStatus) {
            PayVideoManager.getInst().stopCrystal();
            _mOnPayComleteListener = null;
            _mInitStatus = false;
            CibnUesr.clear();
            return true;
        }
        return false;
    }

}
