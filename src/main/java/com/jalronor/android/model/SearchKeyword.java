/*
 * Search keyword paired with the source it came from: the video play page or related videos. It
 * compares by suffix and prints as a small JSON-style string.
 */
package com.jalronor.android.model;

/**
 * 该类是搜索关键词资源类
 */
public class SearchKeyword {
	
	/**
	 * 关键词从视频播放界面获得
	 */
	public static final int FROMWEBVIDEO = 1;
	/**
	 * 关键词从相关视频中获得
	 */
	public static final int FROMRELATEDVIDEO = 2;

	/* 关键词 */
	private String keyword;
	/* 关键词来源 */
	private int type;
	
	public SearchKeyword(String keyword, int type) {
		this.keyword = keyword;
		this.type = type;
	}
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The type is ignored, and the test is one-way: this "bc" equals other "abc", but not the
	 * reverse. If either keyword is null, the comparison falls back to identity.
	 */
	@Override
	public boolean equals(Object key) {
		if (key != null && key instanceof SearchKeyword) {
			SearchKeyword sk = (SearchKeyword) key;
			if (sk.keyword != null && this.keyword != null) {
				return sk.keyword.endsWith(this.keyword);
			}
			return super.equals(key);
		}
		return false;
	}

	/**
	 * The type number is written as a quoted string, for example {"keyword":"x", "type":"1"}.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"keyword\":\"").append(keyword).append("\", ")
				.append("\"type\":\"").append(type).append("\"}");
		return builder.toString();
	}
}
