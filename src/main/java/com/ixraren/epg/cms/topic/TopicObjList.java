/*
 * Serializable response wrapper holding a list of TopicObj in its data field.
 */
package com.ixraren.epg.cms.topic;

import java.io.Serializable;
import java.util.List;

public class TopicObjList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<TopicObj> data;
}
