/*
 * Lays the adapter's views out as pages of 4 by 4 cells placed side by side and scrolls between
 * them horizontally. Every touch event first passes through dispatchTouchEvent, which stores its
 * position and feeds the velocity tracker. The intercept and touch handlers then use those values
 * to tell apart a tap, a long press, a page swipe and, while editing, an item drag. Swipes end by
 * snapping with the Scroller, driven frame by frame in computeScroll. Items are never reordered
 * here: a drop only reports onRearrange, and the new order appears when the adapter notifies a
 * change and the children are rebuilt.
 */
package com.evbevan.lightapp.ui.dgv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * Grid of the adapter's views, COL_COUNT x ROW_COUNT per page, with the pages side by side and
 * swiped horizontally. A tap reports an item click and a long press an item long click; while
 * editing, a long press also picks the item up, and dropping it on another item's place reports
 * onRearrange.
 */
public class DraggableGridViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	public interface OnRearrangeListener {
		public void onRearrange(int oldIndex, int newIndex);
	}

	private static final int COL_COUNT = 4;
	private static final int ROW_COUNT = 4;
	private static final int PAGE_SIZE = COL_COUNT * ROW_COUNT;

	private static final int SNAP_DURATION = 300;

	private BaseAdapter mAdapter;
	private OnPageChangeListener mOnPageChangeListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private OnRearrangeListener mOnRearrangeListener;

	/**
	 * Only decides whether a long press starts a drag; clearing it does not end a drag already
	 * under way.
	 */
	private boolean mEditing;
	/**
	 * The page the view settles on. It is clamped in snapToPage and dataSetChanged, and onLayout
	 * scrolls to it whenever nothing is moving.
	 */
	private int mCurrentPage;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;

	/**
	 * Position of the latest event, set in dispatchTouchEvent before any handler runs, so every
	 * method below reads the current finger position from here.
	 */
	private float mTouchX;
	private float mTouchY;
	private float mDownX;
	private float mDownY;
	private float mLastMotionX;
	private boolean mIsTap;
	private boolean mIsBeingDragged;
	private int mDownIndex = -1;
	private int mDragIndex = -1;
	/**
	 * Drag start in content coordinates, meaning the touch x plus the scroll, so the item keeps
	 * following the finger when the page scrolls under it.
	 */
	private float mDragStartX;
	private float mDragStartY;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	};

	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared so the coming ACTION_UP does not also report a click.
			mIsTap = false;
			if (mOnItemLongClickListener != null && mDownIndex < getChildCount()) {
				mOnItemLongClickListener.onItemLongClick(null, getChildAt(mDownIndex), mDownIndex,
						mAdapter.getItemId(mDownIndex));
			}
			// The listener may have changed the data, so the index is checked again.
			if (mEditing && mDownIndex < getChildCount()) {
				startDrag(mDownIndex);
			}
		}
	};

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		// The dragged item is drawn last, over the others.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null; registering here is what makes notifyDataSetChanged
		// rebuild the grid.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		dataSetChanged();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	public boolean isEditing() {
		return mEditing;
	}

	public void setEditing(boolean editing) {
		mEditing = editing;
	}

	public int getPageCount() {
		// Ceiling division: 16 children give 1 page, 17 give (17 + 15) / 16 = 2, and none give 0.
		return (getChildCount() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public void setCurrentItem(int page) {
		snapToPage(page);
	}

	/**
	 * Rebuilds the children at once, so getPageCount() is right as soon as notifyDataSetChanged()
	 * returns. Each old child is offered back to the adapter as the convert view of its position.
	 */
	private void dataSetChanged() {
		if (mDragIndex >= 0) {
			// A drag in progress is ended without a rearrange report, since the indexes are about
			// to change.
			endDrag(false);
		}
		int oldCount = getChildCount();
		View[] oldViews = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViews();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(mAdapter.getView(i, i < oldCount ? oldViews[i] : null, this));
		}
		// Example: on page 2 with 33 items, shrinking to 20 items leaves 2 pages, so the current
		// page becomes 1; with no items it stays 0.
		if (mCurrentPage >= getPageCount()) {
			mCurrentPage = Math.max(0, getPageCount() - 1);
		}
	}

	private int getCellWidth() {
		return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / COL_COUNT;
	}

	private int getCellHeight() {
		return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / ROW_COUNT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This must come first, as getCellWidth and getCellHeight read the measured size. The view
		// takes the space its parent offers and sizes every child to exactly one cell.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getCellWidth()), MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getCellHeight()), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int cellWidth = getCellWidth();
		int cellHeight = getCellHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Example: child 21 is on page 1, row 5 / 4 = 1, column 1, so its left edge is one
			// view width plus the left padding plus one cell width.
			int page = i / PAGE_SIZE;
			int row = (i % PAGE_SIZE) / COL_COUNT;
			int col = i % COL_COUNT;
			int left = page * width + getPaddingLeft() + col * cellWidth;
			int top = getPaddingTop() + row * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
		// The scroll is reset only when no swipe or snap is running, so a layout pass does not
		// make a moving page jump.
		if (!mIsBeingDragged && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (mDragIndex < 0 || mDragIndex >= childCount) {
			return i;
		}
		// The dragged child is drawn last and the others close the gap. With 5 children and index
		// 1 dragged, the order is 0, 2, 3, 4, 1.
		if (i == childCount - 1) {
			return mDragIndex;
		}
		return i >= mDragIndex ? i + 1 : i;
	}

	/**
	 * Index of the child whose cell holds the point (view coordinates), or -1.
	 */
	private int positionAt(float x, float y) {
		int width = getWidth();
		int cellWidth = getCellWidth();
		int cellHeight = getCellHeight();
		if (width <= 0 || cellWidth <= 0 || cellHeight <= 0) {
			return -1;
		}
		// Example: with width 1080, cells of 270 and no padding, scrolled to 1080, a touch at x
		// 300 and y 10 gives absX 1380, page 1, column 1, row 0 and index 17.
		int absX = (int) x + getScrollX();
		int page = absX / width;
		int cellX = absX - page * width - getPaddingLeft();
		int cellY = (int) y - getPaddingTop();
		if (cellX < 0 || cellY < 0) {
			return -1;
		}
		int col = cellX / cellWidth;
		int row = cellY / cellHeight;
		if (col >= COL_COUNT || row >= ROW_COUNT) {
			return -1;
		}
		int index = page * PAGE_SIZE + row * COL_COUNT + col;
		// Points in the padding, below the fourth row or on an empty cell of the last page all
		// give -1.
		return index < getChildCount() ? index : -1;
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		mCurrentPage = page;
		// Before the first layout onLayout scrolls to mCurrentPage.
		if (getWidth() == 0) {
			return;
		}
		// Example: page 2 at width 1080 while scrolled to 1500 gives dx 660, animated over
		// SNAP_DURATION.
		int dx = page * getWidth() - getScrollX();
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (width > 0 && mOnPageChangeListener != null) {
			// Example: scrolled to 1350 with width 1080, the listener gets position 1, an offset
			// of 270 pixels and a fraction of 0.25.
			int position = l / width;
			int offsetPixels = l - position * width;
			mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
		}
		if (mDragIndex >= 0) {
			updateDrag();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		mTouchX = ev.getX();
		mTouchY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sees every ACTION_DOWN, and takes the gesture over from the children once it becomes a page
	 * swipe or an item drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown();
			break;
		case MotionEvent.ACTION_MOVE:
			checkMove();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			break;
		}
		return mIsBeingDragged || mDragIndex >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragIndex >= 0) {
				updateDrag();
			} else {
				checkMove();
				if (mIsBeingDragged) {
					// Moving the finger left makes mTouchX smaller and the scroll larger. Scrolled
					// to 0 with mLastMotionX at 500 and the touch at 480, the new scroll is 20,
					// clamped between 0 and the last page.
					float scrollX = getScrollX() + mLastMotionX - mTouchX;
					float maxScrollX = Math.max(0, (getPageCount() - 1) * getWidth());
					scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
					// The fraction is kept so slow swipes do not lose pixels.
					mLastMotionX = mTouchX + scrollX - (int) scrollX;
					scrollTo((int) scrollX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPressRunnable);
			if (mDragIndex >= 0) {
				endDrag(true);
			} else if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int width = getWidth();
				// Example at width 1080 and scroll 1300: a fling right (positive velocity) snaps
				// to page 1, a fling left snaps to page 2, and a slow release snaps to (1300 +
				// 540) / 1080 = 1.
				if (velocity > mMinimumVelocity) {
					snapToPage(getScrollX() / width);
				} else if (velocity < -mMinimumVelocity) {
					snapToPage(getScrollX() / width + 1);
				} else {
					snapToPage((getScrollX() + width / 2) / width);
				}
			} else if (mIsTap && mDownIndex >= 0 && mDownIndex < getChildCount()
					&& mOnItemClickListener != null) {
				// Reached only for a tap that neither moved past the slop nor waited out the long
				// press.
				mOnItemClickListener.onItemClick(null, getChildAt(mDownIndex), mDownIndex,
						mAdapter.getItemId(mDownIndex));
			}
			mIsBeingDragged = false;
			mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			if (mDragIndex >= 0) {
				endDrag(false);
			} else if (mIsBeingDragged && getWidth() > 0) {
				snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			mIsBeingDragged = false;
			mIsTap = false;
			break;
		}
		return true;
	}

	private void onDown() {
		mDownX = mTouchX;
		mDownY = mTouchY;
		mLastMotionX = mTouchX;
		mIsTap = true;
		mIsBeingDragged = false;
		mDownIndex = -1;
		removeCallbacks(mLongPressRunnable);
		// A down during a snap stops the snap and carries on as a swipe, so no tap or long press
		// comes from it.
		if (!mScroller.isFinished()) {
			// Catches a page that is still settling.
			mScroller.abortAnimation();
			mIsTap = false;
			mIsBeingDragged = true;
		} else {
			mDownIndex = positionAt(mTouchX, mTouchY);
			if (mDownIndex >= 0) {
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
		}
	}

	private void checkMove() {
		float dx = Math.abs(mTouchX - mDownX);
		float dy = Math.abs(mTouchY - mDownY);
		// Either axis past the slop ends the tap. With a slop of 16, dx 20 and dy 30 end the tap
		// but start no swipe, which leaves the vertical gesture to the parent.
		if (mIsTap && (dx > mTouchSlop || dy > mTouchSlop)) {
			mIsTap = false;
			removeCallbacks(mLongPressRunnable);
		}
		if (!mIsBeingDragged && mDragIndex < 0 && dx > mTouchSlop && dx > dy) {
			mIsBeingDragged = true;
			mLastMotionX = mTouchX;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void startDrag(int index) {
		mDragIndex = index;
		mDragStartX = mTouchX + getScrollX();
		mDragStartY = mTouchY;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void updateDrag() {
		View child = getChildAt(mDragIndex);
		// Example: the drag started at 300 with no scroll and the finger is now at 350 with no
		// scroll, so the item moves 50 pixels right.
		child.setTranslationX(mTouchX + getScrollX() - mDragStartX);
		child.setTranslationY(mTouchY - mDragStartY);
	}

	/**
	 * Puts the dragged item back in its cell; with rearrange, reports the cell under the finger
	 * as its new index.
	 */
	private void endDrag(boolean rearrange) {
		int oldIndex = mDragIndex;
		mDragIndex = -1;
		View child = getChildAt(oldIndex);
		child.setTranslationX(0);
		child.setTranslationY(0);
		invalidate();
		if (rearrange && mOnRearrangeListener != null) {
			// The target is the finger's current cell. Nothing is reported over padding, an empty
			// cell or the item's own cell, and no children are moved here.
			int newIndex = positionAt(mTouchX, mTouchY);
			if (newIndex >= 0 && newIndex != oldIndex) {
				mOnRearrangeListener.onRearrange(oldIndex, newIndex);
			}
		}
	}
}
