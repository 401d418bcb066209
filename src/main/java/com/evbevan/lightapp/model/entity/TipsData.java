/*
 * Search suggestion that is also a ShortcutBean, adding the highlighted title text and an AppID
 * getter and setter pair.
 */
package com.evbevan.lightapp.model.entity;

import com.evbevan.lightapp.manager.ShortcutManager;

/**
 * 搜索提示. Title, ClickUrl, Summary, LogoUrl and Type are the inherited shortcut fields, and
 * AppID is the inherited appId, so a tip opened as a ShortcutBean keeps its id.
 */
public class TipsData extends ShortcutManager.ShortcutBean{

	private static final long serialVersionUID = -4452785386196313526L;

	String Text; // 标题高亮后的文字

	/**
	 * Both accessors delegate to the inherited appId, so there is a single stored id however it is
	 * set.
	 */
	public String getAppID() {
		return getAppId();
	}
	public void setAppID(String appID) {
		setAppId(appID);
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}

}
