/*
 * Builds and handles one request that fetches PPI data for the launcher. getInstance lazily
 * creates a single shared instance and attaches its listeners. createUri fills the URL with the
 * app version, the device id and the logged-in user's token. A successful response has its ppi,
 * local code and user type written to the Way preferences. Responses are never cached.
 */
package com.ixraren.epg.way.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;
import com.ixraren.epg.way.WayPreference;

import java.lang.reflect.Type;

public class WayVolleyFactory extends HttpVolleyBase<WayPpiObj> {
    
    protected static final String TAG = "WayVolleyFactory";
    /**
     * The three %s slots are filled in order by createUri: app version, device id, then token.
     */
    protected static String PPI_URL = UriUtils.WayServerUrl+"public/ppi?appplt=launcher&appid=pptvLauncher&appver=%s&deviceid=%s&tk=%s";
    
    private static WayVolleyFactory mInstance = null;
    
    private WayVolleyFactory() {
    }
    
    /**
     * Synchronized so that concurrent first calls create one instance. The listeners are attached
     * only at creation, so every caller shares the same handlers.
     */
    public synchronized static WayVolleyFactory getInstance() {
        if (mInstance == null) {
            mInstance = new WayVolleyFactory();
            mInstance.mResponseListener = new Response.Listener<WayPpiObj>() {
                
                @Override
                public void onResponse(WayPpiObj response) {
                    if (response != null) {
                        LogUtils.d(TAG, "way ppi WayPpiObj="+response.toString());
                        // Data is saved only when the response's error id reports success; any
                        // other reply is just logged.
                        if(response.isErrorIdSuccess()){
                            WayGetObj info = new WayGetObj();
                            info.setPpi(response.getPpi());
                            // Concatenating with "" turns the local code into the String that
                            // WayGetObj stores.
                            info.setLocalcode(response.getLocalcode()+"");
                            info.setUsertype(response.getUsertype());
                            // Uses the static AtvUtils.sContext, so that must be set before a
                            // response arrives; MainActivity sets it in onCreate.
                            mInstance.saveWayData(AtvUtils.sContext, info);
                            LogUtils.d(TAG, "way ppi saveWayData ok");
                        }
                    }
                }
            };
            mInstance.mErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "way ppi error="+error.toString());
                }
                
            };
        }
        return mInstance;
    }
    
    @Override
    public String createUri(Object... args) {
        String appversion = AtvUtils.getAppVersionName();
        String deviceid = AtvUtils.mDeviceID;
        UserInfoFactory factory = new UserInfoFactory(AtvUtils.sContext);
        UserInfo u = factory.getLoginedUserInfo();
        // With no logged-in user the token stays empty, so the tk parameter is sent with no value.
        String token = "";
        if(u != null){
            token = u.token;
        }
        String url = String.format(PPI_URL, appversion, deviceid,token);

        // the user token is masked in the log
        LogUtils.d(TAG, "url = " + String.format(PPI_URL, appversion, deviceid, "***"));
        return url;
    }

    @Override
    public Type createTypeToken() {
        return WayPpiObj.class;
    }

    @Override
    protected boolean shouldCache() {
        // Caching is off so that each request fetches a fresh ppi.
        return false;
    }
    
    private void saveWayData(Context context,WayGetObj way){
        if(way!=null){
            // Each key gets this prefix, so "ppi" is stored as "Key_get_prefixppi".
            final String key_ppi="Key_get_prefix";
            final String[] keys = { "ppi","usertype","localcode" };
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                keys[i] = key_ppi + keys[i];
            }
            SharedPreferences.Editor e = WayPreference.getEditor(context);
            e.putString(keys[0], way.getPpi());
            e.putInt(keys[1], way.getUsertype());
            e.putString(keys[2], way.getLocalcode());
            // commit writes the three values to storage synchronously, together.
            e.commit();
        }
    }

}
