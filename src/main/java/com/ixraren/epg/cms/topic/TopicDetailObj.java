/*
 * Serializable response wrapper holding a single TopicListObj in its data field.
 */
package com.ixraren.epg.cms.topic;

import java.io.Serializable;

public class TopicDetailObj implements Serializable{
	private static final long serialVersionUID = 1L;
	public TopicListObj data;
}
