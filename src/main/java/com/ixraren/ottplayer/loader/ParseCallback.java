package com.ixraren.ottplayer.loader;

import java.util.HashMap;

/**
 * Gets the play parameters once ParamLoader has completed them.
 */
public interface ParseCallback {
    void onParsed(HashMap<String, String> handledParams);
}
