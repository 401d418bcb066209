/*
 * Auto-rotating banner: a pager of images with a translucent bottom bar holding the current item's
 * title and a row of page dots. loadRecommendData fills the pager from a shortcut list, rebuilds
 * the dots and starts a background thread. That thread counts one-second ticks and, on every
 * tenth, posts a message to a Handler, which advances the page on the Handler's thread. Touch
 * callbacks from the pager pause and reset that count while the user drags, and a single tap opens
 * the current item. stopPlay ends the thread, and autoPlay starts a fresh one.
 */
package com.evbevan.lightapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.plug.packInjar.view.ChildViewPager;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendView extends LinearLayout{
	private ChildViewPager recommendPager;
	private TextView label;
	private LinearLayout indicator_layout;
	private RelativeLayout banner_layout;
	private String[] imgUrls;
	private ImageLoader imageloader;
	private List<ShortcutBean> recommendList;
	
	/**
	 * The touch callbacks write this and the tick thread reads it, hence volatile; while it is
	 * true the thread counts no ticks and the Handler skips its advance.
	 */
	private volatile boolean isMoving;
	private int currentPage = 0;
	/**
	 * Milliseconds per tick; ten ticks make one page change, so about ten seconds with this value.
	 */
	private int autoPlayDuration = 1000;
	private int tickCount = 0;
	private volatile boolean isQuit = false;
	private List<View> mImageViews = new ArrayList<View>();
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the view;
	 * page changes therefore run there rather than on the tick thread.
	 */
	Handler changePagerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//处理图片的轮播，当滑动时不进行轮播
			if(!isMoving){
				currentPage++;
				// Wraps back to the first page: with three images, currentPage goes 0, 1, 2, then
				// 0. setCurrentItem then fires onPageSelected, which moves the dot.
				if(currentPage>=mImageViews.size()){
					currentPage = 0;
				}
				recommendPager.setCurrentItem(currentPage, true);
				if(recommendList.size()>0){
					label.setText(recommendList.get(currentPage).getTitle());
				}
			}
		}
	};
	
	Runnable auto_play_run = new Runnable(){
		@Override
		public void run() {
			// tickCount is reset to 0 whenever it reaches 10, so this loop ends only when stopPlay
			// sets isQuit.
			while(tickCount<10 && !isQuit){
				//当滑动时，不进行轮播计数
				if(!isMoving){
					try {
						Thread.sleep(autoPlayDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tickCount++;
					// At the tenth tick the count restarts and one page advance is requested;
					// handleMessage does not read the message's what value.
					if(tickCount==10){
						tickCount = 0;
						changePagerHandler.sendEmptyMessage(-1);
					}
				}
			}
		}
	};
	
	private Thread auto_play_thread;
	
	public RecommendView(Context context, int recommendWidth, int recommendHeight) {
		super(context);
		addView(initHeaderLayout(recommendWidth, recommendHeight));
		// The thread is only created here; autoPlay replaces and starts it, since a thread that
		// was never started is not alive.
		auto_play_thread = new Thread(auto_play_run);
	}
	
	/**
	 * 初始化header部分布局
	 * @param recommendWidth
	 * @param recommendHeight
	 * @return
	 */
	private View initHeaderLayout(int recommendWidth, int recommendHeight) {
		// Ten dp, used as the bottom bar's side padding, with half of it as its top and bottom
		// padding.
		int margin = StringUtil.dip2px(getContext(), 10);
		banner_layout = new RelativeLayout(getContext());
		banner_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		recommendPager = new ChildViewPager(getContext());
		// Explicit ids let RelativeLayout rules refer to siblings; the title's LEFT_OF rule needs
		// the indicator's id 2.
		recommendPager.setId(1);
		RelativeLayout.LayoutParams recommendPagerParams = new RelativeLayout.LayoutParams(recommendWidth, recommendHeight);
		recommendPager.setLayoutParams(recommendPagerParams);
		banner_layout.addView(recommendPager);
		
		RelativeLayout bottom_layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_layout.setLayoutParams(bottom_params);
		bottom_layout.setPadding(margin, margin/2, margin, margin/2);
		bottom_layout.setBackgroundColor(getContext().getResources().getColor(R.color.black_transparent));//设置半透明黑色
		banner_layout.addView(bottom_layout);
		
		/*------------------设置recommend_pager_indicator------------*/
		indicator_layout = new LinearLayout(getContext());
		indicator_layout.setId(2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(margin, 0, 0, 0);
		indicator_layout.setLayoutParams(params);
		indicator_layout.setGravity(Gravity.CENTER);
		indicator_layout.setOrientation(HORIZONTAL);
		bottom_layout.addView(indicator_layout);
		/*--------------------------------------------------------*/
		
		/*------------------设置 recommend_pager_title---------------*/
		label = new TextView(getContext());
		label.setId(3);
		RelativeLayout.LayoutParams label_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		label_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeping the title left of the dots makes a long title end in an ellipsis instead of
		// running under them.
		label_params.addRule(RelativeLayout.LEFT_OF, indicator_layout.getId());
		label.setLayoutParams(label_params);
		label.setTextSize(15.0f);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setTextColor(getContext().getResources().getColor(R.color.white));
		bottom_layout.addView(label);
		return banner_layout;
	}
	
	/**
	 * 初始化推荐区域的View
	 * 
	 * @param forType
	 *            1-使用recommendList，其它-使用imgUrls
	 */
	private void initRecommendView(int forType){
		// The page views are rebuilt on each load, one ImageView per item whose image the
		// ImageLoader fetches, so setImageLoader must be called before data is loaded.
		mImageViews.clear();
		if(forType==1){
			for(ShortcutBean bean : recommendList){
				ImageView img_view = new ImageView(getContext());
				img_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageloader.displayImage(bean.getImgUrl(), img_view);
				mImageViews.add(img_view);
			}
		}else{
			for (String url : imgUrls) {
				ImageView img_view = new ImageView(getContext());
				img_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageloader.displayImage(url, img_view);
				mImageViews.add(img_view);
			}
		}
		// A new adapter whose getItemPosition returns POSITION_NONE makes the pager drop and
		// re-create every page from mImageViews.
		Recommend_Pager_Adapter adapter = new Recommend_Pager_Adapter();
		recommendPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// The modulo keeps the dot index in range: with four images, position 5 would
				// light dot 1.
				selectedIndicator(currentPage % mImageViews.size());
				label.setText(recommendList.get(currentPage).getTitle());
			}
		});
		
		if(forType==1){
			//设置点击监听器
			recommendPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					ShortcutBean shortcut = recommendList.get(currentPage);
					ContentActivity.start(getContext(), shortcut, "ACTION_NEW");
				}

				@Override
				public void onMoveCancel() {
					//当viewpager不再滑动时，开始轮播计数判断
					tickCount = 0;
					isMoving = false;
				}

				@Override
				public void onMove() {
					//当viewpager滑动时，停止轮播计数判断
					tickCount = 0;
					isMoving = true;
				}
			});
		}
	}
	
	/**
	 * 每次重新布局图标线，都需要添加指示点
	 */
	private void initIndicators(){
		indicator_layout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = StringUtil.dip2px(getContext(), 2);
		params.rightMargin = StringUtil.dip2px(getContext(), 2);
		for(int i=0;i<mImageViews.size();i++){
			ImageView indicator = new ImageView(getContext());
			// The first dot starts selected, which matches loadRecommendData resetting currentPage
			// to 0.
			indicator.setImageResource(i==0?R.drawable.point_index_select:R.drawable.point_index_normal);
			indicator.setLayoutParams(params);
			indicator_layout.addView(indicator);
		}
	}
	
	private void selectedIndicator(int position) {
		int count = indicator_layout.getChildCount();
		for(int i=0;i<count;i++){
			ImageView indicator = (ImageView)indicator_layout.getChildAt(i);
			indicator.setImageResource(i==position?R.drawable.point_index_select:R.drawable.point_index_normal);
		}
	}
	
	/**
	 * 自定义的PagerAdapter,添加了item中ImageView的自动回收
	 *
	 */
	public class Recommend_Pager_Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count equals the number of image views, so the pager has one page per item
			// and does not wrap endlessly.
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mImageViews.size() > 0)
				container.removeView(mImageViews.get(position % mImageViews.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageView = null;
			if(mImageViews.size()>0){
				// Views are reused by index modulo the list size; with three views, position 4
				// maps to view 1.
				imageView = mImageViews.get(position % mImageViews.size());
				// A view that is already attached is not added again, because addView throws when
				// the child has a parent.
				if(imageView.getParent()==null)
					container.addView(imageView);
			}
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * 向RecommendView内加载数据
	 * @param banner_list
	 */
	public void loadRecommendData(List<ShortcutBean> banner_list){
		// The page views must exist before the dots are built from their count, and the first
		// title is set only when the list has items.
		recommendList = banner_list;
		currentPage = 0;
		initRecommendView(1);
		initIndicators();
		autoPlay();
		if(banner_list.size()>0){
			label.setText(banner_list.get(0).getTitle());
		}
	}
	
	/**
	 * 设置ImageLoader，
	 * 让banner view具备加载网络图片的能力
	 * @param imageloader
	 */
	public void setImageLoader(ImageLoader imageloader){
		this.imageloader = imageloader;
	}
	
	/**
	 * 开始轮播
	 */
	public void autoPlay(){
		// A running thread goes on; one that has ended (after stopPlay) is replaced, as a thread
		// starts only once.
		isQuit = false;
		if(!auto_play_thread.isAlive()){
			auto_play_thread = new Thread(auto_play_run);
			auto_play_thread.start();
		}
	}
	
	/**
	 * 停止轮播线程
	 */
	public void stopPlay(){
		// The thread sees the flag at its next loop check, so it may first finish a sleep of up to
		// one tick.
		isQuit = true;
	}
}
