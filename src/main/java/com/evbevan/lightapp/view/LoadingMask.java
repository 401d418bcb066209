/*
 * Keeps a stack of tagged loading requests and shows or hides one overlay view to match it, fading
 * it in with a push animation and out with a pop animation. The push and pop methods only edit the
 * list. refresh or refreshWithTag then picks the item to show and starts the matching animation.
 * The flags isBusy, isPending and isPushed are shared by the try methods and the animation
 * listeners. A request that arrives during an animation is parked as pending and replayed through
 * refresh() when that animation ends.
 */
package com.evbevan.lightapp.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingMask {
	
	public static String LOADINGMASK_TAG_ALL = "LOADINGMASK_TAG_ALL";
	public static String LOADINGMASK_TAG_LIST = "LOADINGMASK_TAG_LIST";
	public static String LOADINGMASK_TAG_DETAILS = "LOADINGMASK_TAG_DETAILS";
	
	/**
	 * Overwritten by every constructor call, so getCurrentInstance returns the most recently built
	 * mask, or null before any is built.
	 */
	public static LoadingMask _loadingMask;
	
	public  Activity activity;
	
	public  View loadingMaskView;
	public  ImageView iconView;
	public  TextView titleView;
	
	public  int loadingMaskTitleDefault;

	public  Animation pushAnimation;
	public  AnimationListener pushAnimationListener;
	public  Animation popAnimation;
	public  AnimationListener popAnimationListener;
	
	/**
	 * isPushed means the mask is shown or being shown, isBusy means an animation is queued or
	 * running, and isPending records a request that came in while busy.
	 */
	public  boolean isBusy;
	public  boolean isPending;
	public  boolean isPushed;
	
	public List<LoadingMaskItem> stacks = new ArrayList<LoadingMaskItem>();
	
	public  LoadingMask(Activity activity,View loadingMaskView){
		this.activity = activity;
		this.loadingMaskView = loadingMaskView;
		this.loadingMaskTitleDefault = R.string.label_loading;
		this.titleView = (TextView) loadingMaskView.findViewById(R.id.loading_mask_title);
		this.iconView = (ImageView) loadingMaskView.findViewById(R.id.loading_mask_anim_icon);
		// The layout must contain the icon view with an AnimationDrawable as its drawable, or this
		// cast or the start call fails.
		AnimationDrawable frameAnimationDrawable = (AnimationDrawable)this.iconView.getDrawable();
		frameAnimationDrawable.start();
		this.setAnimations();
		_loadingMask = this;
	}
	
	public static  LoadingMask getCurrentInstance(){
		return _loadingMask;
	}
	/** 
	 *<p>方法名称：setAnimations</p>
	 */
	public void setAnimations(){
		pushAnimation = AnimationUtils.loadAnimation(this.activity,
				R.anim.loading_mask_push);
		popAnimation = AnimationUtils.loadAnimation(this.activity,
				R.anim.loading_mask_pop);
		pushAnimationListener = new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				// The view becomes visible only when the push animation actually starts, so it
				// stays hidden while the runnable is still queued.
				loadingMaskView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// isBusy is cleared before refresh() so the replayed request can start a new
				// animation instead of being parked as pending again.
				isBusy = false;
				if(isPending){
					refresh();
				}
			}
		};
		popAnimationListener = new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isBusy = false;
				// INVISIBLE rather than GONE keeps the overlay's layout space after it fades out.
				loadingMaskView.setVisibility(View.INVISIBLE);
				if(isPending){
					refresh();
				}
			}
		};
		pushAnimation.setAnimationListener(pushAnimationListener);
		popAnimation.setAnimationListener(popAnimationListener);
	}
	/** 
	 *<p>方法名称：tryPushAnimation</p>
	 */
	public void tryPushAnimation(final String title){
			// Ignored while the mask is already shown; a push asked for while an animation runs sets
			// isPending, so the listener calls refresh() when it ends. Flags are set before
			// posting, so the next call on this thread already sees the mask as busy.
			if(!(isBusy||isPushed)){
				isPushed = true;
				isPending = false;
				isBusy = true;
				// runOnUiThread runs at once on the UI thread and queues the work otherwise, so
				// this may be called from background threads.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(title!=null){
							titleView.setText(title);
						}else{
							titleView.setText(activity.getString(loadingMaskTitleDefault));
						}
						loadingMaskView.startAnimation(pushAnimation);
					}
				});
			}else if(isBusy){
				isPending = true;
			}
	}
	/** 
	 *<p>方法名称：tryPopAnimation</p>
	 */
	public void tryPopAnimation(final String title){
			// Unlike a push, a pop request is parked whenever the mask is busy, and a pop while
			// idle and not shown does nothing.
			if(isBusy){
				isPending = true;
			}else if(isPushed){
				isPushed = false;
				isPending = false;
				isBusy = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(title!=null){
							titleView.setText(title);
						}else{
							titleView.setText(activity.getString(loadingMaskTitleDefault));
						}
						loadingMaskView.startAnimation(popAnimation);
					}
				});
			}
	}
	/** 
	 *<p>方法名称：enableLoadingView</p>
	 */
	private  boolean enableLoadingView(){
		return this.enableLoadingViewWithTag(LOADINGMASK_TAG_ALL);
	}
	/**
	 * Shows the mask for the newest item with the given tag (or the top item for
	 * LOADINGMASK_TAG_ALL); hides it when no such item is on the stack.
	 */
	private  boolean enableLoadingViewWithTag(String tag){
		boolean isPush = false;
		if(stacks.size()>0){
			LoadingMaskItem current = null;
			if(tag.equals(LOADINGMASK_TAG_ALL)){
				current = stacks.get(stacks.size()-1);
			}
			// For TAG_ALL the scan still runs, so the newest item tagged TAG_ALL replaces the top
			// item. With the stack [ALL "a", LIST "b"], refresh() shows "a", and the top item wins
			// only when no item carries TAG_ALL. For other tags current starts as null, so an
			// absent tag leads to a pop.
			for(int i=stacks.size()-1;i>=0;i--){
				LoadingMaskItem item = stacks.get(i);
				if(tag.equals(item.tag)){
					current = item;
					break;
				}
			}
			// The title is set here as well as in tryPushAnimation because a push is ignored while
			// the mask is already shown and idle, and then only this updates the text.
			if(current!=null){
				final String loadingMaskTitle = current.title;
				if(loadingMaskTitle!=null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleView.setText(loadingMaskTitle);
						}
					});
				}else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleView.setText(loadingMaskTitleDefault);
						}
					});
				}
			}
			
			if(current!=null){
				isPush = true;
				this.tryPushAnimation(current.title);
			}else{
				this.tryPopAnimation(null);
			}
		}else{
			// An empty stack requests a hide, which follows the same busy and pending rules as any
			// pop.
			this.tryPopAnimation(null);
		}
		return isPush;
	}

	/**
	 * 
	 *<p>方法名称：pushLoadingView</p>
	 */
	public  LoadingMask pushLoadingView(){
		Thread.currentThread().getStackTrace();
		return this.pushLoadingViewWithTag(LOADINGMASK_TAG_ALL);
	}
	/**
	 * 
	 *<p>方法名称：pushLoadingViewWithTag</p>
	 */
	public  LoadingMask pushLoadingViewWithTag(String tag){
		Thread.currentThread().getStackTrace();
		return this.pushLoadingViewWithTag(tag,null);
	}
	/**
	 * 
	 *<p>方法名称：pushLoadingViewWithTag</p>
	 */
	public  LoadingMask pushLoadingViewWithTag(String tag,String title){
		// This only records the request, and nothing on screen changes until refresh or
		// refreshWithTag runs. It returns this so a refresh call can be chained.
		LoadingMaskItem item = new LoadingMaskItem();
		item.tag = tag;
		item.title = title;
		stacks.add(item);
		return this;
	}
	/**
	 * 
	 *<p>方法名称：popLoadingView</p>
	 */
	public  LoadingMask popLoadingView(){
		Thread.currentThread().getStackTrace();
		return this.popLoadingViewWithTag(LOADINGMASK_TAG_ALL);
	}
	/**
	 * 
	 *<p>方法名称：popLoadingViewWithTag</p>
	 */
	public  LoadingMask popLoadingViewWithTag(String tag){
		Thread.currentThread().getStackTrace();
		// A specific tag removes only its newest occurrence and leaves the list unchanged if that
		// tag is absent. TAG_ALL removes the top item whatever its tag and does nothing on an
		// empty list.
		if(!tag.equals(LOADINGMASK_TAG_ALL)){
			for(int i=stacks.size()-1;i>=0;i--){
				LoadingMaskItem item = stacks.get(i);
				if(tag.equals(item.tag)){
					stacks.remove(i);
					break;
				}
			}
		}else if(stacks.size()>0){
			stacks.remove(stacks.size()-1);
		}
		return this;
	}
	/** 
	 *<p>方法名称：refresh</p>
	 *刷新状态
	 */
	public  boolean refresh(){
		Thread.currentThread().getStackTrace();
		return this.enableLoadingView();
	}
	/**
	 * 
	 *<p>方法名称：refreshWithTag</p>
	 */
	public  boolean refreshWithTag(String tag){
		Thread.currentThread().getStackTrace();
		return this.enableLoadingViewWithTag(tag);
	}
	/**
	 * 
	 *<p>方法名称：flushLoadingView</p>
	 */
	public  LoadingMask flushLoadingView(){
		Thread.currentThread().getStackTrace();
		// This drops every request without touching the view, so a following refresh() hides the
		// mask.
		this.stacks.clear();
		return this;
	}
	public class LoadingMaskItem{
		public String tag;
		public String title;
	}
	
	Handler handler = new Handler();
}
