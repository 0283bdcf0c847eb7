package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one GET of HttpHelper.getAsync off the caller's thread and hands the status, the response
 * headers and the body to the callback, or the failure to onError.
 */
final class AsyncGetTask implements Runnable {
	final HttpGet request;
	final HttpRequest.OnRequestComplete callback;

	AsyncGetTask(HttpGet request, HttpRequest.OnRequestComplete callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			for (Header header : response.getAllHeaders()) {
				List<String> values = headers.get(header.getName());
				if (values == null) {
					values = new ArrayList<String>();
					headers.put(header.getName(), values);
				}
				values.add(header.getValue());
			}
			HttpEntity entity = response.getEntity();
			byte[] body = entity == null ? null : HttpHelper.readStream(entity.getContent(), entity.getContentEncoding() != null ? entity.getContentEncoding().getValue() : null);
			if (callback != null) {
				callback.onComplete(response.getStatusLine().getStatusCode(), headers, body);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(e);
			}
		}
	}
}
