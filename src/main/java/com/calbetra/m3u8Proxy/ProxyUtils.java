/*
 * Encodes strings into a dot-free, URL-safe form and back, and provides cache directory and proxy
 * key helpers. encodeUrl turns UTF-8 bytes into unpadded URL-safe Base64, URL-encodes the result,
 * then replaces dots with "ykdot". decodeUrl undoes these steps in reverse order.
 */
package com.calbetra.m3u8Proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ProxyUtils {

    public static String encodeUrl( String str ) {
        if( str != null ) {
            String ret = str;
            try {
                // On failure ret keeps the raw string; only then can a '.' reach the replace step,
                // since URL-safe Base64 has none.
                ret = Base64.encodeToString( ret.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
            }catch(Exception e) {
                e.printStackTrace();
            }catch(Error ee) {
                ee.printStackTrace();
            }
            try {
                ret = URLEncoder.encode( ret, "utf-8" );
            }catch( Exception e ) {
                e.printStackTrace();
            }
            str = ret.replaceAll( "\\.", "ykdot" );
        }
        return str;
    }

    public static String decodeUrl( String str ) {
        if( str != null ) {
            // Input that is not Base64 makes Base64.decode throw IllegalArgumentException, which
            // these catches do not cover, so it reaches the caller.
            str = str.replaceAll( "ykdot", "\\." );
            try {
                str = URLDecoder.decode( str, "utf-8" );
            }catch( Exception e ) {
                e.printStackTrace();
            }
            try {
                str = new String( Base64.decode( str, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING ), "utf-8");
            }catch( UnsupportedEncodingException e ) {
                e.printStackTrace();
            } catch(Error ee) {
                ee.printStackTrace();
            }
        }
        return str;
    }

    public static String getTmpDir(Context context) {
        String tmpdir = null;
        try {
            // The path is returned even if mkdirs fails; if the context throws, the error is
            // printed and null is returned.
            tmpdir = context.getCacheDir().getAbsoluteFile() + File.separator + "m3u8_proxy_tmp";
            File f = new File( tmpdir );
            if( !f.exists() ) {
                f.mkdirs();
            }
        }catch( Exception e ) {
            e.printStackTrace();
        }
        return tmpdir;
    }

    public static String buildProxyKey(Context context){
        return ( TextUtils.isEmpty(ProxyConfig.proxyKey) )
                ? ("YOUR_APP_ID@ott_m3u8_proxy_" + getAppVersion( context ))
                : ProxyConfig.proxyKey;
    }

    /**
     * An empty string means not cached, so a failed lookup returns "" and the next call queries
     * again.
     */
    private static String appVersion = "";
    public static String getAppVersion(Context context) {
        if(!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            return packageInfo.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
