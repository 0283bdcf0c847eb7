/*
 * Serves one client connection of a local HTTP proxy for HLS streams: run reads the request line
 * plus the Range and Host headers, splits the path from the query and dispatches on the path.
 * Query parameters go into the per-instance params Bundle, which the playlist builders,
 * handleStream and resolveStreamUrl read, so parseQuery must run before them. Responses are
 * written straight to the socket, with buildHeaderRange producing the status line and headers.
 * Resolved stream responses are cached as files and reused while younger than three hours by
 * server time, and run's finally block closes the socket after every request.
 */
package com.belnovio.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import com.letv.smartControl.ui.UpnpSearchActivity;
import com.belnovio.android.util.Utility;
import com.belnovio.p2pplayer.HttpHelper;
import com.belnovio.p2pplayer.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import com.live.StreamSource;

/**
 * Each instance owns one accepted socket and its own params, so query values from one connection
 * never leak into another handler object.
 */
final class ProxyRequestHandler implements Runnable {
  /**
   * Sent as the Server header of every response built by buildHeaderRange.
   */
  static private String serverName = "Nimbus Media Server";// 服务器名称
  /**
   * Query parameters of the current request; cleared by parseQuery and again by run before
   * parsing.
   */
  private Bundle params = new Bundle();
  static private String crlf = "\r\n";// 回车换行
  /**
   * Default upstream User-Agent, used whenever no caller-supplied header already set one.
   */
  static private String userAgent;// 用户代理
  /**
   * Set to null by closeSocket so a second close does nothing.
   */
  private Socket socket = null;// 代理Socket
  
  //相关静态值
  static {
	  userAgent = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
  }

  // ---------------构造函数-----------------
  ProxyRequestHandler(Socket clientSocket) {
    super();
    // The handler takes ownership of the socket and closes it at the end of run.
    this.socket = clientSocket;
  }
  
  //HTTP时间日期帮助
  private static String httpDate() {
    // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
    // Locale.US keeps English day and month names whatever the device locale.
    SimpleDateFormat hdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'",
        Locale.US);
    hdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return hdf.format(System.currentTimeMillis());
  }
  
  private String buildStreamUrl(String proxy_host, String stream_url, String path){
  	// Passes "0" as the third argument and the current params, so parseQuery must already have
  	// filled them.
  	return StreamUrlCodec.buildPlaylist(proxy_host, stream_url, "0", params,path);
  }
  
  private static HttpURLConnection openProxyConnection(String VideoFilePath , HashMap headers){
	  if(VideoFilePath != null ){
		  HttpURLConnection con = null;
		  try {
				VideoFilePath = URLDecoder.decode(VideoFilePath,"UTF-8");
				if(VideoFilePath.startsWith("http://")){
					con = (HttpURLConnection) new URL(VideoFilePath).openConnection();
					con.setUseCaches(false);
			        con.setInstanceFollowRedirects(true);
			        boolean setUserAgent = true;
			        //添加头
			        if(headers != null && headers != null && headers.size() > 0){
						Set<Map.Entry> entrys = headers.entrySet();
						Iterator<Map.Entry> it = entrys.iterator();
						while(it.hasNext()){
							Map.Entry e = it.next();
							con.setRequestProperty((String)e.getKey(), (String)e.getValue());
							// This User-Agent match is case-sensitive, unlike the lowercased check
							// in handleStream.
							if("User-Agent".equals(e.getKey())){
								setUserAgent = false;
							}
						}
					}
			        if(setUserAgent){
			        	con.setRequestProperty ("User-Agent", userAgent);
			        }
			        con.setRequestProperty("Accept", "*/*");
				}
			} catch (Exception e) {
			}
			return con;
		}
		return null;
  }
  
  /**
   * Clears params, drops everything after the first '#', then stores each key=value piece with key
   * and value trimmed; pieces without '=' are ignored, a repeated key keeps its last value, and
   * nothing is URL-decoded here. Example: "a=1&b= x #f" becomes "a=1&b= x " and then a="1", b="x".
   */
  private void parseQuery(String query){
  	//清理
  	params.clear();
  	//按#拆分
  	if(query.contains("#")){
  		String[] tmpLines = query.split("#", 2);
  		query = tmpLines[0];
  	}
  	//按&拆分
  	if(query.contains("&")){
  		String[] tmpLines = query.split("&");
  		for(int j = 0; j < tmpLines.length; j++){
  			if(tmpLines[j].indexOf("=") >= 0){
  				String[] kv = tmpLines[j].split("=", 2);
  				// The split limit of 2 keeps later '=' signs inside the value, so "k=a=b" stores k
  				// as "a=b".
  				params.putString(kv[0].trim(), kv[1].trim());
  			}
  		}
  	}else if(query.indexOf("=") >= 0){
  		String[] kv = query.split("=", 2);
  		params.putString(kv[0].trim(), kv[1].trim());
  	}
  }
  
  //通用向外传输
  private void pipeResponse(HttpURLConnection con) throws IOException{
	// The status is always 200 whatever upstream returned; an unknown length (-1) omits
	// Content-Length, and an upstream Content-Range is forwarded.
	sendBytes(buildHeaderRange(200, con.getContentLength(), con.getContentType(), con.getHeaderField("Content-Range")));
  	// Copies in 1 KB chunks and flushes each so the player receives data as it arrives; the
  	// upstream connection is left for the caller to disconnect.
  	byte[] tmpBuffer = new byte[1024];
  	int tmpLen = 0;
  	InputStream in = con.getInputStream();
  	while((tmpLen = in.read(tmpBuffer)) != -1){
  		socket.getOutputStream().write(tmpBuffer, 0, tmpLen);
  		socket.getOutputStream().flush();
  	}
  }
  
  //发送Byte数据
  private void sendBytes(byte[] data) throws IOException{
  	socket.getOutputStream().write(data);
  	socket.getOutputStream().flush();
  }
  
  //处理流
  private boolean handleStream(String proxy_host, String range) throws IOException{
  	//查询相关参数
  	String ts = params.getString("");							//解析合并开关
	String is_flv = params.getString("");						//流格式选择
	String playlist_url = params.getString("url");				//播放列表地址
	String customHeader = params.getString("header");			//自定义头部
	//附加头
	String addQuery = "";
  	String customAgent = null;
  	// A header value longer than 10 characters is decoded into a header spec, and its raw encoded
  	// form is re-added as "header=...&" to rewritten segment URLs so later requests carry the same
  	// headers.
  	if(customHeader != null && customHeader.length() > 10){
		customAgent = UrlUtils.decode(customHeader);
		addQuery = String.format("header=%s&", customHeader);
  	}
  	
  	String playlist;
  	if(playlist_url != null){
  		playlist_url = URLDecoder.decode(playlist_url,"UTF-8");
  		if(playlist_url.startsWith("http://") && playlist_url.length() > 16){
			HttpURLConnection con = (HttpURLConnection) new URL(playlist_url).openConnection();
			con.setUseCaches(false);
			// Three-second connect and read timeouts bound how long a client waits on a slow
			// upstream.
			con.setReadTimeout(3000);
			con.setConnectTimeout(3000);
	        con.setInstanceFollowRedirects(true);
	        
	        //是否设置UA
			boolean setUserAgent = true;
	        if(customAgent != null){
	        	if(customAgent.contains("|")){
	        		String[] kvs = customAgent.split("\\|");
	            	for(int i = 0; i < kvs.length; i++){
	            		if(kvs[i].length() <= 3){
	            			continue;
	            		}
	            		if(kvs[i].contains(":")){
	            			String[] kv = kvs[i].split(":",2);
	            			con.setRequestProperty(kv[0].trim(), kv[1].trim());
	            			if("user-agent".equals(kv[0].trim().toLowerCase())){
	            				setUserAgent = false;
	            			}
	            		}
	            	}
	        	}else if(customAgent.contains(":")){
	        		String[] kv = customAgent.split(":",2);
	            	con.setRequestProperty(kv[0].trim(), kv[1].trim());
	            	if("user-agent".equals(kv[0].trim().toLowerCase())){
        				setUserAgent = false;
        			}
	        	}
			}
	        if(setUserAgent){
	        	con.setRequestProperty ("User-Agent", userAgent);
	        }
	        con.setRequestProperty("Accept", "*/*");
	        // Forwarding the client's Range lets seeking work, which is why a 206 reply is
	        // accepted below.
	        if(range != null && !"".equals(range)) con.setRequestProperty("Range", range);
	        
	        con.connect();
	        int code = con.getResponseCode();
	        
	        if(code == 200 || code == 206){
	        	String host = "";
	        	String tsProxyString = "";
	        	// Read after connect, so with redirects followed the URL is the final one the body
	        	// came from.
	        	String url_path = con.getURL().getPath();
	        	int url_port = con.getURL().getPort();
	        	String curr_host = con.getURL().getHost() + ((url_port != -1)?":"+url_port:"");
	        	
	        	if(!TextUtils.isEmpty(url_path)){
	        		host = url_path.substring(0, url_path.lastIndexOf("/") +1);
	        	}
	        	
	        	String ctype = con.getContentType();
	        	InputStream ins = con.getInputStream();
	        	
	        	if(!TextUtils.isEmpty(ctype)){
	        		try {
			        	String type = ctype.toLowerCase();
			        	//如果是uri
			        	if(!"".equals(is_flv) || url_path.contains("") || type.contains("vnd.apple.mpegurl")){
				        	if("true".equals(ts)){
								// With ts set to "true", rewritten segment URIs are prefixed with
								// this proxy's /play?ts=true&...url= address so segment requests
								// come back through the proxy.
								tsProxyString = String.format(
										"http://%s/play?ts=true&%surl=", proxy_host, addQuery);
							}
			    			// The rewritten playlist is built in memory so its exact length is
			    			// known before the headers go out.
			    			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			    			String line = "";
			    			playlist = "";
			    			while ((line = br.readLine()) != null){
			    				if(line.startsWith("")){
			    					continue;
			    				}
			    				if(line.startsWith("#")){
			    					if(line.indexOf("://") == 4){
			    						if(line.startsWith("/")){
											playlist += String.format(
													"%shttp://%s%s", tsProxyString,
													curr_host, UrlUtils.resolveSegment(ts, line)) + crlf;
										}else{
				    						if(line.length() > 3){
				    							// Same as above but also inserts the playlist's
				    							// directory, and drops lines of 3 characters or
				    							// fewer.
				    							playlist += String.format(
					    								"%shttp://%s%s%s", tsProxyString,
					    								curr_host, host, UrlUtils.resolveSegment(ts, line)) + crlf;
											}
										}
			    					}else{
			    						playlist += String.format(
			    								"", tsProxyString,
			    								UrlUtils.resolveSegment(ts, line)) + crlf;
			    					}
			    				}else{
			    					playlist += line + crlf;
			    				}
			    			}
			    			// Trimming removes the final CRLF added after the last line.
			    			playlist = playlist.trim();
			    			//返回新的播放列表
			    			sendBytes(buildHeaderRange(code, playlist.getBytes("UTF-8").length, "application/vnd.apple.mpegurl", null));
			    			sendBytes(playlist.getBytes());
			        	}else{
			        		// Non-playlist content is copied in 2 KB chunks under upstream's
			        		// status and Content-Range, so partial responses pass through
			        		// unchanged.
			        		byte[] tmpByte = new byte[2048];
			        		int tmplen = -1;
			        		sendBytes(buildHeaderRange(code, con.getContentLength(), type, con.getHeaderField("Content-Range")));
			        		while ((tmplen = ins.read(tmpByte)) != -1){
				          		socket.getOutputStream().write(tmpByte, 0, tmplen);
				          		socket.getOutputStream().flush();
				          	}
			        	}
	        		} catch (Throwable e) {
	        			//出错时释放连接
	        			if(ins != null){
	        				ins.close();
	        			}
	        			if(con != null){
	        				con.disconnect();
	        			}
	        			throw e;
	        		}
	        	}else{
	        		// Without a Content-Type the body is treated as a playlist; this loop mirrors
	        		// the one above, with the position test on "://" inverted.
	        		if("true".equals(ts)){
    					tsProxyString = String.format(
    							"http://%s/play?ts=true&%surl=", proxy_host, addQuery);
    				}
        			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
        			String line = "";
        			playlist = "";
        			while ((line = br.readLine()) != null){
        				if(line.startsWith("")){
        					continue;
        				}
        				if(line.startsWith("#")){
        					if(line.indexOf("://") != 4){
        						if(line.startsWith("/")){
									playlist += String.format(
											"%shttp://%s%s", tsProxyString,
											curr_host, UrlUtils.resolveSegment(ts, line)) + crlf;
								}else{
	    							if(line.length() > 3){
	    								playlist += String.format(
	    										"%shttp://%s%s%s", tsProxyString,
	    										curr_host, host, UrlUtils.resolveSegment(ts, line)) + crlf;
	    							}
								}
        					}else{
	    						playlist += String.format(
	    								"", tsProxyString,
	    								UrlUtils.resolveSegment(ts, line)) + crlf;
	    					}
        				}else{
        					playlist += line + crlf;
        				}
        			}
        			playlist = playlist.trim();
        			//返回新的播放列表
	    			sendBytes(buildHeaderRange(code, playlist.getBytes("UTF-8").length, "application/vnd.apple.mpegurl", null));
        			sendBytes(playlist.getBytes());
	        	}
	        	
	        	// Normal-path release of the upstream resources after the response has been
	        	// written.
	        	if(ins != null){
	        		ins.close();
	        	}
	        	//最后断开连接
	        	if(con != null){
	        		con.disconnect();
	        	}
	        	return false;
	        }
  		}else{
	    	return true;
	    }
  	}else{
  		return true;
  	}
  	return true;
  }
  
  /**
   * Shorthand for a header block without Content-Range.
   */
  private static byte[] buildHeader(int code, long length, String type) {
    return buildHeaderRange(code, length, type, null);
  }

  private static byte[] buildHeaderRange(int code, long length, String type, String range){
	// Codes not listed fall back to the 404 status line; for example 500 matches none of the
	// branches and is sent as "404 Not Found".
	String header = "HTTP/1.1 404 Not Found" + crlf;
    if(200 == code) header = "HTTP/1.1 200 OK" + crlf;
    else if(206 == code) header = "HTTP/1.1 206 Partial Content" + crlf;
    else if(403 == code) header = "HTTP/1.1 403 Forbidden" + crlf;
    else if(405 == code) header = "HTTP/1.1 405 Method Not Allowed" + crlf;
    else if(502 == code) header = "HTTP/1.1 502 Bad Gateway" + crlf;
    header += "Server: " + serverName + crlf + "Date: "
        + httpDate() + crlf;
    if (type != null)
      header += "Content-type: " + type + crlf;
    // getContentLength returns -1 when unknown, which omits the header; 0 still yields
    // "Content-Length: 0", used for the empty replies in run.
    if (length > -1)
      header += "Content-Length: " + length + crlf;
    if(range != null && !"".equals(range)){
    	// Accept-Ranges is advertised only alongside a forwarded Content-Range.
    	header += "Content-Range: "+range + crlf + "Accept-Ranges: bytes"+crlf;
    }
    // Connection: Close matches run closing the socket after every response.
    header += "Pragma: no-cache" + crlf + "Cache-Control: no-cache"+ crlf + "Connection: Close"+crlf;
    // The extra CRLF ends the header block.
    return (header + crlf).getBytes();
  }
  
  //返回播放列表
  private String resolvePlaylist( String host){
	  	String getKey = params.getString("");
	  	// A missing key becomes an empty string before it reaches the playlist builder.
	  	if(getKey == null){
		  	getKey = "";
		}
	  	
	  	//选择码率
  		String quipIndex = null;
		// A decoding failure is ignored and handled by the null fallback below.
		try {
			quipIndex = UrlUtils.decode(params.getString(""));
		} catch (Exception e) {
		}
  		if(quipIndex == null){
  			quipIndex = "112";
  		}
  		// host is the Host header from run, already lowercased, so generated URLs point back at
  		// this proxy as the client addressed it.
  		return StreamUrlCodec.buildPlaylist(host, getKey, quipIndex, params, "");
  	}
  
  /**
   * Closes input, output and then the socket; any failure still clears the field, and the result
   * is always true.
   */
  private boolean closeSocket(){
	  try {
		if(socket != null)
		{
			socket.getInputStream().close();
			socket.getOutputStream().close();
			socket.close();
			socket = null;
		}
	} catch (Throwable e) {
		socket = null;
	}
	  return true;
  }
  
  private static boolean saveToCache(String cacheFileName, String cacheString){
	  // Empty names or contents are refused before touching the disk.
	  if(TextUtils.isEmpty(cacheFileName) || TextUtils.isEmpty(cacheString)){
		  return false;
	  }
	  String cacheFile = String.format("", Utility.getContext().getCacheDir().getAbsolutePath(),"");
	  File openPath = new File(cacheFile);
	  if(!openPath.exists()){
		  openPath.mkdirs();
	  }
	  File cacheFileObj = new File(openPath,cacheFileName);
	  FileWriter writer = null;
	  try {
		// false as the second argument overwrites any earlier cache entry for the same name.
		writer = new FileWriter(cacheFileObj, false);
		writer.append(cacheString);
		writer.flush();
		// The modification time is stamped from server time (seconds times 1000), the same clock
		// readCache measures age against.
		cacheFileObj.setLastModified(HttpHelper.getServerTime()*1000L);
	  }catch(Exception ee){
		  // A write failure returns false; the finally block still closes the writer and ignores
		  // close errors.
		  return false;
	  }finally {
		if(writer != null){
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	  }
	  return true;
  }
  
  private String resolveStreamUrl(String linkUrl){
	  	String playurl = "<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>";
		// stream_id, splatid and the link are required; without any of them the 404 page returned
		// above is what run compares against to keep status 404.
		String cctv_stream_id = params.getString("stream_id");
		String splat_id = params.getString("splatid");
	  	String foldID = params.getString("timeshift");
	  	if(TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(cctv_stream_id) || TextUtils.isEmpty(splat_id)){
	  		return playurl;
	  	}
	  	//读取缓存
		String cacheString = readCache(cctv_stream_id);
		if(!TextUtils.isEmpty(cacheString)){
			// A cached response gets the requested timeshift value substituted before being
			// returned.
			return applyTimeshift(cacheString, foldID);
		}
		//拼合
	  	linkUrl = String.format(
	  			"", "1011".equals(splat_id) ? "" : "", linkUrl);
	  	
	  	Map<String, String> headers = new HashMap<String, String>(3);
	  	headers.put("User-Agent", "SuperNode Downloader/1.0.9");
	  	headers.put("Accept-Encoding", "gzip,deflate");
	  	headers.put("Connection", "close");
	  	
	  	int try_count = 0;
	  	// At most two fetches with no delay between them; if both fail, the 404 page is returned.
	  	while(try_count < 2) {
	  		//查询解锁地址
			String responseString = HttpHelper.getContent2(linkUrl, headers, false);
			// A response counts only if it mentions "location" and the requested stream id; it is
			// cached under that id.
			if(!TextUtils.isEmpty(responseString) && responseString.contains("location") && responseString.contains(cctv_stream_id)){
				saveToCache(cctv_stream_id, responseString);
				// A fresh response is returned with only the mslice rewrite, since null skips the
				// timeshift swap.
				playurl = applyTimeshift(responseString, null);
				break;
			}
			try_count++;
		}
	  	return playurl;
  }
  
  private static String applyTimeshift(String json, String timeShift){
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			// String.replace swaps every occurrence of "&timeshift=" plus the matched value.
			if (!TextUtils.isEmpty(timeShift)) {
				String timeShiftOriginal = UrlUtils.matchGroup(json, "&timeshift=(.*?)&");
				json = json.replace("&timeshift="+timeShiftOriginal, "&timeshift="+timeShift);
			}
			if(json.contains("&mslice=")){
				// Forces the mslice value to 8; if the match yields "3", "&mslice=3" becomes
				// "&mslice=8".
				String originalMSlice = UrlUtils.matchGroup(json, "&mslice=(.*?)&");
				json = json.replace("&mslice="+originalMSlice, "&mslice=8");
			}
			return json;
		}
	}

  private static String readCache(String fileName){
	  if(TextUtils.isEmpty(fileName)){
		  return null;
	  }
	  String readString = null;
	  // Entries are fresh for 3*60*60*1000 = 10,800,000 ms, three hours before the current server
	  // time.
	  long minLastModifyTime = HttpHelper.getServerTime()*1000L - 3*60*60*1000;
	  String cacheFile = String.format("", Utility.getContext().getCacheDir().getAbsolutePath(),"" ,fileName);
	  File cacheFileObj = new File(cacheFile);
	  if(cacheFileObj.isFile() && cacheFileObj.lastModified() > minLastModifyTime){
		  FileInputStream input;
		  try {
			input = new FileInputStream(cacheFileObj);
			// The buffer is sized from available() and filled by one read; any error leaves the
			// result null.
			byte tmpBytes[] = new byte[input.available()];
			input.read(tmpBytes);
			input.close();
			readString = new String(tmpBytes, "UTF-8");
		  } catch (Throwable e) {
		  }
	  }
	  return readString;
  }
  
  private static String buildLinkUrl(String IP, String url){
	  String param = "";
  	// Splits the link on '&', keeps the pieces passing the filter and joins them again with '&'.
  	String cacheParams[] = url.split("&");
  	for(int i = 0; i < cacheParams.length; i++){
  		if(cacheParams[i] != null && !cacheParams[i].contains("") && !cacheParams[i].contains("") && !cacheParams[i].contains("") && !cacheParams[i].contains("")){
  			if(i == 0){
  				param = cacheParams[i];
  			} else {
  				param += "&" + cacheParams[i];
  			}
  		}
  	}
  	String foratURL = String.format("", IP, param);
  	// The formatted URL is resolved through the UPnP activity's shared instance.
  	return UpnpSearchActivity.Instance().getURLFromLinkShell(foratURL);
  }

  /**
   * Parses one request, picks a handler by path, writes a response and always closes the socket in
   * finally.
   */
  @Override
  public final void run() {
    // When true the generic response at the end is sent; the proxy-path branch clears it because
    // it writes its own output.
    boolean flag  = true;
    int code = 404;
    String mime = "text/html;charset=utf-8";
    String playlist = "";
    
    // Holds the request line, Range, Host and the response body under "toStr", preset to the 404
    // page.
    Bundle map = new Bundle();
    //处理HTTP头部Error
    map.putString("toStr", "<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>");
    HttpURLConnection con = null;
    
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      String line = br.readLine();
      // Headers are read until the blank line or end of stream; names match case-insensitively and
      // values are lowercased, so "Host: A:9000" is stored as "a:9000".
      while(!TextUtils.isEmpty(line)){
    	  // Only GET requests over HTTP/1.0 or HTTP/1.1 are recorded as the request line.
    	  if(line.startsWith("GET ") && (line.endsWith(" HTTP/1.1") || line.endsWith(" HTTP/1.0"))){
    		  map.putString("Mode", line);
    	  }else if(line.toLowerCase().startsWith("range:")){
    		  map.putString("Range", line.toLowerCase().substring(6).trim());
    	  }else if(line.toLowerCase().startsWith("host:")){
    		  map.putString("Host", line.toLowerCase().substring(5).trim());
    	  }
    	  line = br.readLine();
      }
        
      if(!TextUtils.isEmpty(map.getString("Mode")) || !TextUtils.isEmpty(map.getString("Host"))){
   		  //处理参数st
    	  params.clear();
    	  // The first token is the method and the second the URI.
    	  StringTokenizer st = new StringTokenizer(map.getString("Mode"));
          if (st.nextToken().startsWith("GET")) {
          	//请求路径
          	String uri = st.nextToken();
          	//分析URI
          	if(uri.contains("?")){
          		// Splits on the first '?' only, so the query may itself contain '?'.
          		String tmpLines[] = uri.split("\\?", 2);
          		String path = tmpLines[0].trim();
          		if(tmpLines.length > 1){
          			parseQuery(tmpLines[1].trim());
          		}
          		// A /play path sets nothing here, so the preset 404 page is sent.
          		if(!"/play".equals(path)){
	          		if("/proxy.m3u8".equals(path)){
	          			// Success is detected by the builder returning something other than the
	          			// 404 page.
	          			playlist = resolvePlaylist(map.getString("Host"));
	          			if(!"<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>".equals(playlist)){
	          				code = 200;
	          			}
	          			map.putString("toStr", playlist);
	          			mime = "application/vnd.apple.mpegurl";
	          		}else if("".equals(path) && tmpLines.length > 1){
	          			playlist = resolveStreamUrl(tmpLines[1]);
	          			if(!"<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>".equals(playlist)){
	          				code = 200;
	          			}
	          			map.putString("toStr", playlist);
	          		}
          		}
          	}else{
          		// Query-less paths name a registered source by their first segment; "/abc/12.ts"
          		// gives key "abc" and remainder "12.ts".
          		if(UrlUtils.isProxyPath(uri)){
          			//此类请求直接写出响应
          			flag = false;
          			if(uri.startsWith("/")){
          				uri = uri.substring(1, uri.length());
          			}
          			if(uri.contains("/")){
          				String splitStrings[] = uri.split("/", 2);
          				// For an unknown key nothing is written, and since flag is false the
          				// client receives no response before the socket closes.
          				StreamSource source = LocalProxyServer.getSource(splitStrings[0]);
          				if(source != null){
	          				if(uri.contains("")){
	          					String playString = source.getUrl();
	          					String key = splitStrings[0];
	          					playString = StreamUrlCodec.buildPlaylist(playString, "molivod", "0", params, key);
	        	          		if(!"<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>".equals(playString)){
	        	          			code = 200;
	        	          		}
	        	          		if(!TextUtils.isEmpty(playString)){
	        	          			sendBytes(buildHeaderRange(code, playString.length(), "application/vnd.apple.mpegurl", null));
	    		            		sendBytes(playString.getBytes());
	        	          		}
	          				}else if(uri.contains("")){
	          					//远程m3u8
	          					con = openProxyConnection(source.getUrl(), source.getHeaders());
	          					// Only a 200 is relayed; other upstream codes send nothing.
	          					con.connect();
	          					int returncode = con.getResponseCode();
	          					if(returncode == 200){
		              				pipeResponse(con);
		              			}
	          				}else if(uri.contains("")){
	          					//ts列表连接
	          					int index = (int)((source.skippedSegments) + (Integer.parseInt(splitStrings[1].replace("", "").trim())) - source.sequenceBase);
	          					// A number past the end of the list gets an empty 200 reply.
	          					if(index < source.getSegmentCount()){
		          					con = openProxyConnection(source.getSegmentUrl(index), source.getHeaders());
		                			con.connect();
		                			int returncode = con.getResponseCode();
		                			if(returncode == 200){
		                				pipeResponse(con);
		                			}else{
		                				// On a status of 400 or more, later segments are tried in
		                				// order, and skippedSegments grows with each try so later
		                				// requests shift by the same amount; the first 200 is
		                				// relayed.
		                				if(returncode >= 400){
		                					//加载错误
		                					int j = index + 1;
		                					for(; j < source.getSegmentCount(); j++){
		                						source.skippedSegments++;
		                						con = openProxyConnection(source.getSegmentUrl(j), source.getHeaders());
		    		                			con.connect();
		    		                			if(con.getResponseCode() == 200){
		    		                				pipeResponse(con);
		    		                				break;
		    		                			}
		                					}
		                					// j reaches the segment count only when every later
		                					// segment failed, so the client then gets an empty
		                					// 200.
		                					if(j == source.getSegmentCount()){
		                						sendBytes(buildHeaderRange(200, 0, null, null));
		                					}
		                				}
		                			}
	          					}else{
	          						sendBytes(buildHeaderRange(200, 0, null, null));
	          					}
	          				}
          				}
          			}
          		}else{
          			code = 404;
          		}
          	}
          }else{
            code = 404;
          }
      }else{
    	  //空请求
    	  code = 404;
      }
      
      if(flag){
    	  // Content-Length is the UTF-8 byte count of the body in toStr.
    	  sendBytes(buildHeaderRange(code, map.getString("toStr").getBytes("UTF-8").length, mime, null));
          sendBytes(map.getString("toStr").getBytes());
      }
    } catch (Throwable t) {
      // Any failure is only logged; the finally block still releases the resources.
      t.printStackTrace();
    } finally{
    	// Disconnects the last upstream connection, if any, and then closes the client socket.
    	if(null != con) con.disconnect();
    	closeSocket();
    }
  }
}
