/*
 * Pairs an installed application's display name with its icon drawable for InstalledAppAdapter
 * rows.
 */
package com.evbevan.lightapp.model.entity;

import android.graphics.drawable.Drawable;

/**
 * 本机已安装的应用
 */
public class InstalledApp {

	String Name;
	Drawable Icon;

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public Drawable getIcon() {
		return Icon;
	}
	public void setIcon(Drawable icon) {
		Icon = icon;
	}

}
