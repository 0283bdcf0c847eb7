/*
 * Fetches a top-level playlist from the given URL and picks one variant entry according to the
 * static flags MainActivity.isHD2 and MainActivity.isHD. It then parses that variant's segment
 * playlist into the playlist field. doInBackground posts exactly one message: what 2000 with that
 * playlist in obj, or 2001 if any step throws. The durations of the segments are summed only for
 * logging.
 */
package com.youku.m3u8;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;

import net.chilicat.m3u8.Element;
import net.chilicat.m3u8.Playlist;

public class DownloadM3U8Task extends AsyncTask {

	Playlist playlist = null;
	private Handler mHandler;
	
	public DownloadM3U8Task(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
        
        Message msg = new Message();
        try {
			// Any exception here, including an index out of range on a short variant list, turns
			// into 2001.
			parseFLV((String)params[0]);
			msg.obj = playlist;
			msg.what = 2000;
		} catch (Exception e) {
			msg.what = 2001;
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
		return null;
	}

	/**
     * 根据FLV分片地址获取当前分片M3U8列表地址
     * @param pURL
     * @throws Exception
     */
    public void parseFLV(String pURL)  throws Exception{
            URI flvURI = URI.create(pURL);
            InputStream flvStream = flvURI.toURL().openStream();
            try {
                    Playlist flv = Playlist.parse(flvStream);
                    // isHD2 is checked first and wins when both flags are set. It takes element
                    // index 2, the third entry, while isHD takes index 1. Each choice needs that
                    // many entries, or get throws.
                    if(MainActivity.isHD2){
                    	Element e = (Element)flv.getElements().get(2);
                    	parseM3U8(e.getURI()); 
                    }else if(MainActivity.isHD){
                    	Element e = (Element)flv.getElements().get(1);
                    	parseM3U8(e.getURI());
                    }else{
                    	// The break keeps only the first entry. With an empty list parseM3U8 never
                    	// runs, so playlist stays null and 2000 is still posted with a null obj.
                    	for(Iterator<Element> iter = flv.iterator();iter.hasNext();){
                    		Element element = iter.next();
                    		parseM3U8(element.getURI());
                    		break;
                    	}
                    }
            } catch(Exception e) {
            		e.printStackTrace(System.out);
            		throw e;
            } finally {
                    flvStream.close();
            }
    }
    
    /**
     * 获取M3U8内容，更新全局播放列表
     * @param pURL
     * @throws Exception
     */
    public void parseM3U8(URI pURL) throws Exception{
    	InputStream modesStream = pURL.toURL().openStream();
        try {
	        	// Stored in the field before the loop so doInBackground can hand it to the handler
	        	// even though the sum is only printed.
	        	playlist = Playlist.parse(modesStream);
	            int duration = 0;
	            for(Iterator<Element> iter = playlist.iterator(); iter.hasNext(); ) {
    	            	Element element = iter.next();
    	            	duration = duration + element.getDuration();
	            }
	            System.out.println("video duration:"+duration);
	            System.out.println("total ts number:"+playlist.getElements().size());
	    } finally {
	    		modesStream.close();
	    }
    }
	
}
