package com.ixraren.epg;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * HTTP factory whose response is JSON: the UTF-8 body is handed to analysisData as a JsonReader.
 */
public abstract class HttpJsonFactoryBase<T> extends HttpFactoryBase<T> {

	public HttpJsonFactoryBase() {
		super();
	}

	public HttpJsonFactoryBase(String cacheDir) {
		super(cacheDir);
	}

	protected abstract T analysisData(JsonReader reader) throws IOException;

	@Override
	protected T analysisContent(InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		try {
			return analysisData(reader);
		} catch (IllegalStateException e) {
			throw new IOException("bad json: " + e.getMessage(), e);
		}
	}
}
