/*
 * A UtHelper whose sendEvent discards every event without doing anything.
 */
package com.youku.aliplayercommon.ut;

import java.util.Map;

public class DefaultUtHelper implements UtHelper {

    @Override
    public void sendEvent(int event, String moduleType, String vid, String sessionId, Map<String, String> map) {

    }
}
