package com.youku.player.base.api.validator;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.api.validator), outside
 * code that no registry serves, written from its callers.
 * Any parsed answer is valid.
 */
public class DefaultValidator<T> implements Validator<T> {
	@Override
	public boolean isValid(T obj) {
		return obj != null;
	}
}
