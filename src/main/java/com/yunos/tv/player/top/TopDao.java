/*
 * Fetches data from the TOP gateway through the Taobao API client. It offers a compliance-ability
 * lookup that returns a JSON model, and a play-URL lookup that fills a caller-chosen MTopInfoBase
 * subclass and attaches a DefaultMediaError describing the outcome. Both public methods first call
 * checkEnv, which rewrites the shared static host, app key and secret. Each method then builds its
 * own client from those values, sends one request and reads the raw JSON body itself. Request
 * failures are logged and turned into a null result or an error object.
 */
package com.yunos.tv.player.top;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taobao.api.DefaultTaobaoClient;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.LongLog;
import com.yunos.tv.common.utils.MobileInfo;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.data.MTopInfoBase;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.error.DefaultMediaError;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.ErrorDetail;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.tools.MTopConfig;
import com.yunos.tv.player.top.request.ComplianceAbilityRequest;
import com.yunos.tv.player.top.request.PlayUrlRequest;
import com.yunos.tv.player.top.response.YoukuOttAlicbFacadeserviceGetdataResponse;
import com.yunos.tv.player.top.response.YoukuOttPlayserviceGetplayurlResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TopDao {
    private final static String TAG = "TopDAO";
    /**
     * Endpoint and credentials shared by both request methods; each call overwrites them in
     * checkEnv, so the client must be built only after checkEnv has run.
     */
    private static String hostUrl;
    private static String appKey;
    private static String appSecret;

    public static Gson gson = buildGson();

    /**
     * Dates are written and parsed in the date-only pattern yyyy-MM-dd, so any time of day is
     * dropped on output.
     */
    public static Gson buildGson() {
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("yyyy-MM-dd");
        return gb.create();
    }

    /**
     * Server type 2 selects the alternate MTopConfig host and keys; 1 and every other value use
     * the default host with the app key and secret supplied by OTTPlayer.
     */
    private static void checkEnv() {
        if (OTTPlayer.getSeverType() == 2) {
            hostUrl = MTopConfig.altHostUrl;
            appKey = MTopConfig.altAppKey;
            appSecret = MTopConfig.altAppSecret;
        } else if (OTTPlayer.getSeverType() == 1) {
            hostUrl = MTopConfig.defaultHostUrl;
            appKey = OTTPlayer.getTopAppKey();
            appSecret = OTTPlayer.getTopAppSecret();
        } else {
            hostUrl = MTopConfig.defaultHostUrl;
            appKey = OTTPlayer.getTopAppKey();
            appSecret = OTTPlayer.getTopAppSecret();
        }
        // 不在日志中输出密钥明文
        YLog.d(TAG, "checkTopEnv stAppKey=" + appKey + " stAppSecret="
                + (TextUtils.isEmpty(appSecret) ? appSecret : "***")
                + " stHostUrl=" + hostUrl);
    }

    /**
     * Returns the parsed model only when its nested ability.success equals "true". A gateway
     * error, a missing model, any other success value or an exception all give null, so callers
     * cannot tell a refusal from a failure.
     */
    public static JSONObject getComplianceAbility(String abilityName, String targetName) {
        YLog.d(TAG, "getComplianceAbility start");
        checkEnv();
        ComplianceAbilityRequest request = new ComplianceAbilityRequest();
        request.setType("ability");
        request.setAbilityName(abilityName);
        request.setTargetName(targetName);

        // The device IP goes into extInfo as a one-key JSON object; an empty lookup is replaced by
        // a fixed private address so the field is never blank.
        String ip = MobileInfo.getIp();
        YLog.d(TAG,"getComplianceAbility ip="+ip);
        if(TextUtils.isEmpty(ip)){
            ip = "192.168.0.1";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ip",ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setExtInfo(json.toString());


        // A new client per call picks up the host and keys checkEnv just set; the two numbers are
        // connect and read timeouts in milliseconds. With the parser disabled, the body is read by
        // hand below, and SSL checking stays on.
        DefaultTaobaoClient client = new DefaultTaobaoClient(hostUrl, appKey, appSecret, "json",
                15000, 30000);
        client.setNeedEnableParser(false);
        client.setIgnoreSSLCheck(false);
        client.setUseSimplifyJson(true);
        try {
            YoukuOttAlicbFacadeserviceGetdataResponse response = client.execute(request);

            if (response.isSuccess()) {
                String body = response.getBody();
                if (OTTPlayer.isDebug())
                    LongLog.d(TAG, "getComplianceAbility success, body=" + body);

                // model is read as text and parsed again, which works whether the service sends it
                // as a nested object or as an encoded string; optString's default makes a missing
                // success field count as "false".
                JSONObject json2 = new JSONObject(body);
                if (json2 != null) {
                    String modelStr = json2.optString("model");
                    JSONObject model = null;
                    if (!TextUtils.isEmpty(modelStr)) {
                        model = new JSONObject(modelStr);
                    }
                    if (model != null && model.has("ability") && model.optJSONObject("ability") != null) {
                        // 解析信息
                        String isSuccess = model.optJSONObject("ability").optString("success", "false");
                        if ("true".equals(isSuccess)) {
                            return model;
                        }
                    }
                }
            } else {
                // A gateway failure is only logged, and the method falls through to return null.
                String errorCode = response.getErrorCode();
                String errorMessage = response.getMsg();
                String errorMessage1 = response.getSubMsg();
                String subCode = response.getSubCode();
                YLog.e(TAG, "getComplianceAbility error errorcode=" + errorCode + " subcode1=" + subCode
                        + " submsg1=" + errorMessage1 + " msg2=" + errorMessage);

            }
        } catch (Throwable th) {
            // Catching Throwable sends network errors, malformed JSON and runtime errors to the
            // same null result.
            YLog.e(TAG, "getComplianceAbility exception:", th);
        }
        return null;
    }

    /**
     * Returns a new cls instance filled from the response body, with setMediaError carrying null
     * on success or a DefaultMediaError whose type and detail code say what failed. cls needs an
     * accessible no-argument constructor; if every newInstance call fails, null is returned.
     */
    public static <T extends MTopInfoBase> T getTaoTvTopInfo(MediaType mediaType,
                                                             String videoId, String playParams, Class<T> cls) {
        T topInfo = null;
        checkEnv();
        // detail is attached to error up front, so the branches below only set type, code and
        // message on objects the result already points to.
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType);
        error.setErrorDetail(detail);

        PlayUrlRequest request = new PlayUrlRequest();
        String systemInfo = OttSystemConfig.getSystemInfoObject(playParams, null).toString();
        if (OTTPlayer.isDebug())
            YLog.d(TAG, "getTaoTvTopInfo videoId=" + videoId + " systemInfo=" + systemInfo);
        request.setSystemInfo(systemInfo);
        try {
            // A non-numeric videoId is only logged; the id is left unset and the request is still
            // sent.
            request.setVideoId(Long.parseLong(videoId));
        } catch (NumberFormatException e) {
            YLog.e(TAG, "getTaoTvTopInfo invalid videoId:" + videoId);
        }
        request.setPlayParams(playParams);

        DefaultTaobaoClient client = new DefaultTaobaoClient(hostUrl, appKey, appSecret, "json",
                15000, 30000);
        client.setNeedEnableParser(false);
        client.setIgnoreSSLCheck(false);
        client.setUseSimplifyJson(true);
        String errorCode = null;
        String errorMessage = null;
        String errorMessage1 = null;
        String subCode = null;
        YoukuOttPlayserviceGetplayurlResponse response = null;
        try {
            response = client.execute(request);

            if (response.isSuccess()) {
                String body = response.getBody();
                if (OTTPlayer.isDebug())
                    LongLog.d(TAG, "getTaoTvTopInfo success, body=" + body);

                // The instance exists before the body is checked; an empty body skips
                // parseFromJson, but new JSONObject on it then throws, and the catch below
                // replaces the instance with a fresh one marked NETWORK_ERROR.
                topInfo = cls.newInstance();
                if (!TextUtils.isEmpty(body)) {
                    topInfo.parseFromJson(body);
                }

                JSONObject json2 = new JSONObject(body);
                if (json2 != null && json2.has("result")) {
                    YLog.v(TAG, String.format("getTaoTvTopInfo end, success"));
                    String errCode = null;
                    JSONObject result = json2.optJSONObject("result");
                    if (result != null) {
                        if (result.has("err_code")) {
                            errCode = result.optString("err_code");
                        }
                        // Known err_code values map to fixed MTOP codes, e.g. "2" gives
                        // MTOP_VideoOffline, "5" and "1000" share MTOP_NoSupportedTrialResource,
                        // and "0" clears error so the caller sees success.
                        if (errCode != null) {
                            if (errCode.equals("1")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_VideoNotExist.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_VideoNotExist.getMessage());
                            } else if (errCode.equals("2")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_VideoOffline.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_VideoOffline.getMessage());
                            } else if (errCode.equals("3")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_NoOnlineResource.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_NoOnlineResource.getMessage());
                            } else if (errCode.equals("4")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_NoSupportedResource.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_NoSupportedResource.getMessage());
                            } else if (errCode.equals("5") || errCode.equals("1000")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_NoSupportedTrialResource.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_NoSupportedTrialResource.getMessage());
                            } else if (errCode.equals("6")) {
                                error.setErrorType(ErrorType.DATA_ERROR);
                                detail.setCode(ErrorCodes.MTOP_NoSupportedNormalResource.getCode());
                                detail.setErrorMessage(ErrorCodes.MTOP_NoSupportedNormalResource.getMessage());
                            } else if (errCode.equals("0")) {
                                // 无错误
                                error = null;
                            } else {
                                // 其他错误
                                error.setErrorType(ErrorType.DATA_ERROR);
                                // Unlisted codes pass through when all digits, e.g. "7" gives 7
                                // while "-7" or "x7" give 0; a digit string beyond int range
                                // throws and ends in the NETWORK_ERROR catch.
                                int code = 0;
                                if (!TextUtils.isEmpty(errCode) && TextUtils.isDigitsOnly(errCode)) {
                                    code = Integer.valueOf(errCode);
                                }
                                detail.setCode(code);
                            }
                        } else {
                            // 没有 err_code 视为无错误
                            error = null;
                        }
                    } else {

                        // A result field that is present but not a JSON object is reported as
                        // MTOP_GETURL_FAIL.
                        error.setErrorType(ErrorType.DATA_ERROR);
                        detail.setCode(ErrorCodes.MTOP_GETURL_FAIL.getCode());
                        detail.setErrorMessage(ErrorCodes.MTOP_GETURL_FAIL.getMessage());
                    }
                } else {
                    // Auth错误
                    error.setErrorType(ErrorType.AUTH_ERROR);
                    // A successful call whose body lacks result is typed as an authorization
                    // failure, using the gateway's own error fields.
                    errorCode = response.getErrorCode();
                    errorMessage1 = response.getSubMsg();
                    subCode = response.getSubCode();
                    int code = 0;
                    // A sub-code containing NO_AUTHORITY takes the fixed no-authority code;
                    // otherwise the numeric error code is used, and a missing or non-numeric one
                    // falls back to MTOP_MESSAGE_FAIL.
                    if (!TextUtils.isEmpty(subCode) && subCode.contains("NO_AUTHORITY")) {
                        detail.setCode(ErrorCodes.MTOP_MESSAGE_NO_AUTHORITY.getCode());
                        detail.setErrorMessage(errorMessage1);
                    } else {
                        try {
                            code = Integer.parseInt(errorCode);
                        } catch (NumberFormatException e) {
                            code = ErrorCodes.MTOP_MESSAGE_FAIL.getCode();
                        }
                        detail.setCode(code);
                        detail.setErrorMessage(errorMessage1);
                    }
                }
            } else {
                // MTOP失败
                error.setErrorType(ErrorType.SERVER_ERROR);
                // Gateway-level failure: the same code choice as the auth branch, but typed
                // SERVER_ERROR and logged.
                errorCode = response.getErrorCode();
                subCode = response.getSubCode();
                errorMessage = response.getMsg();
                errorMessage1 = response.getSubMsg();
                YLog.e(TAG, "getTaoTvTopInfo error errorcode=" + errorCode + " subcode1=" + subCode
                        + " submsg1=" + errorMessage1 + " msg2=" + errorMessage);
                int code = 0;
                if (!TextUtils.isEmpty(subCode) && subCode.contains("NO_AUTHORITY")) {
                    detail.setCode(ErrorCodes.MTOP_MESSAGE_NO_AUTHORITY.getCode());
                    detail.setErrorMessage(errorMessage1);
                } else {
                    try {
                        code = Integer.parseInt(errorCode);
                    } catch (NumberFormatException e) {
                        code = ErrorCodes.MTOP_MESSAGE_FAIL.getCode();
                    }
                    detail.setCode(code);
                    detail.setErrorMessage(errorMessage1);
                }
                // An empty instance is still returned, so the caller gets the error through it
                // rather than null.
                topInfo = cls.newInstance();
            }
            if (topInfo != null)
                topInfo.setMediaError(error);
        } catch (Throwable th) {
            // 请求或解析异常
            try {
                // Any failure above, even one after parsing, discards the earlier instance for a
                // fresh one typed NETWORK_ERROR with the throwable's message. If that step throws
                // again, th2 is swallowed and whatever topInfo then holds is returned.
                topInfo = cls.newInstance();
                YLog.e(TAG, "getTaoTvTopInfo exception:", th);
                error.setErrorType(ErrorType.NETWORK_ERROR);
                detail.setCode(ErrorCodes.MTOP_HTTP_ERROR.getCode());
                detail.setErrorMessage(th.getLocalizedMessage());
            } catch (Throwable th2) {
                // 保留已有结果
            }
            if (topInfo != null)
                topInfo.setMediaError(error);
        }
        return topInfo;
    }
}
