/*
 * Reads typed values from the app's resources by name instead of by generated ID. Each getter
 * resolves the name within the context's package for one resource type, then reads the value. Any
 * failure, including an unknown name, is logged as a warning and yields null. The overloads that
 * take a default turn that null into the given fallback.
 */
package com.ixraren.player.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.ixraren.player.debug.Log;

import java.util.Arrays;

public class ResourceHelper
{
    private static final String TAG = "ResourceHelper";
    
    private Resources mResources;
    private String mPackageName;
    
    public ResourceHelper(Context context)
    {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        Log.d(TAG,"<init> " + mPackageName);
    }
    
    public Boolean getBoolean(String name)
    {
        Boolean value = null;
        try {
            // getIdentifier returns 0 for an unknown name, and reading ID 0 throws, so a missing
            // resource lands in the catch and returns null.
            int id = mResources.getIdentifier(name,"bool", mPackageName);
            value = mResources.getBoolean(id);
            Log.d(TAG,"getBoolean " + name + "=" + value);
        }catch(Exception x){
            Log.w(TAG,"getBoolean "+name,x);
        }
        return value;
    }
    
    public boolean getBoolean(String name,boolean dflt)
    {
        Boolean value = getBoolean(name);
        // Unboxing happens only after the null check, so a missing value gives dflt rather than an
        // exception.
        return value != null ? value : dflt;
    }
    
    
    public String getString(String name)
    {
        String value = null;
        try {
            int id = mResources.getIdentifier(name,"string", mPackageName);
            value = mResources.getString(id);
            Log.d(TAG,"getString " + name + "=" + value);
        }catch(Exception x){
            Log.w(TAG,"getString "+name,x);
        }
        return value;
    }

    public String getString(String name,String dflt)
    {
        String value = getString(name);
        return value != null ? value : dflt;
    }
    
    public Integer getInteger(String name)
    {
        Integer value = null;
        try {
            int id = mResources.getIdentifier(name,"int", mPackageName);
            value = mResources.getInteger(id);
            Log.d(TAG,"getInteger " + name + "=" + value);
        }catch(Exception x){
            Log.w(TAG,"getInteger "+name,x);
        }
        return value;
    }
    
    public int getInteger(String name,int dflt)
    {
        Integer value = getInteger(name);
        return value != null ? value : dflt;
    }    
    
    public int[] getIntegerArray(String name)
    {
        int[] value = null;
        try {
            // Integer and string arrays share the array resource type, so getIntegerArray and
            // getStringArray resolve names the same way.
            int id = mResources.getIdentifier(name,"array", mPackageName);
            value = mResources.getIntArray(id);
            Log.d(TAG,"getIntegerArray " + name + "=" + Arrays.toString(value));
        }catch(Exception x){
            Log.w(TAG,"getIntegerArray "+name,x);
        }
        return value;
    }
    
    public String[] getStringArray(String name)
    {
        String[] value = null;
        try {
            int id = mResources.getIdentifier(name,"array", mPackageName);
            value = mResources.getStringArray(id);
            Log.d(TAG,"getStringArray " + name + "=" + Arrays.toString(value));
        }catch(Exception x){
            Log.w(TAG,"getStringArray "+name,x);
        }
        return value;
    }

    /**
     * type is the resource type to search, such as drawable or raw. The caller owns the returned
     * descriptor and must close it. A null result means the name was not found or could not be
     * opened as a file descriptor.
     */
    public AssetFileDescriptor getRawResourceFd(String name,String type)
    {
        AssetFileDescriptor value = null;
        try {
            int id = mResources.getIdentifier(name,type, mPackageName);
            value = mResources.openRawResourceFd(id);
            Log.d(TAG,"getRawResourceFd " + name + "=" + value);
        }catch(Exception x){
            Log.w(TAG,"getRawResourceFd "+name,x);
        }
        return value;
    }


}
