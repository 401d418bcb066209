/*
 * Holds one parsed server reply: a status code, info text, a payload of any type and whether a
 * next page exists.
 */
package com.evbevan.lightapp.model.entity;

/**
 * 接口返回结果: Status 为 2001 时成功, Data 由各解析方法决定类型
 */
public class BackValue {

	/**
	 * Starts at -1, so a reply whose status was never set matches neither 2001 nor 2014.
	 */
	int Status = -1;
	String Info;
	Object Data;
	boolean NextPage;

	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
	}
	public Object getData() {
		return Data;
	}
	public void setData(Object data) {
		Data = data;
	}
	public boolean isNextPage() {
		return NextPage;
	}
	public void setNextPage(boolean nextPage) {
		NextPage = nextPage;
	}

}
