package com.youku.player.base.api.validator;

/**
 * Any parsed answer is valid.
 */
public class DefaultValidator<T> implements Validator<T> {
	@Override
	public boolean isValid(T obj) {
		return obj != null;
	}
}
