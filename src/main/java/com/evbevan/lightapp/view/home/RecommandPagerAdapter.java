/*
 * A fragment pager adapter over an array handed in through setData, which has to be set before the
 * pager calls getCount. Positions past the end return null. POSITION_NONE makes the pager rebuild
 * every page on notifyDataSetChanged. The overridden destroyItem methods do nothing, so only the
 * two-argument destroyItem hands a page's fragment to the base class for removal.
 */
package com.evbevan.lightapp.view.home;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.lightapp.view.common.BaseFragment;

public class RecommandPagerAdapter extends FragmentPagerAdapter {

    private BaseFragment[] fragmentsList;

    public RecommandPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public synchronized void setData(BaseFragment... fragmentsList) {
        this.fragmentsList = fragmentsList;
    }

    @Override
    public int getCount() {
        return fragmentsList.length;
    }

    @Override
    public BaseFragment getItem(int position) {
        return position < getCount() ? fragmentsList[position] : null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void destroyItem(ViewGroup container, int position) {
        BaseFragment object = getItem(position);
        super.destroyItem(container, position, object);

    }
}
