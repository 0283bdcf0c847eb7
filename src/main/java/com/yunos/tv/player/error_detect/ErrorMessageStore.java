/*
 * Persists the last basic info, play URL and error message as strings in a private
 * SharedPreferences file. Each save overwrites its single key and writes with apply, so the disk
 * write happens asynchronously.
 */
package com.yunos.tv.player.error_detect;

import android.content.Context;
import android.content.SharedPreferences;

public class ErrorMessageStore {
    private final static String logTag = ErrorMessageStore.class.getSimpleName();
    private SharedPreferences prefs = null;

    public final static String KEY_BASIC_INFO = "basic_info";
    public final static String KEY_ERR_MSG = "err_msg";
    public final static String KEY_PLAY_URL = "m3u8_url";

    public ErrorMessageStore(Context context){
        // The preferences file is named by KEY_ERR_MSG, the same string that serves as the error
        // message key inside it.
        prefs = context.getSharedPreferences(KEY_ERR_MSG, Context.MODE_PRIVATE);
    }

    public void saveBasicInfo(String basicInfo)  {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BASIC_INFO, basicInfo);
        editor.apply();

    }

    public void savePlayUrl(String playUrl)  {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PLAY_URL, playUrl);
        editor.apply();

    }

    public void saveErrorMsg(String errorMsg)  {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ERR_MSG, errorMsg);
        editor.apply();

    }


}
