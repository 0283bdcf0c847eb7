/*
 * Downloads a URL into a file. It writes first to a temporary file in the target's directory and
 * swaps it in only after the whole body has been read. An asynchronous variant reports the outcome
 * through a callback.
 */
package com.ixraren.player.util.network;

import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class HttpHelper
{
    private static final String TAG = "HttpHelper" ;

    
    static public boolean download(String uri,File path)
    {
        boolean success = false;
        try 
        {
            URL url = new URL(uri);
            InputStream in = new BufferedInputStream(url.openStream(),8192);
            File temp = null;
            OutputStream out = null;
            try
            {
                // A temp file beside the target keeps a partial download from replacing the old
                // file.
                temp = File.createTempFile("xxx","yyy",path.getParentFile());
                out = new FileOutputStream(temp);
                byte data[] = new byte[2048];
                int n = in.read(data);
                while(n >= 0)
                {
                    out.write(data,0,n);
                    n = in.read(data);
                }
                out.close();
                in.close();
                // The old file is removed first so that the rename has a free target name.
                path.delete();
                temp.renameTo(path);
                success = true;
            }
            finally
            {
                if(out != null){
                    try { out.close(); } catch (Exception ignored) {}
                }
                try { in.close(); } catch (Exception ignored) {}
                // Streams are closed again here because an exception can skip the closes above;
                // the temp file is deleted only when the copy did not finish.
                if(!success && temp != null){
                    temp.delete();
                }
            }
        } catch (Exception e) {
            Log.w(TAG,"download" , e);
        }
        return success;
    }
    
    public interface OnDownloadListener
    {
        void onDownload(boolean success);
    }
    
    static public void downloadAsync(final String uri, final File path, final OnDownloadListener listener)
    {
        WorkThread.getHandler().post(new Runnable(){
            @Override
            public void run() 
            {
                // Runs on the WorkThread handler's thread, and so does the listener; a null
                // listener simply discards the result.
                boolean success = download(uri,path);
                if(listener != null){
                    listener.onDownload(success);
                }
            }});
    }
    
    
}
