package com.ixraren.epg;

/**
 * Result callback of an HTTP factory request: the parsed content on success, or a failure.
 */
public interface HttpEventHandler<T> {

	void httpSucessHandler(T result);

	void httpFailHandler();
}
