/*
 * Plain holder for two lists of shortcut entries, one for banners and one for advertising;
 * Page1Fragment casts parsed topic data to it and passes only the banner list to its recommend
 * view.
 */
package com.evbevan.lightapp.plug.packInjar.model;

import com.evbevan.lightapp.manager.ShortcutManager;

import java.util.List;

public class RecommendTopics{
    private List<ShortcutManager.ShortcutBean> bannerData;

    private List<ShortcutManager.ShortcutBean> advertiseData;


    public List<ShortcutManager.ShortcutBean> getBannerData()
    {
        return bannerData;
    }

    public void setBannerData(List<ShortcutManager.ShortcutBean> bannerData)
    {
        this.bannerData = bannerData;
    }

    public List<ShortcutManager.ShortcutBean> getAdvertiseData()
    {
        return advertiseData;
    }

    public void setAdvertiseData(List<ShortcutManager.ShortcutBean> advertiseData) {
        this.advertiseData = advertiseData;
    }
}
