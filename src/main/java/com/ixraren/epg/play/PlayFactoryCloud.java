/*
 * Builds the cloud-play authorization address from a stored username, play string and token, with
 * the type always set to the cloud-play constant. getPlayUrl calls createUri directly, and
 * createUri also writes the cloud type into the shared UriUtils.Play_Type as a side effect.
 */
package com.ixraren.epg.play;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayFactoryCloud extends PlayFactory {

    private String playStrCloud;
    private String playUserName;
    private String playTokenCloud;
    private String playTypeCloud = CloudType;

    public PlayFactoryCloud(String userName, String playStr, String type, String token, boolean isVip) {
        super(isVip);
        this.playUserName = userName;
        this.playStrCloud = playStr;
        this.playTokenCloud = token;
    }

    /**
     * Leaves username, play string and token null, which String.format writes as the text null in
     * the address.
     */
    public PlayFactoryCloud(boolean isVip) {
        super(isVip);
    }

    @Override
    protected String createUri(List<String> param) {
        String userType = isVip ? "1" : "0";

        // Sets the shared static play type until a later PlayFactory request sets it again.
        UriUtils.Play_Type = CloudType;
        String uri2 = String.format("%s?username=%s&playstr=%s&type=%s&token=%s",
                CloudIp, playUserName, playStrCloud, playTypeCloud, playTokenCloud);
        // Logs the same address with the token masked.
        Log.e("cloudplay", String.format("%s?username=%s&playstr=%s&type=%s&token=***",
                CloudIp, playUserName, playStrCloud, playTypeCloud));

        return uri2;
    }


    public static final String CloudIp = "http://api.cloudplay.example/usercloud/v1/play/auth";
    public static final String CloudType = "phone.android.cloudplay";

    /**
     * 获取云播用的播放链接
     */
    public String getPlayUrl() {
        // createUri ignores its list argument, so an empty list is enough.
        return createUri(new ArrayList<String>());
    }
}
