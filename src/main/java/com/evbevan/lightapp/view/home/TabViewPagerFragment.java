/*
 * Builds a four-tab header over a ViewPager. The tabs are equal-weight TextViews created in code,
 * with a one-tab-wide line under them. The pages come from JarController. onCreateView runs
 * initData, which sets colours and text size, then tabs, then pages and adapter, then the page
 * listener; tabs need the colours already loaded. currIndex is shared by the tab colouring and the
 * line animation. The line's pixel offset is set when the tabs are built.
 */
package com.evbevan.lightapp.view.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.plug.JarController;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerFragment extends BaseFragment {

    LinearLayout main_layout;
    LinearLayout tab_layout;
    TextView tab_line;
    List<TextView> tabViewList;
    ViewPager viewPager;
    /**
     * The width of one tab in pixels. For example, a 1080-pixel screen with four tabs gives 270.
     */
    int offset;

    int currIndex = 0;

    /**
     * There are exactly four titles, matching the four pages from JarController; length is taken
     * from this array.
     */
    CharSequence[] textList = new CharSequence[] { "精选", "名站", "热门", "最新" };

    BaseFragment[] fragmentsList;

    RecommandPagerAdapter pagerAdapter;

    int length;

    private void initImageView(int length) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The line is one tab wide. Its height is length dp converted to pixels, so four tabs give
        // a 4 dp line.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / length, StringUtil.dip2px(getActivity(), length));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tab_line.setLayoutParams(params);
        offset = screenWidth / length;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_viewpager, null);
        main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        tab_layout = (LinearLayout) view.findViewById(R.id.tab_layout);
        tab_line = (TextView) view.findViewById(R.id.tab_line);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        initData();

        return view;
    }

    int tabTextColor;
    int tabTextUnColor;
    float tabTextSize;

    private void initData() {
        Resources resources = getActivity().getResources();
        tabTextColor = resources.getColor(R.color.green);
        tabTextUnColor = resources.getColor(R.color.text_new_version);
        // setTextSize(float) takes scaled units, so the pixel dimension is converted back before
        // use.
        tabTextSize = StringUtil.px2dip(getActivity(), resources.getDimension(R.dimen.tab_size));

        initTabText();

        initFragments();

        initListener();
    }

    private void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void pageSelected(int position) {
        // Moves the line from the old tab to the new one. For example, going from 0 to 2 with a
        // 270 offset slides it from 0 to 540 pixels. The line's layout never moves, so
        // setFillAfter keeps it drawn at the end point.
        Animation animation = new TranslateAnimation(offset * currIndex, offset * position, 0, 0);

        // The old tab is greyed using currIndex before currIndex is updated.
        tabViewList.get(currIndex).setTextColor(tabTextUnColor);
        tabViewList.get(position).setTextColor(tabTextColor);
        currIndex = position;
        animation.setFillAfter(true);
        animation.setDuration(200);
        tab_line.startAnimation(animation);
    }

    public void setFragments(BaseFragment... fragmentsList) {
        this.fragmentsList = fragmentsList;
    }

    private void initFragments() {
        BaseFragment page1 = JarController.getInstance(getActivity().getApplicationContext()).page1();

        BaseFragment page2 = JarController.getInstance(getActivity().getApplicationContext()).page2();
        BaseFragment page3 = JarController.getInstance(getActivity().getApplicationContext()).page3();
        BaseFragment page4 = JarController.getInstance(getActivity().getApplicationContext()).page4();

        setFragments(page1, page2, page3, page4);

        pagerAdapter = new RecommandPagerAdapter(getChildFragmentManager());

        pagerAdapter.setData(fragmentsList);

        viewPager.setAdapter(pagerAdapter);

        // Only whether the extra is present is checked; its value is ignored, and the second page
        // is always chosen. pageSelected is called directly so the tab colours and line match.
        if (getActivity().getIntent().hasExtra("currentItem")) {
            viewPager.setCurrentItem(1);
            pageSelected(1);
        }
        
        pagerAdapter.notifyDataSetChanged();
        
    }

    public void setViewPagerToInitial() {
        viewPager.setCurrentItem(0);

    }

    private void initTabText() {
        if (tabViewList == null) {
            tabViewList = new ArrayList<TextView>();
        }

        if (textList != null) {
            length = textList.length;
        }

        boolean needAddDivide = false;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                needAddDivide = true;
            }
            addTab(i, needAddDivide, textList[i]);
        }

        initImageView(length);
    }

    public TextView getTabView(int index) {
        return tabViewList.get(index);
    }

    private void addTab(int index, boolean needAddDivide, CharSequence text) {
        TextView tabView = new TextView(getActivity());
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(tabTextSize);
        // Only tab 0 starts coloured, because currIndex is 0 while the tabs are built.
        tabView.setTextColor(index == currIndex ? tabTextColor : tabTextUnColor);
        tabView.setText(text);
        tabView.setTypeface(FontStyle.font(getActivity()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tab_layout.addView(tabView, params);

        tabViewList.add(tabView);

        tabView.setOnClickListener(new MyOnClickListener(index));
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing the page reaches pageSelected through the page change listener, which
            // recolours the tabs and moves the line.
            viewPager.setCurrentItem(index);
        }
    };

    @Override
    protected void handlerMsg(Message msg) {
    }

    @Override
    protected void connectSuccess(String json) {
    }

    @Override
    protected void connectFailure() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {

    }

}
