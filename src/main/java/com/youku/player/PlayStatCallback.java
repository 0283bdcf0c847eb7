package com.youku.player;

import java.util.Map;

/**
 * Copies of the view statistics the player sends: begin, end and extra events (advert start and
 * end, errors), each with its name and parameters.
 */
public interface PlayStatCallback {
    void onVVBegin(String event, Map<String, String> params);

    void onVVEnd(String event, Map<String, String> params);

    void onVVExtra(String event, Map<String, String> params);
}
