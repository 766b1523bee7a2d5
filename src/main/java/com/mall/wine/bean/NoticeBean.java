/*
 * Holds one notice from the notice API. Every field is a string that starts empty, and the class
 * is Serializable.
 */
package com.mall.wine.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NoticeBean implements Serializable {
	private static final long serialVersionUID = -2541915655527537410L;
	@Expose
	public String title = "";
	@Expose
	public String date = "";
	@Expose
	public String notice_id = "";
	@Expose
	public String contentSummary = "";
	@Expose
	public String isRead = "";
}
