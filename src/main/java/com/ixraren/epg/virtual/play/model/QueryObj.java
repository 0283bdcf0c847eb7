/*
 * Plain serializable holder for an API request description: a URL, a method, POST data and a parse
 * setting, filled through the constructor or the setters. Unlike the other model classes here, it
 * has no build method for reading JSON.
 */
package com.ixraren.epg.virtual.play.model;

import java.io.Serializable;

public class QueryObj implements Serializable{

	private static final long serialVersionUID = 1L;
	//Api链接
	private String apiurl;
	//请求方式
	private String method;
	//POST数据
	private String postdata;
	//URL数据解析方式
	private String parseurl;

	public QueryObj() {
		super();
	}

	/**
	 * Assigns all four fields as given; the no-argument constructor leaves them null.
	 */
	public QueryObj(String apiurl, String method, String postdata, String parseurl) {
		super();
		this.apiurl = apiurl;
		this.method = method;
		this.postdata = postdata;
		this.parseurl = parseurl;
	}

	public String getApiurl() {
		return apiurl;
	}

	public void setApiurl(String apiurl) {
		this.apiurl = apiurl;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPostdata() {
		return postdata;
	}

	public void setPostdata(String postdata) {
		this.postdata = postdata;
	}

	public String getParseurl() {
		return parseurl;
	}

	public void setParseurl(String parseurl) {
		this.parseurl = parseurl;
	}

    /**
     * Prints every field, including postdata, on one line.
     */
    @Override
    public String toString() {
        return "QueryObj [apiurl=" + apiurl + ", method=" + method + ", postdata=" + postdata
                + ", parseurl=" + parseurl + "]";
    }

}
