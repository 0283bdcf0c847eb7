/*
 * Tracks CIBN state for the app. The flag, init and init-success values live in static fields and
 * in the private CIBN_PREF preferences, while the two login values live only in memory. Until the
 * one-argument setters run, the fields hold their declared defaults, so those setters should be
 * called at startup before any is-check is trusted. Every is-check except isCibnFlag reports true
 * whenever the flag is off. The class also hands out one shared Volley request queue and stores a
 * device id in the same preferences.
 */
package com.ixraren.epg.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps CIBN state in static fields mirrored to the CIBN_PREF preferences. The one-argument
 * setters reload a field from preferences, and the two-argument ones write both.
 */
@SuppressLint("WorldWriteableFiles")
public class CIBNUtils {

    public static final String TAG = "CIBNUtils";
    private static final String CIBN_PREFERENCE_NAME = "CIBN_PREF";
    private static final String LABEL_CIBN_FLAG = "cibnflag";
    private static final String LABEL_CIBN_INIT = "cibn_init";
    private static final String LABEL_CIBN_DEVICEID = "deviceId";
    private static final String LABEL_CIBN_INIT_SUCCESS = "cibn_init_success";

    /**
     * Starts true, but every preference read below defaults to false, so reloading with nothing
     * stored switches the flag off.
     */
    private static boolean _cibnFlag = true;
    /**
     * Stays false until loaded from preferences or set explicitly.
     */
    private static boolean _cibnInit = false;
    private static boolean _cibnInitSuccess = false;
    /**
     * Never persisted; only setCibnLogin and setCibnLoginSuccess change the two login fields.
     */
    private static boolean _cibnLogin = false;
    private static boolean _cibnLoginSuccess = false;

    public static RequestQueue getInstance(Context context) {

        // Lazily created without synchronization; the first context passed is the one the queue
        // keeps.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        return mQueue;

    }

    /**
     * One queue shared by every caller of getInstance for the life of the process.
     */
    private static RequestQueue mQueue;

    public static boolean isCibnFlag() {

        return _cibnFlag;

    }

    public static void setCibnFlag(Context mContext, boolean cibnFlag) {

        // commit writes synchronously, so the stored value matches the field once this returns.
        setCIBNFlag(mContext, cibnFlag);
        _cibnFlag = cibnFlag;

    }

	/**
	 * With no stored flag this sets the field to false, e.g. on a first run every CIBN is-check
	 * then reports true.
	 */
	public static void setCibnFlag(Context mContext) {

		_cibnFlag = getCIBNFlag(mContext);

	}

    public static boolean isCibnInit() {
    	// When the CIBN flag is off, every CIBN check below reports true so that callers do not
    	// wait on CIBN steps.
    	if (!_cibnFlag){
    		return true;
    	}
        return _cibnInit;
        

    }

    public static void setCibnInit(Context mContext, boolean cibnInit) {

        setCIBNInit(mContext, cibnInit);
        _cibnInit = cibnInit;

    }

    /**
     * Reads cibn_init with a false default, so nothing stored means not initialised.
     */
    public static void setCibnInit(Context mContext) {

        _cibnInit = getCIBNInit(mContext);

    }

    public static boolean isCibnLogin() {
    	if (!_cibnFlag){
    		return true;
    	}
        return _cibnLogin;

    }

    /**
     * Login state is held in memory only and resets to false on restart.
     */
    public static void setCibnLogin(boolean cibnLogin) {

        _cibnLogin = cibnLogin;

    }

    public static boolean isCibnLoginSuccess() {
    	if (!_cibnFlag){
    		return true;
    	}
        return _cibnLoginSuccess;

    }

    /**
     * Like the login value, this is held in memory only and is never written to preferences.
     */
    public static void setCibnLoginSuccess(boolean cibnLoginSuccess) {

        _cibnLoginSuccess = cibnLoginSuccess;

    }

    public static boolean isCibnInitSuccess() {
    	if (!_cibnFlag){
    		return true;
    	}
        return _cibnInitSuccess;

    }

    public static void setCibnInitSuccess(Context mContext, boolean cibnInitSuccess) {

        setCIBNInitSuccess(mContext, cibnInitSuccess);

        _cibnInitSuccess = cibnInitSuccess;

    }

    public static void setCibnInitSuccess(Context mContext) {

        _cibnInitSuccess = getCIBNInitSuccess(mContext);

    }

    /**
     * commit blocks the calling thread until the write finishes; a null id removes the key, so
     * getDeviceId then returns an empty string.
     */
    public static void setDeviceId(Context mContext, String deviceId) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor updateEditor = sharedPreferences.edit();

        updateEditor.putString(LABEL_CIBN_DEVICEID, deviceId);

        updateEditor.commit();

    }

    public static String getDeviceId(Context mContext) {

        String deviceId = "";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        // An empty string means no id has been stored.
        deviceId = sharedPreferences.getString(LABEL_CIBN_DEVICEID, "");

        return deviceId;

    }

    private static boolean getCIBNFlag(Context mContext) {

        boolean cibnflag = false;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        cibnflag = sharedPreferences.getBoolean(LABEL_CIBN_FLAG, false);

        return cibnflag;

    }

    @SuppressLint("WorldReadableFiles")
    public static boolean getCIBNFlagFromSp(Context context) {

        boolean cibnflag = false;

        try {
            // Reads the flag from another package's preferences; any failure, such as that package
            // being absent, yields false.
            Context cacheContext = context.createPackageContext("com.ixraren.launcher",
                    Context.CONTEXT_IGNORE_SECURITY);

            SharedPreferences shPrefer = cacheContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                    Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

            cibnflag = shPrefer.getBoolean(LABEL_CIBN_FLAG, false);

        } catch (Exception e) {

            cibnflag = false;

        }

        return cibnflag;

    }

    @SuppressLint("WorldReadableFiles")
    private static void setCIBNFlag(Context mContext, boolean cibnflag) {

        // Written private to this app, like the other CIBN preferences.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor updateEditor = sharedPreferences.edit();

        updateEditor.putBoolean(LABEL_CIBN_FLAG, cibnflag);

        updateEditor.commit();

        // Keeps the in-memory flag in step with what was just written, so callers of this private
        // method need not set it themselves.
        _cibnFlag = cibnflag;

    }

    private static boolean getCIBNInit(Context mContext) {

        boolean cibninit = false;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        cibninit = sharedPreferences.getBoolean(LABEL_CIBN_INIT, false);

        return cibninit;

    }

    /**
     * Writes preferences only; setCibnInit updates the field after calling this.
     */
    private static void setCIBNInit(Context mContext, boolean cibninit) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor updateEditor = sharedPreferences.edit();

        updateEditor.putBoolean(LABEL_CIBN_INIT, cibninit);

        updateEditor.commit();

    }

    /**
     * The false default means init success counts as not reached while the flag is on.
     */
    private static boolean getCIBNInitSuccess(Context mContext) {

        boolean cibninitSuccess = false;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        cibninitSuccess = sharedPreferences.getBoolean(LABEL_CIBN_INIT_SUCCESS, false);

        return cibninitSuccess;

    }

    /**
     * Same pattern as setCIBNInit: preferences only, with the field set by the public caller.
     */
    private static void setCIBNInitSuccess(Context mContext, boolean cibnInitSuccess) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CIBN_PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor updateEditor = sharedPreferences.edit();

        updateEditor.putBoolean(LABEL_CIBN_INIT_SUCCESS, cibnInitSuccess);

        updateEditor.commit();

    }
}
