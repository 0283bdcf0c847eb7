package com.youku.player.statis.advert;

/**
 * The app's advert cookie: read for advert requests and updated from their answers.
 */
public interface CookieCallback {
    String getAdCookie();

    void updateAdCookie(String cookie);
}
