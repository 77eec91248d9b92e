package com.peltavex.swifi.model;

/**
 * getTopicList的请求体: the topic's id.
 */
public class TopicRequestBody extends RequestBody {
	public String id;
}
