/*
 * Switches the home screen among a fixed list of fragments stacked in one container, driven by a
 * RadioGroup. The constructor adds every fragment up front. A checked radio button sets the shared
 * cPageIdx, showTab shows that fragment and hides the others, and refreshTitleBar lets the
 * fragment update the activity's title bar. Each fragment must sit at the list position equal to
 * its PAGE_INDEX, because the listener and the typed getters look fragments up by those constants.
 */
package com.evbevan.lightapp.controller.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.evbevan.lightapp.view.home.DiscoveryFragment;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.IndexFragment;
import com.evbevan.lightapp.view.home.MarkFragment;
import com.evbevan.lightapp.view.home.RecommendationFragment;

import java.util.List;

public class HomePagerAdapter{
	/**
	 * Static, so all instances share it. It stays -1 until a tab is first checked, and is -1 again
	 * once HomeActivity is destroyed; refreshTitleBar does nothing while it is -1.
	 */
	public static int cPageIdx = -1;


	private List<BaseFragment> mFragmentList;
	private int currentTab;
	private int fragmentContentId;
    private HomeActivity activity;
	public RadioGroup mRadioGroup;

	public HomePagerAdapter(List<BaseFragment> mFragmentList, HomeActivity activity,
			RadioGroup radioGroup,int fragmentContentId) {
		this.mFragmentList = mFragmentList;
		mRadioGroup = radioGroup;
		mRadioGroup.setOnCheckedChangeListener(onGroupRadioListener);
		this.fragmentContentId = fragmentContentId;
		this.activity= activity;

        // Each fragment is added in its own committed transaction, so all of them are attached
        // before any tab is shown. After that, showTab mostly toggles their visibility.
        for(int i=0;i< mFragmentList.size();i++){
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentContentId, mFragmentList.get(i));
            ft.commit();
        }
	}

	private RadioGroup.OnCheckedChangeListener onGroupRadioListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checked id outside the four tabs leaves cPageIdx unchanged, but the title bar is
			// still refreshed for that earlier page.
			switch (checkedId) {
			case R.id.radio_index:
				cPageIdx = IndexFragment.PAGE_INDEX;
				showTab(cPageIdx);
				break;
			case R.id.radio_recommend:
				cPageIdx = RecommendationFragment.PAGE_INDEX;
				showTab(cPageIdx);
				break;
			case R.id.radio_discovery:// 发现
				cPageIdx = DiscoveryFragment.PAGE_INDEX;
				showTab(cPageIdx);
				break;
			case R.id.radio_mark:// 标记
				cPageIdx = MarkFragment.PAGE_INDEX;
				showTab(cPageIdx);
				break;
			default:
				break;
			}
			refreshTitleBar();
		}
	};

	public int getCount() {
		return mFragmentList.size();
	}

	public BaseFragment getItem(int position) {
		return mFragmentList.get(position);
	}


	/**
	 * First calls onPause on the fragment at currentTab, which starts at 0, so the first call
	 * pauses the first fragment. It then runs one transaction per fragment: the target is resumed
	 * and shown, or added if it is not attached, and every other fragment is hidden.
	 * commitAllowingStateLoss lets this run even after the activity has saved its state.
	 */
	public void showTab(int idx) {
	    getCurrentFragment().onPause(); // 暂停当前tab
	    for (int i = 0; i < mFragmentList.size(); i++){
	        Fragment fragment = mFragmentList.get(i);
	        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	        if (idx == i) {
	            if(fragment.isAdded()){
	                fragment.onResume(); // 启动目标tab的onResume()
	                ft.show(fragment);
	            }else{
	                ft.add(fragmentContentId,fragment);
	            }
	        }else {
	            ft.hide(fragment);
	        }
	        ft.commitAllowingStateLoss();
	    }
	    currentTab = idx; // 更新目标tab为当前tab
	}

	 /** 获取当前tab */
	public int getCurrentTab() {
	    return currentTab;
	}

	public Fragment getCurrentFragment() {
	    return mFragmentList.get(currentTab);
	}

	/**
	 * Only a fragment already attached to the activity is asked to change the title bar.
	 */
	public void refreshTitleBar(){
		if(cPageIdx >= 0){
			BaseFragment target = getItem(cPageIdx);
			if(target.isAdded()){
				target.changeTitleBar(activity);
			}
		}
	}

	/** 获取标记fragment */
	public MarkFragment getMarkFragment() {
	    // Each cast throws ClassCastException if the list position for that PAGE_INDEX holds a
	    // different fragment type.
	    return (MarkFragment) getItem(MarkFragment.PAGE_INDEX);
	}
	/** 获取发现fragment */
	public DiscoveryFragment getDiscoveryFragment() {
	    return (DiscoveryFragment) getItem(DiscoveryFragment.PAGE_INDEX);
	}

	/** 获取推荐fragment */
	public RecommendationFragment getRecommendationFragment() {
	    return (RecommendationFragment) getItem(RecommendationFragment.PAGE_INDEX);
	}

	/** 获取首页fragment */
	public IndexFragment getIndexFragment() {
	    return (IndexFragment) getItem(IndexFragment.PAGE_INDEX);
	}


}
