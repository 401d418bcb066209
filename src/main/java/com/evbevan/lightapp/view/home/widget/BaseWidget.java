/*
 * Gives home-screen widgets a shared shell. The constructor inflates the subclass layout into this
 * FrameLayout, binds the frame, close button and badge, and wires the close button to onRemove.
 * Callers push data through refresh, which stores the WidgetData before handing off to the
 * subclass onRefresh, so later calls such as toggleCloseView read the last data passed in.
 * onLayout stretches the inner frame to this view's full size on every layout pass.
 */
package com.evbevan.lightapp.view.home.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.WidgetData;
import com.evbevan.lightapp.view.home.BaseLayoutInterface;

/**
 * 基础控件抽象类
 */
public abstract class BaseWidget<T> extends FrameLayout implements BaseLayoutInterface {

    protected WidgetData mWidgetData;

    protected ImageView mCloseView;
    protected TextView mCountView;

    TextView closeView;
    protected View widgetFrame;
    protected Context mContext;
    protected boolean isEditModel = false;
    protected boolean isRefresh = false;

    public BaseWidget(Context context) {
        super(context);
        // onInit runs inside the constructor, so subclass overrides of getLayoutResID, initView
        // and setListeners execute before the subclass's own field initializers have run.
        onInit(context);
    }

    /**
     * Widget初始化
     */
    protected void onInit(Context context) {
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views as children of this widget, which is what lets the
        // findViewById calls in initView find them.
        inflater.inflate(getLayoutResID(), this);
        // initView must come before setListeners, because setListeners uses mCloseView.
        initView();
        setListeners();
    }

    @Override
    public void initView() {
        widgetFrame = findViewById(R.id.widgetFrame);
        mCloseView = (ImageView) findViewById(R.id.closeView);//删除按钮
        mCountView = (TextView) findViewById(R.id.countView);//角标
    }

    public void setListeners() {
        mCloseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRemove(v);
            }
        });
    }


    /**
     * Widget刷新
     */
    public void refresh(WidgetData widgetData) {
        // Stored before onRefresh because subclasses read mWidgetData there.
        mWidgetData = widgetData;
        onRefresh();
    }

    /**
     * Widget按钮点击时调用
     */
    public abstract void onClick();

    /**
     * Widget刷新时调用
     */
    public abstract void onRefresh();

    /**
     * Widget删除按钮点击时调用
     */
    public abstract void onRemove(View view);

    /**
     * 显示删除按钮
     *
     * @param toggle
     */
    public void toggleCloseView(boolean toggle) {
        // When the data forbids removal, the close button keeps whatever visibility it already
        // has.
        if (mWidgetData.isAbleRemove()) {
            mCloseView.setVisibility(toggle ? VISIBLE : GONE);
        }
    }

    /**
     * 是否可以编辑
     */
    public boolean isAbleEdit() {
        // A widget with no data yet counts as editable.
        return mWidgetData == null ? true : mWidgetData.isAbleEdit();
    }

    /**
     * 设置角标显示的内容文本
     *
     * @param count
     */
    public void setCountText(int count) {
        if (count > 0) {
            // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42"; zero or a negative
            // count hides the badge.
            mCountView.setText(count > 99 ? "99+" : String.valueOf(count));
            mCountView.setVisibility(VISIBLE);
        } else {
            mCountView.setVisibility(GONE);
        }
    }

    /**
     * <h1>获取布局的资源id<h1/>
     * <p>子类如果要自定义内部的样式，必须重写次方法返回一个布局资源</p>
     *
     * @return layout的id
     */
    @Override
    public int getLayoutResID() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The size is this view's own bounds, so the inner frame fills the whole widget and is
        // centered in it.
        LayoutParams params = new LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        widgetFrame.setLayoutParams(params);
        super.onLayout(changed, left, top, right, bottom);
    }
}
