package com.ixraren.ottplayer.account;

import java.util.HashMap;

/**
 * Gets the play parameters AccountChecker completed with the user type and platform values.
 */
public interface AccountCallback {
    void onResult(HashMap<String, String> params);
}
