/*
 * Plain holder for one topic: its summary, detail, publish time and image URL as strings, plus the
 * list of shortcut entries that belong to it, each with a getter and a setter.
 */
package com.evbevan.lightapp.plug.packInjar.model;

import com.evbevan.lightapp.manager.ShortcutManager;

import java.util.List;

public class TopicApp
{
    private String TopicSummary;
    private String TopicDetail;
    /**
     * The publish time is kept as text; nothing here parses it or checks its format.
     */
    private String TopicPublicTime;
    private String TopicImgUrl;
    /**
     * The setter stores the given list itself, so later changes to that list show through
     * getAppData.
     */
    private List<ShortcutManager.ShortcutBean> AppData;

    public String getTopicSummary()
    {
        return TopicSummary;
    }

    public void setTopicSummary(String topicSummary)
    {
        TopicSummary = topicSummary;
    }

    public String getTopicDetail()
    {
        return TopicDetail;
    }

    public void setTopicDetail(String topicDetail)
    {
        TopicDetail = topicDetail;
    }

    public String getTopicPublicTime() {
        return TopicPublicTime;
    }

    public void setTopicPublicTime(String topicPublicTime) {
        TopicPublicTime = topicPublicTime;
    }

    public String getTopicImgUrl() {
        return TopicImgUrl;
    }

    public void setTopicImgUrl(String topicImgUrl) {
        TopicImgUrl = topicImgUrl;
    }

    public List<ShortcutManager.ShortcutBean> getAppData()
    {
        return AppData;
    }

    public void setAppData(List<ShortcutManager.ShortcutBean> appData) {
        AppData = appData;
    }
}
