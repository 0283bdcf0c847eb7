/*
 * Decides whether a user's credentials pass the account SDK's check, then hands the map given to
 * the constructor to the callback after stamping it with a user type and fixed platform fields.
 * checkAccount validates username and token and calls the SDK asynchronously; every outcome
 * becomes a code sent through postResult. The Handler then writes into the map and invokes
 * onResult. Code 10006 marks a verified user (userType "3"). Code 10005 covers missing or empty
 * credentials, load errors, unparsable replies and a non-zero errorCode (userType "0").
 */
package com.ixraren.ottplayer.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixraren.account.PPTVAccountSdk;
import com.ixraren.account.datacontract.IDataLoaderCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChecker {
    private HashMap<String, String> params;
    private AccountCallback  callback;

    public AccountChecker(HashMap<String, String> map,AccountCallback cb){
    	callback = cb;
    	params = map;
    }
    
    public void postResult(int what){
    	Message msg = Message.obtain();
    	msg.what = what;
    	handler.sendMessage(msg);
    }
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the AccountChecker, and that thread needs one. Results posted from any thread
     * reach handleMessage on that thread.
     */
    private Handler handler =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case 10005 :
    			params.put("userType", "0");
    			params.put("ad_platform", "524288");
    			params.put("channel", "150138");
    			params.put("platform", "ATV");
    			params.put("appid", "sdk.atv.150138");
    			params.put("appplt", "atv");
    			params.put("type", "tv.sdk");
    			if(callback!=null){
    				callback.onResult(params);
    			}
    			break;
    		case 10006 :
    			params.put("userType", "3");
    			params.put("ad_platform", "524288");
    			params.put("channel", "150138");
    			params.put("platform", "ATV");
    			params.put("appid", "sdk.atv.150138");
    			params.put("appplt", "atv");
    			params.put("type", "tv.sdk");
    			if(callback!=null){
    				callback.onResult(params);
    			}
    			break;
    		}
    	}
    };
    	
	public void checkAccount(HashMap<String, String> params) {
		if (!params.containsKey("username") || !params.containsKey("token")) {
			postResult(10005);
		} else {
			String username = params.get("username");
			String token = params.get("token");
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
				postResult(10005);
			} else {
				PPTVAccountSdk.checkBaseUserInfo(new IDataLoaderCallback() {

					@Override
					public void onLoadSuccess(Object response) {
						handleResult((String) response);
					}
					@Override
					public void onLoadError(int ret, String error) {
						postResult(10005);
					}
					private void handleResult(String json) {
						int code = -1;
						try {
							JSONObject obj = new JSONObject(json);
							// optInt yields 0 when errorCode is absent, so a reply without that
							// key counts as success.
							code = obj.optInt("errorCode");
						} catch (JSONException e) {
							e.printStackTrace();
							postResult(10005);
						}
						if (code == 0) {
							postResult(10006);
						} else {
							postResult(10005);
						}
					}
				}, username, token);
			}
		}
	}
}
