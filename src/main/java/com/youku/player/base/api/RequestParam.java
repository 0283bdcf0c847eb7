/*
 * Describes one HTTP request and carries results back: URL, response parser and validator, flags,
 * cookies, and query or multipart parameters. Text pairs go into urlParams and streams into
 * fileParams through the put overloads. getEntity builds a multipart body when any stream was
 * added and a form body otherwise. getUrlWithParamString appends the encoded pairs to baseURL.
 * After a request, entryContent holds the response text, and canSaveCache decides whether the
 * parsed object may be cached.
 */
package com.youku.player.base.api;

import com.youku.player.base.api.validator.DefaultValidator;
import com.youku.player.base.api.validator.Validator;
import com.youku.player.base.parser.Parser;
import com.youku.player.base.utils.Cookie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParam<T> {

	public enum HttpMethod {
		GET, POST
	}

	public boolean needSaveCache = true;

	public HttpMethod method = HttpMethod.GET;

	public String baseURL = "";

	public boolean isSetCookie = false;
	public boolean isUpdateCookie = false;
	public boolean isCoverCookie = false;
	/**
	 * When true, AbstractHttpApi sends the encrypttype header and unwraps the response before
	 * parsing.
	 */
	public boolean isCryptType = false; //数据加密

	public Parser<T> parser;
	public Validator<T> validator;

	protected ConcurrentHashMap<String, String> urlParams;
	protected ConcurrentHashMap<String, FileWrapper> fileParams;
	/**
	 * Sent as the Cookie header when non-empty.
	 */
	public String requestCookie;
	public String responseCookie;
	public String entryContent;

	public ArrayList<Cookie> cookies;

	public RequestParam(Parser<T> parser) {
		this(parser, new DefaultValidator(), true);
	}

	/**
	 * parser is always required; validator may be null only when needSaveCache is false.
	 */
	public RequestParam(Parser<T> parser, Validator<T> validator, boolean needSaveCache) {
		if (parser == null) {
			throw new IllegalArgumentException("parser should not be null");
		}
		if (needSaveCache && validator == null) {
			throw new IllegalArgumentException("validator should not be null");
		}

		this.parser = parser;
		this.validator = validator;
		this.needSaveCache = needSaveCache;

		urlParams = new ConcurrentHashMap<String, String>();
		fileParams = new ConcurrentHashMap<String, FileWrapper>();
	}

	/**
	 * True only when the validator accepts obj and caching is enabled.
	 */
	public boolean canSaveCache(T obj) throws com.youku.player.base.api.exception.SecurityException {
		return validator.isValid(obj) && needSaveCache;
	}

	public RequestParam<T> setURL(String url) {
		this.baseURL = url;
		return this;
	}

	public RequestParam<T> setHttpMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	/**
	 * Pairs with a null key or value are dropped silently; a repeated key replaces the earlier
	 * value.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Opens the file at once, so a missing file throws here; the open stream is stored and named
	 * after the file.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		put(key, new FileInputStream(file), file.getName());
	}

	public void put(String key, InputStream stream) {
		put(key, stream, null);
	}

	public void put(String key, InputStream stream, String fileName) {
		put(key, stream, fileName, null);
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		// Null keys or streams are ignored, so every stored FileWrapper has a non-null stream.
		if (key != null && stream != null) {
			fileParams.put(key, new FileWrapper(stream, fileName, contentType));
		}
	}

	HttpEntity getEntity() {
		HttpEntity entity = null;
		// Once any stream is present the body is multipart and carries only the file parts;
		// urlParams are not added in this branch.
		if (!fileParams.isEmpty()) {
			SimpleMultipartEntity multipartEntity = new SimpleMultipartEntity();
			entity = multipartEntity;

			// Add file params
			int currentIndex = 0;
			// With three files lastIndex is 2, so the third entry visited gets isLast true;
			// ConcurrentHashMap iteration order need not match insertion order.
			int lastIndex = fileParams.entrySet().size() - 1;

			for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
				FileWrapper file = entry.getValue();
				if (file.inputStream != null) {
					boolean isLast = currentIndex == lastIndex;
					if (file.contentType != null) {
						multipartEntity.addPart(entry.getKey(), file.getFileName(), file.inputStream, file.contentType,
								isLast);
					}
					else {
						multipartEntity.addPart(entry.getKey(), file.getFileName(), file.inputStream, isLast);
					}
				}
				currentIndex++;
			}
		}
		else {
			try {
				entity = new UrlEncodedFormEntity(getParamsList(), "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	private List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}

	String getParamString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	public String getUrlWithParamString() {
		// The question mark is always added: baseURL /path with a=1 gives /path?a=1, and with no
		// params gives /path?.
		return baseURL + "?" + getParamString();
	}

	private static class FileWrapper {
		public InputStream inputStream;
		public String fileName;
		public String contentType;

		public FileWrapper(InputStream inputStream, String fileName, String contentType) {
			this.inputStream = inputStream;
			this.fileName = fileName;
			this.contentType = contentType;
		}

		public String getFileName() {
			// Multipart parts need a file name, so nofilename stands in when none was given.
			return fileName != null ? fileName : "nofilename";
		}
	}

	public ArrayList<Cookie> getCookies() {
		return cookies;
	}

	public void setCookies(ArrayList<Cookie> cookies) {
		this.cookies = cookies;
	}
}
