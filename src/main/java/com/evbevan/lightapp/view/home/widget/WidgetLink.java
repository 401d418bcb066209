/*
 * Link widget that shows a shortcut's icon and title and opens the shortcut when clicked.
 * onRefresh loads the icon through Universal Image Loader and sets the label. onClick sends
 * classify shortcuts to ResultActivity, using a ClassifyData built from the shortcut's fields, and
 * sends all other shortcuts to ContentActivity.
 */
package com.evbevan.lightapp.view.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.ResultActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 链接类型控件抽象类
 */
public abstract class WidgetLink extends BaseWidget<TextView> {

    private ImageView vIcon;
    private TextView vTitle;

    public WidgetLink(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.widget_link;
    }

    @Override
    public void initView() {
        // Calls super first so the frame, close button and badge are bound as well.
        super.initView();
        vTitle = (TextView) findViewById(android.R.id.title);
        vIcon = (ImageView) findViewById(android.R.id.icon);
    }

    @Override
    public void onRefresh() {
        if (mWidgetData != null) {
            String path = mWidgetData.getSrc();
            // A null or empty source leaves the icon as it already is.
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.getInstance().displayImage(path, vIcon);
            }
            vTitle.setText(mWidgetData.getLabel());
        }
    }

    @Override
    public void onClick() {
        if (mWidgetData != null) {
            ShortcutManager.ShortcutBean data = mWidgetData.getData();
            if (data != null) {
                if (data.isClassify()) {
                    ClassifyData classify = new ClassifyData();
                    // The shortcut's app id is reused as the classify id.
                    classify.setClassifyID(data.getAppId());
                    classify.setClickUrl(data.getClickUrl());
                    classify.setTitle(data.getTitle());
                    classify.setSummary(data.getSummary());
                    ResultActivity.start(mContext, classify);
                } else {
                    // Non-classify shortcuts open with the "ACTION_APP" action string.
                    ContentActivity.start(mContext, data, "ACTION_APP");
                }
            }
        }
    }
}
