/*
 * Bean for an album entry holding type, title, image URL, click URL, app ID and a date string.
 * Extending ShortcutManager.ShortcutBean lets it be passed wherever that type is expected.
 */
package com.evbevan.lightapp.model.entity;

import com.evbevan.lightapp.manager.ShortcutManager;

public class Album extends ShortcutManager.ShortcutBean{

	int Type;
	String Title;
	String ImgUrl;
	String ClickUrl;
	int AppID;
	int TopicID;
	/**
	 * Stored as plain text; this class never parses or checks the date.
	 */
	String mDate;

	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public String getClickUrl() {
		return ClickUrl;
	}
	public void setClickUrl(String clickUrl) {
		ClickUrl = clickUrl;
	}
	public int getAppID() {
		return AppID;
	}
	public void setAppID(int appID) {
		AppID = appID;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

}
