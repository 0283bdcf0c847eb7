/*
 * Lazily opens a private SharedPreferences file named by the key given at construction. The first
 * getSharedPreferences call fetches it through the context, and later calls return that same
 * cached instance.
 */
package com.ixraren.epg;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFactory {
    private Context mContext = null;
    private SharedPreferences sharedPreferences = null;
    private String key;

    public SharedPreferencesFactory(Context curContext, String key) {
    	this.key=key;
    	mContext = curContext;
    }

    public SharedPreferences getSharedPreferences() {
        if(sharedPreferences == null) {
        	sharedPreferences = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}
