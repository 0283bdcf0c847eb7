/*
 * Builds the request URL for the full topic list, with a fixed less=videos,bgimg parameter, and
 * returns TopicObjList as the type of the response.
 */
package com.ixraren.epg.cms.topic;

import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class TopicVolley extends HttpVolleyBase<TopicObjList> {
	
	private static final String TAG = "TopicVolley";
	@Override
	public String createUri(Object... args) {
		 // Any arguments passed in are ignored; only the host and the shared version, channel and
		 // user level change the URL.
		 String requestUrl = String.format(
                 "%satvcibn/special?" + "version=%s&" + "channel_id=%s&less=videos,bgimg&" + "user_level=%s",
                 UriUtils.getCmsHost(), UriUtils.Version, UriUtils.Channel, UriUtils.UserLevel);
		 LogUtils.d(TAG, requestUrl);
         return requestUrl;
	}


	@Override
	public Type createTypeToken() {
		return TopicObjList.class;
	}
}
