/*
 * Builds the request URL for one topic's detail, with args[0] as the topic id, and returns
 * TopicDetailObj as the type of the response.
 */
package com.ixraren.epg.cms.topic;

import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class TopicDetailVolley extends HttpVolleyBase<TopicDetailObj>{
	private final String TAG = "TopicDetailVolley";
	
	@Override
	public String createUri(Object... args) {

		 // The CMS host is joined straight to the path, so it must end with its own slash; calling
		 // with no arguments throws ArrayIndexOutOfBoundsException.
		 String requestUrl = String.format(
	                    "%satvcibn/special/%s?" + "version=%s&" + "channel_id=%s&" + "user_level=%s",
	                    UriUtils.getCmsHost(), args[0], UriUtils.Version, UriUtils.Channel, UriUtils.UserLevel);
		 LogUtils.d(TAG, requestUrl);
         return requestUrl;
	}

	@Override
	public Type createTypeToken() {
		return TopicDetailObj.class;
	}

}
