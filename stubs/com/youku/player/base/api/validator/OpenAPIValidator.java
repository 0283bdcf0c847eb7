package com.youku.player.base.api.validator;

import com.youku.player.entity.RequestResult;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.api.validator), outside
 * code that no registry serves, written from its callers.
 * Validity of an open-API answer: a result wrapper is valid only when its status says success;
 * any other parsed answer when present.
 */
public class OpenAPIValidator<T> implements Validator<T> {
	@Override
	public boolean isValid(T obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof RequestResult) {
			RequestResult<?> result = (RequestResult<?>) obj;
			return result.status != null && result.isSuccess();
		}
		return true;
	}
}
