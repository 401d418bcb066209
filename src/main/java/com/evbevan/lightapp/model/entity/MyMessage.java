/*
 * Holds one message for the user as strings: id, logo url, type, title, summary, content and time,
 * serializable with a fixed version id.
 */
package com.evbevan.lightapp.model.entity;

import java.io.Serializable;

/**
 * 我的消息
 */
public class MyMessage implements Serializable{

	private static final long serialVersionUID = -2107983547420416563L;

	String MsgID;
	String LogoUrl;
	String Type; // "1" 通知, 其它为更新
	String Title;
	String Summary;
	String Content;
	/**
	 * Time is a plain string; nothing here parses or formats it.
	 */
	String Time;

	public String getMsgID() {
		return MsgID;
	}
	public void setMsgID(String msgID) {
		MsgID = msgID;
	}
	public String getLogoUrl() {
		return LogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}

}
