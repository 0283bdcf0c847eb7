/*
 * Holds the HTTP status code and raw body text of one finished request and parses the body on
 * demand. The JSON getters parse the string again on every call and return null for a blank body
 * or a parse failure, so callers must check for null. Two helpers act on the parsed object: one
 * parses a program record and stores it in ProgramInfoList, and the other passes configuration
 * values to CIBNConfig.
 */
package com.evvidor.paidsdk.auth;

import com.evvidor.paidsdk.model.ProgramInfo;
import com.evvidor.paidsdk.model.ProgramInfoList;
import com.evvidor.paidsdk.util.CIBNConfig;
import com.evvidor.paidsdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {


    private String _mJsonStr = null;
    private int _mHttpCode = -1;


    /**
     * jsonStr is null when the body was empty or the request failed, as ApiHelper.PostRequest
     * builds it.
     */
    public ApiResponse(int responseCode, String jsonStr) {
        this._mHttpCode = responseCode;
        this._mJsonStr = jsonStr;
    }


    public JSONObject getJSONObject(){

        JSONObject retJson = null;
        if(!StringUtils.isBlank(_mJsonStr)) {
            try {
                retJson = new JSONObject(_mJsonStr);
            } catch (Exception e) {
            }
        }

        return retJson;
    }

    /**
     * For bodies whose top level is an array; an object body fails to parse here and yields null.
     */
    public JSONArray getJSONArray(){
        JSONArray retJson = null;
        if(!StringUtils.isBlank(_mJsonStr)) {

            try {
                retJson = new JSONArray(_mJsonStr);
            } catch (Exception e) {
            }
        }
        return retJson;
    }

    public int getHttpCode(){
        return _mHttpCode;
    }

    /**
     * ProgramInfo.parse receives null when the body is blank or not a JSON object. Only a non-null
     * result is stored, keyed by its series code.
     */
    public ProgramInfo ProgramInfo(){
        ProgramInfo programInfo = ProgramInfo.parse(getJSONObject());
        if(programInfo != null)
        {
            ProgramInfoList.getInst().AddProgramInfo(programInfo.getSeriescode(), programInfo );
        }
        return programInfo;
    }

    /**
     * Missing keys still reach CIBNConfig, as empty strings from optString or null from
     * optJSONObject. Any exception while storing the values makes the method return null instead
     * of the parsed object.
     */
    public JSONObject GetConfig(){
        JSONObject retJson = getJSONObject();
        if(retJson != null){
            try{
                String bizApiHost = retJson.optString("bizApiHost");
                CIBNConfig.getInst().SetConfig("bizApiHost", bizApiHost);
                String userApiHost = retJson.optString("userApiHost");
                CIBNConfig.getInst().SetConfig("userApiHost", userApiHost);
                JSONObject crystal = retJson.optJSONObject("crystal");
                CIBNConfig.getInst().SetConfig("crystal", crystal);
                JSONObject paidRetryVideoAuth = retJson.optJSONObject("paidRetryVideoAuth");
                CIBNConfig.getInst().SetConfig("paidRetryVideoAuth",paidRetryVideoAuth);

            }catch (Exception e){
                retJson = null;
            }
        }
        return retJson;
    }
}
