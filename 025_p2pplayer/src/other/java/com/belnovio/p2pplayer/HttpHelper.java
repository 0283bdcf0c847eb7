/*
 * Performs blocking HTTP GET requests that carry caller-given headers, either reading the whole
 * response body or reading only the Location header of a redirect. Each call builds its own
 * client, and any failure is printed and reported as a null return rather than thrown.
 */
package com.belnovio.p2pplayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpHelper
{
	/**
	 * Every key and value in headers must be a String because each entry is cast before it is
	 * added; a non-String entry throws inside the try, so the method returns null.
	 */
	public static String httpGet(String url, HashMap headers)
	{
		String result = null;
		if (url == null) return result;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		try
		{
			httpGet = new HttpGet(url);
			if (headers != null && headers.size() > 0) {
				Iterator iter = headers.entrySet().iterator(); 
				while (iter.hasNext()) { 
					Map.Entry entry = (Map.Entry) iter.next(); 
					httpGet.addHeader((String) entry.getKey(), (String) entry.getValue());
				}
			}
			
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// The whole body is read into one string, so the call blocks until the server finishes
			// sending.
			result = EntityUtils.toString(httpResponse.getEntity());
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static String getRedirectLocation(String url, HashMap headers) {
		String location = null;
		if (url == null) return location;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		try
		{
			httpGet = new HttpGet(url);
			if (headers != null && headers.size() > 0) {
				Iterator iter = headers.entrySet().iterator(); 
				while (iter.hasNext()) { 
					Map.Entry entry = (Map.Entry) iter.next(); 
					httpGet.addHeader((String) entry.getKey(), (String) entry.getValue());
				}
			}
			
			httpClient = new DefaultHttpClient();
			
			// Redirect following is switched off so that a 3xx response comes back as is and its
			// Location header can be read.
			httpClient.getParams().setParameter("http.protocol.handle-redirects", false);			  
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A response with no Location header makes getFirstHeader return null, and the
			// resulting exception is caught below and becomes a null result.
			location = httpResponse.getFirstHeader("Location").getValue();
            if (location == null || !location.startsWith("http://")) {
                location = null;
            }
		}
		catch (Exception e) {
			e.printStackTrace();
			location = null;
		}
		
		return location;
	}

    /**
     * Returns the Location header of the response, without following redirects.
     */
    private static String getRedirectLocationConn(String url, HashMap headers) {
        String location = null;
        if (url == null) return location;
        try {
            URL serverUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            if (headers != null && headers.size() > 0) {
                Iterator iter = headers.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            connection.connect();
            location = connection.getHeaderField("Location");
            connection.disconnect();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return location;
    }
}
