/*
 * Serializable record of one app's open count and the user's answer to the add-shortcut prompt.
 * The answer is stored as one of the CHOICE_ constants.
 */
package com.evbevan.lightapp.model.entity;

import java.io.Serializable;

/**
 * 用于存储用户打开应用次数，用户选择是否添加到桌面历史记录的javaBean
 * */

public class OpenHistoryBean implements Serializable{
    /**
     * A fixed version ID. Changing it, or changing the field set, can stop earlier serialized
     * instances from being read back.
     */
    private static final long serialVersionUID = 748539519066864664L;
    
    public static final int CHOICE_CANCEL = 0;
    public static final int CHOICE_CONFIRM = 1;
    public static final int CHOICE_REFUSE = 2;
    /**
     * Starting value of shortcutChoice, outside the 0 to 2 range used by the three recorded
     * choices.
     */
    public static final int CHOICE_NA= -1;
    
    String appId;
    int openTimes = 0;         //应用打开次数
    int shortcutChoice = CHOICE_NA;   //是否添加桌面快捷图标选择（0--取消，1--确定，2--拒绝）
    
    public String getAppId() {
        return appId;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public int getOpenTimes() {
        return openTimes;
    }
    public void setOpenTimes(int openTimes) {
        this.openTimes = openTimes;
    }
    public int getShortcutChoice() {
        return shortcutChoice;
    }
    /**
     * Accepts any int; nothing restricts it to the CHOICE_ constants.
     */
    public void setShortcutChoice(int shortcutChoice) {
        this.shortcutChoice = shortcutChoice;
    }
    
    

}
