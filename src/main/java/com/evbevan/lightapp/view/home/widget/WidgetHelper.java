/*
 * Converts between the saved shortcut list and the home-screen widget data. loadWidgetDataList
 * turns each ShortcutBean into a URL widget, with removable and editable flags taken from the
 * shortcut. updateWidgetDataList works the other way: it keeps shortcuts that the widgets hold and
 * the saved list also contains, deletes the others, then saves the kept list.
 */
package com.evbevan.lightapp.view.home.widget;

import android.app.Activity;
import android.content.Context;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.model.WidgetData;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件构造类
 */
public class WidgetHelper {

    public final static int TYPE_WIDGET_NEW = 0;

    public final static int TYPE_WIDGET_URL = 1;

    /**
     * 更新控件数据实体
     *
     * @param widgetDataList
     */
    public static boolean updateWidgetDataList(List<WidgetData> widgetDataList, Activity activity) {
        // Filled in widget order, so the list that gets saved follows the current widget order.
        List<ShortcutBean> mShortcutList = new ArrayList<ShortcutManager.ShortcutBean>();//重新构造Shortcut集合
        List<ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(activity);
        for (WidgetData widgetData : widgetDataList) {
            ShortcutBean data = widgetData.getData();
            for (ShortcutBean shortcut : shortcutList) {
                // Matching relies on ShortcutBean.equals; the widget's own instance is kept, not
                // the one loaded from storage.
                if (data != null && data.equals(shortcut)) {
                    //将已有的放进去
                    mShortcutList.add(data);
                    break;
                }
            }
            //不在已保存列表中的快捷方式删除
            if (!mShortcutList.contains(data)) {
                ShortcutManager.delShortcut(activity, data);
            }
        }
        // The result is whatever saveShortcutList reports for saving the rebuilt list.
        return ShortcutManager.saveShortcutList(mShortcutList, activity);
    }

    public static List<WidgetData> loadWidgetDataList(List<ShortcutBean> shortcutList, Context context) {
        List<WidgetData> mWidgetDataList = new ArrayList<WidgetData>();
        // An empty input gives back an empty list rather than null.
        if (!shortcutList.isEmpty()) {
            for (ShortcutBean mShortcut : shortcutList) {
                WidgetData widgetData = buildWidgetData(context, mShortcut);
                if (widgetData != null) {
                    mWidgetDataList.add(widgetData);
                }
            }
        }
        return mWidgetDataList;
    }

    /**
     * 构建控件实体
     */
    private static WidgetData buildWidgetData(Context context, ShortcutBean shortcut) {
        WidgetData widgetData = new WidgetData(WidgetHelper.TYPE_WIDGET_URL);
        widgetData.setSrc(shortcut.getLogoUrl());
        widgetData.setLabel(shortcut.getTitle());
        widgetData.setData(shortcut);
        boolean isAtTop = (shortcut.getType() == ShortcutBean.TYPE_AT_TOP);
        // A pinned-to-top shortcut is removable unless its delete flag equals CAN_NOT_DEL; every
        // other type is always removable.
        boolean ableRemove = isAtTop ? !ShortcutBean.CAN_NOT_DEL.equals(shortcut.getIsDel()) : true;
        // Classify shortcuts are never editable; all others are.
        boolean ableEdit = !shortcut.isClassify();
        widgetData.setAbleRemove(ableRemove);
        widgetData.setAbleEdit(ableEdit);
        return widgetData;
    }

    private static int getDrawableId(Context context, String imageName) {
        final String pkgName = context.getPackageName();
        int drawableId = context.getResources().getIdentifier(imageName, "drawable", pkgName);
        // getIdentifier returns 0 for an unknown name, so the launcher icon is used in that case.
        if (drawableId <= 0) {
            drawableId = R.drawable.ic_launcher;
        }
        return drawableId;
    }
}
