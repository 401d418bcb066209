/*
 * Bean for a recommended app: numeric app ID, logo URL, title, summary and click URL, each with a
 * plain getter and setter. Subclassing ShortcutManager.ShortcutBean lets it be passed where that
 * type is expected.
 */
package com.evbevan.lightapp.model.entity;

import com.evbevan.lightapp.manager.ShortcutManager;

/**
 * 首页推荐应用
 */
public class RecommendApp  extends ShortcutManager.ShortcutBean{

	/**
	 * This ID is an int, while OpenHistoryBean stores its appId as a String, so comparing the two
	 * needs a conversion.
	 */
	int AppID;
	String LogoUrl;
	String Title;
	String Summary;
	String ClickUrl;

	public int getAppID() {
		return AppID;
	}

	public void setAppID(int appID) {
		AppID = appID;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getClickUrl() {
		return ClickUrl;
	}

	public void setClickUrl(String clickUrl) {
		ClickUrl = clickUrl;
	}

	

}
