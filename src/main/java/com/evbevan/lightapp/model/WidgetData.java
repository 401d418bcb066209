/*
 * Holds one widget's settings: a type fixed at construction, an image source and label, the
 * ShortcutBean it opens, and whether it may be removed or edited.
 */
package com.evbevan.lightapp.model;

import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;

/**
 * 控件实体
 */
public class WidgetData {

	int type;
	String src;
	String label;
	ShortcutBean data;
	boolean ableRemove;
	boolean ableEdit;

	/**
	 * Only the type is set here; src, label and data start null and both flags false until their
	 * setters are called.
	 */
	public WidgetData(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public ShortcutBean getData() {
		return data;
	}
	public void setData(ShortcutBean data) {
		this.data = data;
	}
	public boolean isAbleRemove() {
		return ableRemove;
	}
	public void setAbleRemove(boolean ableRemove) {
		this.ableRemove = ableRemove;
	}
	public boolean isAbleEdit() {
		return ableEdit;
	}
	public void setAbleEdit(boolean ableEdit) {
		this.ableEdit = ableEdit;
	}

}
