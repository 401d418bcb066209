/*
 * Shows a banner of auto-advancing image pages with a row of dots laid over its bottom edge. The
 * constructor builds the pager and the dot row; loadRecommendData then fills pages from shortcut
 * entries, rebuilds the dots and starts the auto-play thread. That thread counts one-second ticks
 * and, after ten, posts a message whose handler moves to the next page, wrapping to the first.
 * Touch callbacks pause it through isMoving and reset the count. currentPage is shared by the page
 * listener, the handler and the tap handler, which opens the tapped entry as a topic or as
 * content. setImageLoader has to be called before data is loaded, since every page image is
 * displayed through it.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 推荐分类View
 * </p>
 */
public class RecommendClassView extends LinearLayout {

	private List<ShortcutManager.ShortcutBean> recommendList;
	private String[] imgUrls;
	private RelativeLayout banner_layout;
	private ChildViewPager recommendPager;
	private LinearLayout indicator_layout;
	private ImageLoader imageloader;
	/**
	 * Index of the shown page; the tap handler uses it to pick the entry to open.
	 */
	private int currentPage = 0;
	/**
	 * isMoving, tickCount and isQuit are volatile because touch callbacks and stopPlay write them
	 * on the UI thread while the auto-play thread reads them.
	 */
	private volatile boolean isMoving;
	/**
	 * Milliseconds per tick; a page change takes ten ticks, so 1000 gives one change about every
	 * 10 seconds.
	 */
	private int autoPlayDuration = 1000;
	private volatile int tickCount = 0;
	private volatile boolean isQuit = false;

	public RecommendClassView(Context context, int itemWidth, int itemHeight) {
		super(context);
		addView(initHeaderLayout(itemWidth, itemHeight));
		// Created but not started here; autoPlay starts a fresh thread whenever this one is not
		// alive.
		auto_play_thread = new Thread(auto_play_run);
	}

	private List<View> mImageViews = new ArrayList<View>();

	private View initHeaderLayout(int itemWidth, int itemHeight) {
		banner_layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		banner_layout.setLayoutParams(params);

		recommendPager = new ChildViewPager(getContext());
		// Id 1 is the anchor of the dot row's ALIGN_BOTTOM rule, which puts the dots over the
		// pager's bottom edge inside 10dp margins.
		recommendPager.setId(1);
		params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		recommendPager.setLayoutParams(params);
		banner_layout.addView(recommendPager);

		indicator_layout = new LinearLayout(getContext());
		indicator_layout.setId(2);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		int margin = StringUtil.dip2px(getContext(), 10);
		params.setMargins(margin, margin, margin, margin);
		indicator_layout.setLayoutParams(params);
		indicator_layout.setGravity(Gravity.CENTER);
		indicator_layout.setOrientation(HORIZONTAL);
		banner_layout.addView(indicator_layout);

		return banner_layout;
	}

	private void initRecommendView(int type) {
		mImageViews.clear();
		// Type 1 builds one page per shortcut; any other type builds pages from imgUrls. The tap
		// handler is installed only for type 1.
		if (type == 1) {
			for (ShortcutManager.ShortcutBean recommend : recommendList) {
				ImageView imgView = new ImageView(getContext());
				imgView.setScaleType(ScaleType.CENTER_CROP);
				imageloader.displayImage(recommend.getImgUrl(), imgView);
				mImageViews.add(imgView);
			}
		} else {
			for (String url : imgUrls) {
				ImageView imgView = new ImageView(getContext());
				imgView.setScaleType(ScaleType.CENTER_CROP);
				imageloader.displayImage(url, imgView);
				mImageViews.add(imgView);
			}
		}
		Recommend_Pager_Adapter adapter = new Recommend_Pager_Adapter();
		recommendPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// getCount equals the page count, so position is already below the size and the
				// modulo leaves it unchanged.
				selectedIndicator(currentPage % mImageViews.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		if (type == 1)
			recommendPager
					.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							// An empty banner has no entry to open.
							if (recommendList.isEmpty())
								return;
							ShortcutManager.ShortcutBean shortcut = recommendList
									.get(currentPage);
							if (shortcut.getType() == 1)
								TopicActivity.start(getContext(), shortcut);
							else
								ContentActivity.start(getContext(), shortcut,
										"ACTION_APP");
						}

						@Override
						public void onMove() {
							// A drag pauses auto-play and restarts the countdown, so the next
							// change comes a full ten ticks after the gesture ends.
							tickCount = 0;
							isMoving = true;
						}

						@Override
						public void onMoveCancel() {
							tickCount = 0;
							isMoving = false;
						}
					});
	}

	private void initIndicators() {
		indicator_layout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = StringUtil.dip2px(getContext(), 2);
		params.rightMargin = StringUtil.dip2px(getContext(), 2);
		// One dot per page; the first is drawn selected to match currentPage, which
		// loadRecommendData resets to 0.
		for (int i = 0; i < mImageViews.size(); i++) {
			ImageView indicatorView = new ImageView(getContext());
			indicatorView
					.setImageResource(i == 0 ? R.drawable.point_index_select
							: R.drawable.point_index_normal);
			indicatorView.setLayoutParams(params);
			indicator_layout.addView(indicatorView);
		}
	}

	private void selectedIndicator(int currentIndex) {
		int childcount = indicator_layout.getChildCount();
		for (int i = 0; i < childcount; i++) {
			ImageView indicatorView = (ImageView) indicator_layout
					.getChildAt(i);
			indicatorView
					.setImageResource(i == currentIndex ? R.drawable.point_index_select
							: R.drawable.point_index_normal);
		}
	}

	public void loadRecommendData(List<ShortcutManager.ShortcutBean> mRecommend) {
		recommendList = mRecommend;
		// Pages are built before the dots because initIndicators takes its count from mImageViews.
		currentPage = 0;
		initRecommendView(1);
		initIndicators();
		autoPlay();
	}

	public void setImageLoader(ImageLoader imageloader) {
		this.imageloader = imageloader;
	}

	private Thread auto_play_thread;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates this
	 * view, so setCurrentItem runs there and not on the auto-play thread. Nothing moves during a
	 * drag. With 3 pages, currentPage goes 0, 1, 2, then back to 0.
	 */
	Handler changePagerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isMoving) {
				currentPage++;
				if (currentPage >= mImageViews.size()) {
					currentPage = 0;
				}
				recommendPager.setCurrentItem(currentPage, true);
			}
		};
	};
	Runnable auto_play_run = new Runnable() {
		@Override
		public void run() {
			// tickCount is reset at 10, so in practice the loop ends only when stopPlay sets
			// isQuit.
			while (tickCount < 10 && !isQuit) {
				// While a drag is in progress the loop neither sleeps nor counts.
				if (!isMoving) {
					try {
						Thread.sleep(autoPlayDuration);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					tickCount++;
					if (tickCount == 10) {
						tickCount = 0;
						changePagerHandler.sendEmptyMessage(-1);
					}
				}
			}
		}
	};

	public void autoPlay() {
		// A running thread goes on; one that has ended (after stopPlay) is replaced, as a thread
		// starts only once.
		isQuit = false;
		if (!auto_play_thread.isAlive()) {
			auto_play_thread = new Thread(auto_play_run);
			auto_play_thread.start();
		}
	}

	public void stopPlay() {
		isQuit = true;
	}

	public class Recommend_Pager_Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Positions are taken modulo the page count, and nothing happens when there are no
			// pages.
			if (mImageViews.size() > 0) {
				container.removeView(mImageViews.get(position
						% mImageViews.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View container_item = null;
			if (mImageViews.size() > 0) {
				container_item = mImageViews
						.get(position % mImageViews.size());
				// Skips a view that is still attached, since adding a child that already has a
				// parent throws.
				if (container_item.getParent() == null) {
					container.addView(container_item);
				}
			}
			return container_item;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
			// so a new page list fully replaces the old one.
			return POSITION_NONE;
		}
	}

}
