/*
 * The recommendation page, at home pager index 1, serves as a host for a TabViewPagerFragment. It
 * uses the same lazy singleton and onResume shape as the other home pages. refresh, handlerMsg and
 * changeTitleBar do nothing here, and a failed connection calls the base reloadData.
 */
package com.evbevan.lightapp.view.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.controller.home.HomePagerAdapter;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

public class RecommendationFragment extends BaseFragment {

    public static final int PAGE_INDEX = 1;
    /**
     * Created by getInstance and cleared in onDestroy only when it is this object.
     */
    private static BaseFragment mFragment;
    private TabViewPagerFragment viewPagerFragment;

    public static synchronized BaseFragment getInstance() {
        if (mFragment == null) {
            mFragment = new RecommendationFragment();
        }
        return mFragment;
    }

    /**
     * Default constructor
     */
    public RecommendationFragment() {
    }

    public TabViewPagerFragment getViewPagerFragment() {
        return viewPagerFragment;
    }

    public void setViewPagerFragment(TabViewPagerFragment viewPagerFragment) {
        this.viewPagerFragment = viewPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommand_classify, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new child is made on every onActivityCreated, replacing any fragment passed to
        // setViewPagerFragment.
        viewPagerFragment = new TabViewPagerFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_recommand, viewPagerFragment);
        // Allowing state loss keeps the commit from throwing if the activity has already saved its
        // state, at the cost of possibly losing this change on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void connectSuccess(String json) {


    }

    @Override
    protected void connectFailure() {
        super.reloadData();
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void handlerMsg(Message msg) {

    }

    @Override
    public void changeTitleBar(BaseActivity activity) {

    }

    @Override
    public void onResume() {
        // Only the page currently shown in the home pager updates the title bar.
        if (HomePagerAdapter.cPageIdx == PAGE_INDEX) {
            changeTitleBar((HomeActivity) getActivity());
        }
        refresh();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next home screen gets a new instance.
        if (mFragment == this) {
            mFragment = null;
        }
    }

}
