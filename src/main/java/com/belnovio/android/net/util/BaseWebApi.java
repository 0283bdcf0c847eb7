/*
 * Tracks pending web requests in a static map shared by all instances and routes each response
 * back to its requester. makeRequestContext stores a RequestContext under a fresh random Integer
 * key, and the response handlers look entries up by that key. RequestComplete turns raw bytes into
 * a saved file path or parsed JSON before forwarding them, and both handlers remove the entry
 * afterwards.
 */
package com.belnovio.android.net.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BaseWebApi implements AsyncRequest{	
	public static final int REQUEST_ERROR = 1000;
	public static final int REQUEST_FROMCACHE = 1001;
	public static final int REQUEST_TIMEOPUT = 1002;
	public static final int REQUEST_RETRY = 1003;
	
	// request threads put and take entries at the same time, e.g. a star's info and its first video page
	@SuppressLint("UseSparseArrays")
	protected static final Map<Integer,RequestContext> _contextMap = Collections.synchronizedMap(new HashMap<Integer,RequestContext>());
	private static Random _random=new Random();
	private static Context _context = null;
	
	/**
	 * Per-request record holding the URL, the data type, the caller's context handed back in
	 * callbacks, and a key-value store for extras such as the DOWNLOAD "filePath".
	 */
	public static class RequestContext{
		private String _url;
		private Object _context;		
		private WebDataType _type;		
		private boolean _fromCache = false;		
		private HashMap<String,Object> _contextStore ;
		private AsyncRequest _source; 
		private long _requestTime;
		public RequestContext(String url, WebDataType type, AsyncRequest source, Object context){
			_url = url;			
			_type = type;
			_context = context;	
			_source = source;
			_contextStore = new HashMap<String,Object>();
			_requestTime = System.currentTimeMillis();
		}
		public String getUrl() {
			return _url;
		}
		public void setUrl(String _url) {
			this._url = _url;
		}
		public Object getContext() {
			return _context;
		}		
		public AsyncRequest getSource(){
			return _source;
		}
		
		public WebDataType getType() {
			return _type;
		}
		public boolean getFromCache(){
			return _fromCache;
		}
		public void setFromCache(boolean f){
			_fromCache = f;
		}
		public void setValue(String key, Object value){
			_contextStore.put(key, value);
		}
		public Object getValue(String key){
			return _contextStore.get(key);
		}	
		public long getRequestTime(){
			return _requestTime;
		}
	}	
	
	/**
	 * Pending requests dropped here are silently ignored when their responses arrive, because
	 * neither handler finds their key.
	 */
	public static void clear() {
		_contextMap.clear();
	}

	@Override
	public void RequestComplete(Object context, Object responseContent) 
	{
		// An unknown key means the request was already handled or cleared, so nothing happens.
		if (_contextMap.containsKey(context))
		{
			RequestContext rc = _contextMap.get(context);
			if (rc != null)
			{
				AsyncRequest source = rc.getSource();
				WebDataType type = rc.getType();
				Object result = null;						
				try {
					// An empty or missing path skips the write and reports null instead of the
					// path.
					if(type==WebDataType.DOWNLOAD)
					{
						String path=(String)rc.getValue("filePath");
						result=path;
						if(!Utility.stringIsEmpty(path))
							Utility.saveFile(path, (byte[])responseContent);
						else
							result=null;
					}else{					
						// Bytes are decoded with the platform default charset; a response that is
						// not a byte[] fails the cast and takes the error path.
						result = com.belnovio.android.net.util.JsonParser.parse(bytesToString((byte[])responseContent));
					}
					// Forwarding to itself would look up the caller's context rather than the map
					// key.
					if (source != null && source != (AsyncRequest)this)
						source.RequestComplete(rc.getContext(), result);
				} catch (Exception e) {
					if (source != null && source != (AsyncRequest)this)
						source.RequestError(rc.getContext(),0, "");
				}
				_contextMap.remove(context);
			}
		}
	}

	/**
	 * Unlike RequestComplete, this forwards even when the source is this object; the entry is
	 * removed in both branches.
	 */
	@Override
	public void RequestError(Object context, int errorCode, String string) 
	{
		if (_contextMap.containsKey(context))
		{
			RequestContext rc = _contextMap.get(context);
			if (rc != null)
			{
				AsyncRequest source = rc.getSource();
				if (source != null)
				{
					source.RequestError(rc.getContext(), errorCode, string);
					_contextMap.remove(context);
				}
				else
				{
					_contextMap.remove(context);
				}
			}
		}
	}	
		
	/**
	 * Keys can be any random int, including negative or zero; the loop only retries when the draw
	 * matches a key that is still pending.
	 */
	public static Integer makeRequestContext(String url,WebDataType type, AsyncRequest source, Object context)
	{
		Integer requestSeq = 0;
		do
		{
			requestSeq = _random.nextInt();
		}while(_contextMap.containsKey(requestSeq));
		RequestContext rc=new RequestContext(url,type, source, context);
		_contextMap.put(requestSeq,rc);
		return requestSeq;		
	}
	
	/**
	 * When offline, the source gets RequestError at once, with code 0, null text and requestTag as
	 * its context.
	 */
	public static void postData(String host, byte[] content,AsyncRequest source, int requestTag){
		if (!Utility.checkRealNetwork())
		{
			if (source != null)
			{
				source.RequestError(requestTag, 0, null);
			}
			return;
		}
	}

	 /**
	  * Null input, or running out of memory (after a GC is requested), gives null.
	  */
	 public static String bytesToString(byte[] byteData)  
	    {  
	        String result = null;
	        try {  
	            if (byteData != null) {  
	                result = new String(byteData, 0, byteData.length);  
	            } 
	        }  catch(OutOfMemoryError e){
	        	System.gc();     
	        }	          
	        return result;  
	    }  
	 
	 /**
	  * An unsupported charset name prints the stack trace and returns null.
	  */
	 public static String bytesToString(byte[] byteData, String encoding)  
	    {  
	        String result = null;
	        try {  
	            if (byteData != null) {  
	                result = new String(byteData, 0, byteData.length,encoding);  
	            } 
	        } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch(OutOfMemoryError e){
	        	System.gc();          
	        }
	        
	        return result;  
	    }
}
