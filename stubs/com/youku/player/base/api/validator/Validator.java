package com.youku.player.base.api.validator;

import com.youku.player.base.api.exception.SecurityException;

/**
 * Decides whether a parsed answer is a valid one (so it may be cached).
 */
public interface Validator<T> {
	boolean isValid(T obj) throws SecurityException;
}
