/*
 * Keeps a queue of text entries in an app-private file named vv_url. write appends one entry
 * followed by CRLF. read returns every line and then deletes the file, so each stored entry is
 * handed out once. Both methods use the platform default charset, so they agree with each other.
 */
package com.youku.player.statis.vv;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StatisticsDataManager {
	
	private static final String sENTER = "\r\n";
	public static final String DATANAME = "vv_url";
    /**
     * Returns false on any exception instead of throwing. The content must not contain line
     * breaks, or read will return it as several entries.
     */
    public static boolean write(String content, Context context){  
        boolean result = false;  
        FileOutputStream fout = null;  
        try {
        	fout = context.openFileOutput(DATANAME, Context.MODE_APPEND); 
            fout.write(content.getBytes());
            fout.write(sENTER.getBytes());
            fout.close();
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e){  
        }
        return result;  
    }  
      
    public static ArrayList<String> read(Context context){  
        ArrayList<String> contentList = new ArrayList<String>();
        FileInputStream fin = null;  
        InputStreamReader reader = null;  
        BufferedReader buffReader = null;  
        try {  
        	fin = context.openFileInput(DATANAME);  
            reader = new InputStreamReader(fin);  
            buffReader = new BufferedReader(reader);  
            // readLine strips the CRLF that write added, so the entries come back exactly as they
            // were written.
            String readString = buffReader.readLine();  
            while (readString != null) {  
            	contentList.add(readString);
            	readString = buffReader.readLine();  
            }  
            buffReader.close();
            reader.close();
            fin.close();
            // The file is deleted only after it has been read to the end, so after a read error
            // the entries stay on disk.
            context.deleteFile(DATANAME);
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException ioe) {
            ioe.printStackTrace();  
        } catch (Exception e){  
            e.printStackTrace();  
        }
        // A missing or empty file gives null rather than an empty list, so callers must check for
        // null.
        return contentList.isEmpty() ? null : contentList;  
    }   
}
