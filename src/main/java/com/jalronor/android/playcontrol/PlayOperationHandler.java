/*
 * Contract for an operation that takes named parameters and returns any result.
 */
package com.jalronor.android.playcontrol;

import java.util.Map;

public interface PlayOperationHandler {
    Object handle(Map<String, Object> params);
}
