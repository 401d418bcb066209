/*
 * Holds one category: its id, title, click url, logo url and summary, with plain getters and
 * setters.
 */
package com.evbevan.lightapp.model.entity;

import java.io.Serializable;

/**
 * 分类
 */
public class ClassifyData implements Serializable{

	/**
	 * The class is Serializable with a fixed version id because DiscoveryAdapter passes the whole
	 * object to ClassifyItemActivity as an intent extra.
	 */
	private static final long serialVersionUID = 3921704863315062115L;

	String ClassifyID;
	String Title;
	String ClickUrl;
	String LogoUrl;
	String Summary;

	public String getClassifyID() {
		return ClassifyID;
	}
	public void setClassifyID(String classifyID) {
		ClassifyID = classifyID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getClickUrl() {
		return ClickUrl;
	}
	public void setClickUrl(String clickUrl) {
		ClickUrl = clickUrl;
	}
	public String getLogoUrl() {
		return LogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}

}
