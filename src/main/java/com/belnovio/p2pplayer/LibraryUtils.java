/*
 * Holds static helpers: a substring search used to pull values out of response text, and loading
 * of native libraries from the app's data directory.
 */
package com.belnovio.p2pplayer;

import android.os.Environment;
import android.util.Log;

import com.belnovio.android.common.BaseSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibraryUtils {

    /**
     * The close marker is searched for only after the open marker: substringBetween("a[b]c", "[",
     * "]") gives b, and a missing open or close marker gives null.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start >= 0) {
            str = str.substring(start + open.length());
            int end = str.indexOf(close);
            if (end >= 0) {
                return str.substring(0, end);
            }
        }
        return null;
    }
    
    /**
     * Loads lib<libname>.so from the lib folder in this app's own data directory. Returns false
     * when the file is absent or cannot be loaded.
     */
    public static boolean loadNativeLib(String libname) {
    	// For libname utp_Native, the path is the data directory, then /data/, the package name,
    	// and /lib/libutp_Native.so.
    	final String libroot = Environment.getDataDirectory().getAbsolutePath() + "/data/";
        final String libname_real = "lib" + libname + ".so";
        String path = libroot + BaseSetting.getPackageName() + "/lib/"+ libname_real;
        
        File file = new File(path);
        if (file.exists()) {
        	try {
                // System.load needs an absolute path, which is why the full data path is built
                // here instead of passing the bare name.
                System.load(path);
                return true;
            } catch (Throwable e) {
            	Log.d("jsx==loaderror", e.toString());
            }
        }
        return false;
    }
    
    private static synchronized void extractAndLoadLib(String libname) {    	
    	final String libname_real = "lib" + libname + ".so";
    	final String temp = System.getProperty("java.io.tmpdir");
        final File lib = new File( temp + File.separator + libname_real);
        
        if(lib.exists() == false)
        {
        	try{
	        	LibraryUtils.class.getResource(libname_real);
	        	BufferedInputStream reader = new BufferedInputStream(null);
	        	FileOutputStream writer = new FileOutputStream(lib);
	        	byte[] buffer = new byte[1024];
	        	while (reader.read(buffer) > 0){
	        		writer.write(buffer);
	        		buffer = new byte[1024]; 
	        	}
	        	writer.close();
        	}
        	catch(IOException e){
        		e.printStackTrace();
        	}
        }
        System.load(lib.toString());
    }
    
    
}
