/*
 * Builds and sends form-style POST requests to remote user and service endpoints. Each public
 * method joins one of two host prefixes with an endpoint name, fills an HttpRequestParam with
 * named fields, and hands it to PostRequest, which sends it asynchronously and reports back once
 * through an ApiRequestCallback carrying the status code and body text. The two host prefixes are
 * shared static state that setApHostAndApiPath can replace, so it has to run before the requests
 * that should use the new hosts. When DEBUG is set, several methods overwrite caller arguments
 * with fixed strings before sending.
 */
package com.evvidor.paidsdk.auth;

import android.net.Uri;

import com.evvidor.paidsdk.model.CibnUesr;
import com.evvidor.paidsdk.util.APKUtils;
import com.evvidor.paidsdk.util.HttpRequest;
import com.evvidor.paidsdk.util.HttpRequestCallback;
import com.evvidor.paidsdk.util.HttpRequestParam;
import com.evvidor.paidsdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiHelper {

    /**
     * DEBUG makes several methods replace caller-supplied codes with fixed strings; TEST is read
     * only once, when the class initialises, to choose the starting user host.
     */
    private static boolean DEBUG = false;
    private static boolean TEST = false;
    /**
     * Endpoint names are appended to these prefixes with plain concatenation, so a replacement
     * host needs its own trailing slash; registration, login, config, video auth and user update
     * use the user host, and every other call uses the second host.
     */
    private static String _mUserApiHost = TEST ? "http://test-api.example:8070/v3api/user/" : "http://api.example/user/";
    private static String _mBizApiHost = "http://api.example/boss/";

    /**
     * Starts the request and returns 0 at once, before any result exists. Success and error both
     * end in a single onRequestComplete call, so callers tell them apart only through the
     * ApiResponse: an error always carries a null body. With a null callback the outcome is
     * dropped.
     */
    private static int PostRequest(HttpRequestParam requestParam, final ApiRequestCallback callback) {
        HttpRequest.asyncRequest(requestParam, new HttpRequestCallback() {
            @Override
            public void onRequestSuccess(int responseCode, Map<String, List<String>> headfields, byte[] response_body) {
                if (callback != null) {
                    // An empty or missing body becomes null rather than an empty string, so
                    // ApiResponse's JSON getters return null for it; the bytes are decoded with
                    // the platform default charset.
                    String respStr = (response_body == null || response_body.length <= 0)?null:new String(response_body);
                    ApiResponse apiResponse = new ApiResponse(responseCode, respStr);
                    callback.onRequestComplete(apiResponse);

                }
            }

            @Override
            public void onRequestError(Exception e, int responseCode) {
                if (callback != null) {
                    // The exception itself is discarded; only the status code reaches the caller.
                    ApiResponse apiResponse = new ApiResponse(responseCode,null);
                    callback.onRequestComplete(apiResponse);
                }
            }
        });
        return 0;
    }

    public static void NewUserRegister(String oemID, String partnerID,String clientID,ApiRequestCallback callback){

        String api = "newUserRegister";
        String path = _mUserApiHost + api;
        // This is the only request here built with the four-argument HttpRequestParam constructor,
        // passing 60*1000 and 3; every other call uses the two-argument form.
        HttpRequestParam param = new HttpRequestParam("POST",path,60*1000,3);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("partnerId",partnerID);
        param.addHttpParam("clientId",clientID);
        PostRequest(param,callback);
    }

    public static void UserAuth(String oemID, String cibnUserId, String seriescode, String appId, ApiRequestCallback callback) {
        String api = "userAuth";
        String path = _mBizApiHost + api;
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("cibnUserId",cibnUserId);
        param.addHttpParam("seriesCode",seriescode);
        param.addHttpParam("productId",appId);
        PostRequest(param,callback);
    }

    public static void ReqTrialDefault(String cibnUserID, String cibnUserType, String seriesCode, String partnerID,String productid, ApiRequestCallback callback) {
        // The replacements happen before the branch below, so both endpoints see the fixed values.
        if (DEBUG) {
            seriesCode = "CANTV_000208656816848389005";
            partnerID = "CANTV_000108656816848389004";
        }

        // productid must not be null, because equals is called on it. The value "0" selects
        // reqTrialDefault, which also sends partnerID under the seriesCode key; any other value
        // goes to reqTrial without that field. In both branches cibnUserID is sent as oemId,
        // cibnUserType as cibnUserId and seriesCode as programCode.
        if(productid.equals("0")){
            String api = "reqTrialDefault";
            String path = _mBizApiHost + api;
            HttpRequestParam param = new HttpRequestParam("POST",path);
            param.addHttpParam("oemId",cibnUserID);
            param.addHttpParam("cibnUserId",cibnUserType);
            param.addHttpParam("programCode",seriesCode);
            param.addHttpParam("productId",productid);
            param.addHttpParam("seriesCode",partnerID);
            PostRequest(param,callback);
        }else {
            String api = "reqTrial";
            String path = _mBizApiHost + api;
            HttpRequestParam param = new HttpRequestParam("POST", path);
            param.addHttpParam("oemId", cibnUserID);
            param.addHttpParam("cibnUserId", cibnUserType);
            param.addHttpParam("programCode", seriesCode);
            param.addHttpParam("productId", productid);
            PostRequest(param, callback);
        }
    }

    public static void ReqPurchase(String oemID,String clientId, String cibnUserID, String virtualSequenceId, String buyType, String seriesCode, String appId,String userType,String callBackUrl,ApiRequestCallback callback) {

        String api = "reqPurchase";
        String path = _mBizApiHost + api;
        if (DEBUG) {
            seriesCode = "CANTV_000108656816848389004";
            appId = "1";
        }

        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("clientId",clientId);
        param.addHttpParam("cibnUserId",cibnUserID);
        param.addHttpParam("virtualSequenceId",virtualSequenceId);
        param.addHttpParam("buyType",buyType);
        param.addHttpParam("seriesCode",seriesCode);
        param.addHttpParam("productId",appId);
        param.addHttpParam("userType",userType);
        // The callback URL is optional: a null or blank value leaves the field out, and anything
        // else is percent-encoded with Uri.encode before it is added.
        if (StringUtils.isNotBlank(callBackUrl)) {
            param.addHttpParam("callbackUrl", Uri.encode(callBackUrl));
        }
        PostRequest(param,callback);
    }

    public static void VideoAuth(String srcID, String cibnUserId, String seriescode, String appId, ApiRequestCallback callback) {

        String api = "authVideo";
        // This is the only authorisation call that goes to the user host; UserAuth sends the same
        // four fields to the other host.
        String path = _mUserApiHost+api;
        if (DEBUG) {
            seriescode = "CANTV_000108656816848389004";
            appId = "1";
        }
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",srcID);
        param.addHttpParam("cibnUserId",cibnUserId);
        param.addHttpParam("seriesCode",seriescode);
        param.addHttpParam("productId",appId);
        PostRequest(param,callback);

    }

	public static void ReqVideo(String oemID, String cibnUserID, String programCode,String productId ,ApiRequestCallback callback){

        String api = "reqVideo";
        String path = _mBizApiHost + api;
        if (DEBUG) {
            programCode = "CANTV_000208656816848389005";
        }
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("cibnUserId",cibnUserID);
        param.addHttpParam("programCode",programCode);
        param.addHttpParam("productId",productId);
        PostRequest(param,callback);
	}
	public static void ProductPrices(String oemID, String cibnUserID, String programCode,String productId ,ApiRequestCallback callback){
        String api = "getPrices";
        String path = _mBizApiHost + api;
        if (DEBUG) {
            programCode = "CANTV_000108656816848389004";
        }

        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("cibnUserId",cibnUserID);
        // The programCode argument goes out under the seriesCode key, whereas ReqVideo sends its
        // programCode argument as programCode.
        param.addHttpParam("seriesCode",programCode);
        param.addHttpParam("productId",productId);


        PostRequest(param,callback);
    }

    public static void getUserOrderList(String cibnUserId,  ApiRequestCallback callback) {
        String api = "getOrderList";
        String path = _mBizApiHost + api;
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("cibnUserId",cibnUserId);
        PostRequest(param,callback);
    }

    public static void getProgramInfo(String oemId,String cibnUserId,String seriesCode,String productId,ApiRequestCallback callback){

        String api = "getProgramInfo";
        String path = _mBizApiHost + api;
        if (DEBUG) {
            seriesCode = "CANTV_000108656816848389004";
        }

        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemId);
        param.addHttpParam("cibnUserId",cibnUserId);
        param.addHttpParam("seriesCode",seriesCode);

        PostRequest(param,callback);
    }

    public static void getProducts(String oemId, String cibnUserId, String seriesCode, String productId, ApiRequestCallback apiRequestCallback) {
        String api = "getProducts";
        String path = _mBizApiHost + api;
        if (DEBUG) {
            seriesCode = "CANTV_000108656816848389004";
            productId = "1";
        }

        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemId);
        param.addHttpParam("cibnUserId",cibnUserId);
        param.addHttpParam("seriesCode",seriesCode);
        param.addHttpParam("productId",productId);

        PostRequest(param,apiRequestCallback);

    }

    public static void logIn(String oemID, String partnerID, String cibnUserID, ApiRequestCallback callback) {
        String api = "login";
        String path = _mUserApiHost+api;
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("partnerId",partnerID);
        // The cibnUserID argument fills the clientId key, the same key the registration calls fill
        // from clientID.
        param.addHttpParam("clientId",cibnUserID);
        PostRequest(param,callback);
    }

    public static void GetConfig(String platId, String appId, ApiRequestCallback callback) {
        // The endpoint name contains a slash, so the path becomes the user host followed by
        // init/sdkConfig. ApiResponse.GetConfig is the reader for this reply and passes the host
        // values it contains to CIBNConfig.
        String api = "init/sdkConfig";
        String path = _mUserApiHost+api;
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",platId);
        param.addHttpParam("appId",appId);
        PostRequest(param,callback);
    }

    /**
     * Each host is replaced only when its argument is not blank, so passing null or an empty
     * string keeps the current value. Paths are built when each request method runs, so requests
     * already started keep their old host.
     */
    public static void setApHostAndApiPath(String bizApiHost, String userApiHost) {
        if(StringUtils.isNotBlank(bizApiHost)){
            _mBizApiHost = bizApiHost;
        }
        if(StringUtils.isNotBlank(userApiHost)){
            _mUserApiHost = userApiHost;
        }
    }

    public static void newUserRegisterWithLogin(String oemID, String partnerID,String clientID,ApiRequestCallback callback){

        String api = "newUserRegisterWithLogin";
        String path = _mUserApiHost + api;
        // Sends the same three fields as NewUserRegister but builds the request with the
        // two-argument constructor.
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("partnerId",partnerID);
        param.addHttpParam("clientId",clientID);
        PostRequest(param,callback);
    }

    public static void updateUser(String oemID, String partnerID, String clientID,String cibnUserID,ApiRequestCallback callback){

        String api = "updateUser";
        String path = _mUserApiHost + api;
        HttpRequestParam param = new HttpRequestParam("POST",path);
        param.addHttpParam("oemId",oemID);
        param.addHttpParam("partnerId",partnerID);
        // Here clientID is sent as virtualPartnerId, not as clientId as in the registration and
        // login calls.
        param.addHttpParam("virtualPartnerId",clientID);
        param.addHttpParam("cibnUserId",cibnUserID);
        PostRequest(param,callback);
    }

    /**
     * Reports a playback error to a fixed reporting address that setApHostAndApiPath does not
     * change. User details come from CibnUesr and device details from APKUtils. Fields without
     * data are sent as the literal None, and yes/no values as the strings 1 and 0.
     */
    public static void sendPlayerErrorMessage(String errorCode, String programId){
        final String FALSE = "0";
        final String TRUE = "1";
        final String UNKNOWN = "None";
        String apiName = "http://error-report.example:7777/apperror/error/insertMessage";
        HttpRequestParam param = new HttpRequestParam("POST",apiName);
        param.addHttpParam("userId",CibnUesr.getInst().getCibnUserId());                              //用户id
        param.addHttpParam("errorCode",Uri.encode(errorCode));                                        //业务层错误码
        param.addHttpParam("clientMac",Uri.encode(APKUtils.getMacAddress(APKUtils.getContext())));             //Mac地址
        param.addHttpParam("appVersion",APKUtils.getAppVersion(APKUtils.getContext()));                         //app版本号
        param.addHttpParam("errorContent",UNKNOWN);

        // The timestamp uses the device's default time zone, and it is percent-encoded because it
        // contains a space and colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        param.addHttpParam("createTime",Uri.encode(sdf.format(date)));                                //创建时间
        param.addHttpParam("networkStatus",APKUtils.getNetworkStatus(APKUtils.getContext()));                   //网络连接状态
        param.addHttpParam("agentVendorId",Uri.encode(CibnUesr.getInst().getAppId()));                          //应用的appId
        param.addHttpParam("systemVersion",Uri.encode(APKUtils.getSystemVersion()));                            //系统版本号
        param.addHttpParam("currentAgentVendor",UNKNOWN);
        param.addHttpParam("userTerminal",Uri.encode(APKUtils.getModelInfo()));                                 //用户的终端型号
        param.addHttpParam("programId",programId);                                                    //节目点播id
        param.addHttpParam("programStatus",TRUE);                                                     //节目的状态
        param.addHttpParam("programTitle",UNKNOWN);                                                   //节目名称
        param.addHttpParam("usersStatus",CibnUesr.getInst().VIP()?TRUE:FALSE);                                       //用户是否为VIP
        param.addHttpParam("oemId",CibnUesr.getInst().getOemId());                                    //厂商id
        param.addHttpParam("terminalType",UNKNOWN);                                                  //用户终端类型
        param.addHttpParam("errorStatus",UNKNOWN);                                                   //错误状态
        param.addHttpParam("clientIp",UNKNOWN);            //用户当前网络下ip
        param.addHttpParam("clientUrl",UNKNOWN);           //用户播放的链接

        // The reply is ignored; an empty callback is passed, although PostRequest would also
        // accept null.
        PostRequest(param, new ApiRequestCallback() {
            @Override
            public void onRequestComplete(ApiResponse apiResponse) {
            }
        });
    }
}
