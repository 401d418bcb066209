/*
 * Tracks each touch gesture before the pager handles it. ACTION_DOWN records the start point, and
 * movement beyond the touch slop on either axis marks the gesture as moved. ACTION_UP reports a
 * single touch only if the gesture never moved. Once moved, the listener hears onMove on every
 * move event, and it hears onMoveCancel at the end of every gesture, whether the gesture ended in
 * a lift or a cancel.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager for banners: reports a tap as a single touch, and tells the listener when a drag
 * starts and ends so auto-play can pause meanwhile.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		public void onSingleTouch();

		public void onMove();

		public void onMoveCancel();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;
	private boolean moved;
	private int touchSlop;

	public ChildViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * Watches every event on the way down, so taps are seen whether or not a page consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// moved stays true once set, so a finger that returns to its start still counts as
			// moved. With a slop of 16 pixels, a 10 pixel wobble stays a tap.
			if (moved || Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
				if (onSingleTouchListener != null) {
					onSingleTouchListener.onMove();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (onSingleTouchListener != null) {
				if (!moved) {
					onSingleTouchListener.onSingleTouch();
				}
				onSingleTouchListener.onMoveCancel();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (onSingleTouchListener != null) {
				onSingleTouchListener.onMoveCancel();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
