package com.youku.player.base.api.validator;

import com.youku.player.base.api.exception.SecurityException;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.api.validator), outside
 * code that no registry serves, written from its callers.
 * Decides whether a parsed answer is a valid one (so it may be cached).
 */
public interface Validator<T> {
	boolean isValid(T obj) throws SecurityException;
}
