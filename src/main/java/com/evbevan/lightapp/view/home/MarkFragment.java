/*
 * Shows the user's saved shortcuts (apps and categories) as a paged, draggable grid with a dot
 * indicator, plus a trailing "more" cell. refresh loads the locally saved list and, when online,
 * asks the server for the home list; connectSuccess drops server items the user deleted before,
 * merges the rest through updateShortcutList, and both reply paths post message 3 so handlerMsg
 * binds the list and redraws the dots. A long press enters edit mode, which hides the "more" cell
 * and shows a floating done button; done, back, or the dialog's back key persist removals, sync
 * them when logged in, and restore normal mode.
 */
package com.evbevan.lightapp.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.DraggableGridViewPagerAdapter;
import com.evbevan.lightapp.controller.home.HomePagerAdapter;
import com.evbevan.lightapp.db.AppDataManager;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.ui.dgv.DraggableGridViewPager;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Home-screen page number PAGE_INDEX; it reacts in onResume only when HomePagerAdapter.cPageIdx
 * equals that index.
 */
public class MarkFragment extends BaseFragment{

	//页码
	public static final int PAGE_INDEX = 3;
	//搜索话题请求
	public static final int REQUEST_SEARCH_TOPIC = 102;

	/**GridView一列的长度*/
	public static final int WIDGET_COL_LENGTH = 4;

	/**
	 * Shared by every caller of getInstance(), so only one MarkFragment is handed out. It is
	 * dropped in onDestroy, so the next home screen gets a new one.
	 */
	private static BaseFragment mFragment;
	
	//拖拽网格视图
	private DraggableGridViewPager mDraggableGridViewPager;
	//适配器
	private DraggableGridViewPagerAdapter mAdapter;
	//将要删除的快捷列表
	List<ShortcutBean> mRemoveShortcutList = new ArrayList<ShortcutBean>();
	//当前快捷列表
	List<ShortcutBean> mCurrentShortcutList = new ArrayList<ShortcutBean>();

	//点布局
	private LinearLayout mPointLayout;
	//点视图集合
	private ArrayList<ImageView> mPointViewList = new ArrayList<ImageView>();
	//选中的点视图
	private Drawable point_select;
	//默认点视图
	private Drawable point_normal;

	boolean hasGuideOpend = false;
	
	
	/**
	 * Removals collected during edit mode; doFinishRemove stores them locally and clears them only
	 * after building a server delete request while logged in.
	 */
	public List<ShortcutBean> getmRemoveShortcutList() {
		return mRemoveShortcutList;
	}

	public void setmRemoveShortcutList(List<ShortcutBean> mRemoveShortcutList) {
		this.mRemoveShortcutList = mRemoveShortcutList;
	}


	public MarkFragment() {

	}

	/**
	 * Synchronized so two threads can't both see null and create two instances.
	 */
	public synchronized static BaseFragment getInstance() {
		if (mFragment == null) {
			mFragment = new MarkFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mark, container, false);

		// Loaded here so the page listener and drawPointLayout can swap dot images without
		// reloading them each time.
		point_select = getResources().getDrawable(R.drawable.point_index_select);
		point_normal = getResources().getDrawable(R.drawable.point_index_normal);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDraggableGridViewPager = (DraggableGridViewPager)getView().findViewById(R.id.draggable_grid_view_pager);
		
		// The adapter starts on the same list object as mCurrentShortcutList; refresh later
		// replaces that field, so handlerMsg hands the new list over through setData.
		mAdapter = new DraggableGridViewPagerAdapter(getActivity(), this, mCurrentShortcutList);
		mDraggableGridViewPager.setAdapter(mAdapter);

		mPointLayout = (LinearLayout) getView().findViewById(R.id.point_layout);

		mDraggableGridViewPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int idx) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Saved in the shared Constant.position so drawPointLayout can restore this page
				// after the dots are rebuilt.
				Constant.position = position;

				// Guards against scroll events for a page that has no dot, such as when there is
				// only one page and no dots are drawn.
				if (mPointViewList.size() > position) {

					mPointViewList.get(position).setImageDrawable(point_select);

					for (int i = 0; i < mPointViewList.size(); i++) {
						if (i != position) {
							mPointViewList.get(i).setImageDrawable(point_normal);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mDraggableGridViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clicks are ignored while editing so a tap during a drag does not open anything.
				if (!mDraggableGridViewPager.isEditing()) {

					ShortcutBean data = mCurrentShortcutList.get(position);

					// The adapter's final cell is the "more" entry, so it switches the home pager
					// to the recommendation page instead of opening a shortcut.
					if (position == mAdapter.getCount() - 1) {//最后一个是更多按钮
						
						((HomeActivity)getActivity()).changeToPageInital(RecommendationFragment.PAGE_INDEX);
						
					} else {

						if (data != null) {

							// A category shortcut reuses its app id as the category id and opens
							// the category list; any other shortcut opens the content screen with
							// ACTION_APP.
							if (data.isClassify()) {//分类点击

								ClassifyData classify = new ClassifyData();
								classify.setClassifyID(data.getAppId());
								classify.setTitle(data.getTitle());

								Intent intent = new Intent(getActivity(), ClassifyItemActivity.class);

								intent.putExtra("Classify", classify);

								getActivity().startActivity(intent);

							} else {//应用点击

								Log.i("Dev", "data.getLogoUrl() = " + data.getLogoUrl());
								ContentActivity.start(getActivity(), data, "ACTION_APP");
								
							}

						}

					}

				}

			}
		});

		mDraggableGridViewPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				if (!mDraggableGridViewPager.isEditing()) {

					startEditMode();
				}

				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});

		mDraggableGridViewPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {

				// Indices outside the adapter count are skipped, but the adapter is still notified
				// so the grid redraws its old order.
				if (oldIndex < mAdapter.getCount() && newIndex < mAdapter.getCount()) {

					// Example: [A,B,C] with old 0 and new 2 removes A to give [B,C], then inserts
					// at 2 to give [B,C,A], which is saved at once.
					ShortcutBean old_short_cut = mCurrentShortcutList.get(oldIndex);

					mCurrentShortcutList.remove(oldIndex);
					mCurrentShortcutList.add(newIndex, old_short_cut);
					ShortcutManager.saveShortcutList(mCurrentShortcutList, getActivity());

				} 

				mAdapter.notifyDataSetChanged();

			}
		});
	}
	
	
	
	/**
	 * 当前机型是否可用
	 * @return true if the model is valid, false else.
	 */
	private boolean validModel() {

		boolean isValid = true;

		String model = Build.MODEL;
		// Returns false only when Build.MODEL equals "m353" ignoring case; an empty or null model
		// counts as valid.
		if (!TextUtils.isEmpty(model) && "m353".equals(model.toLowerCase())) {
			isValid = false;
		}

		return isValid;
	}
	
	@Override
	public void refresh() {
		
		/**获取快捷列表*/
		mCurrentShortcutList = ShortcutManager.loadShortcutList(getActivity());
		//把删除标记为"0"的改为"1"
		for(ShortcutBean shortcutBean:mCurrentShortcutList){
			// Every entry whose delete flag equals CAN_NOT_DEL gets "1" in this freshly loaded
			// copy before it is shown.
			if(ShortcutBean.CAN_NOT_DEL.equals(shortcutBean.getIsDel())){
				shortcutBean.setIsDel("1");
			}
		}
		
		if(Utils.isNetworkAvailable(getActivity())){
			
			// The reply arrives through loadedCallBack at connectSuccess or connectFailure, both
			// of which end by posting message 3.
			ServerUtil.requestHome(getActivity(), lightApp.defaultLoad.getHomeUrl(), Constant.SID, loadedCallBack);
			
		}else{
			
			// Offline, the locally loaded list is shown straight away through the same message 3
			// path.
			sendHandler(3);
			
		}
		
	}
	
	@Override
	public void onResume() {
		if (HomePagerAdapter.cPageIdx == PAGE_INDEX) {
			changeTitleBar((HomeActivity) getActivity());
		}
		//是否刷新当前界面 (not while editing: the edit mode's removals and order are kept till done)
		if(HomePagerAdapter.cPageIdx == PAGE_INDEX && checkAppIdList() && !mDraggableGridViewPager.isEditing()){
			refresh();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the shared instance if it still points to this fragment, so a newer instance
		// is not lost.
		if (mFragment == this) {
			mFragment = null;
		}
	}

	@Override
	public void changeTitleBar(BaseActivity activity) {
	}
	
	private void showDoneBtn(){

		final Dialog dialog = new Dialog(getActivity() ,android.R.style.Theme_Translucent_NoTitleBar);

		final RelativeLayout main = new RelativeLayout(getActivity());
		
		// The dialog takes the height of the activity's radio group and is placed at screen_height
		// minus that height, so the done button covers the bottom tab bar.
		int height = ((HomeActivity)getActivity()).mRadioGroup.getHeight();

		WindowManager.LayoutParams dialog_params = new WindowManager.LayoutParams();

		dialog_params.x = 0;
		dialog_params.y = Constants.screen_height - height;
		dialog_params.height = height;
		dialog_params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog_params.gravity = Gravity.LEFT |Gravity.TOP;

		// FLAG_NOT_TOUCH_MODAL lets touches outside the small dialog reach the grid behind it, so
		// items can still be dragged and deleted while it shows.
		dialog_params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		Window window = dialog.getWindow();

		window.setAttributes(dialog_params);


		RelativeLayout.LayoutParams screen_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		screen_params.addRule(RelativeLayout.CENTER_IN_PARENT);

		final TextView screen = new TextView(getActivity());

		screen.setText(getResources().getString(R.string.done));

		screen.setLayoutParams(screen_params);
		screen.setTextColor(getResources().getColor(R.color.white));
		screen.setGravity(Gravity.CENTER);

		screen.setBackgroundResource(R.drawable.btn_selector_edit_done);

		if (screen.getParent() == null) {
			main.addView(screen);
		}

		final Animation anim_enter = AnimationUtils.loadAnimation(getActivity(),R.anim.dialog_enter);
		main.setAnimation(anim_enter);

		final Animation anim_exit = AnimationUtils.loadAnimation(getActivity(),R.anim.dialog_exit);
		// The exit animation's end listener is where the dialog is dismissed after the done button
		// is pressed.
		anim_exit.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				dialog.dismiss();
				Log.i("DevTest", ">>>>>>>>>>>>>>>>>>>>>");
			}
		});


		dialog.setContentView(main);


		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key does the same save and stop as the done button but dismisses right
				// away; returning false leaves the key unconsumed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					doFinishRemove();
					stopEditMode();
					dialog.dismiss();
				}
				return false;
			}
		});

		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存删除项到本地
				doFinishRemove();

				//更新数据
				stopEditMode();
				// The running enter animation is cleared before the exit animation is attached, so
				// the dismiss comes from the exit animation's end.
				main.clearAnimation();
				main.setAnimation(anim_exit);
			}
		});
		dialog.show();
	}


	/**
	 * 开始界面编辑模式
	 * 
	 * @return
	 */
	private boolean startEditMode() {

		// The toggle is read before setEditing(true), so while not editing it is set to true;
		// stopEditMode reads it while still editing and gets false.
		mAdapter.setToggle(!mDraggableGridViewPager.isEditing());

		//Remove the more item.
		mAdapter.getmShortcutList().remove(mAdapter.getmShortcutList().size() - 1);
		// Removing the last adapter item hides the "more" cell, so it can't be dragged or deleted;
		// stopEditMode adds it back with addItem.
		mAdapter.notifyDataSetChanged();

		mDraggableGridViewPager.setEditing(true);

		// Dots are redrawn because removing the "more" cell can change the page count.
		drawPointLayout();
		//更换指示器 为完成按钮
		showDoneBtn();

		return true;
	}


	/**
	 * 停止编辑模式
	 * 
	 * @return
	 */
	private boolean stopEditMode() {
		mAdapter.setToggle(!mDraggableGridViewPager.isEditing());

		//Add the more view when stop edit.
		mAdapter.addItem();
		mAdapter.notifyDataSetChanged();

		mDraggableGridViewPager.setEditing(false);

		drawPointLayout();

		return true;
	}


	/**
	 * 保存删除项到本地
	 */
	private void doFinishRemove(){

		// Removals are always written to the local deleted table, which connectSuccess later uses
		// to filter server results.
		AppDataManager.getInstance().insert_app_deleted(mRemoveShortcutList);
		//登录成功了再同步
		if(Constant.ISLogin){
			//没有删除项时仅同步当前列表
			if(mRemoveShortcutList.isEmpty()){
				// With nothing removed, only the current order is sent to the server.
				doSyncShortcutList(getActivity());
			}else{

				String deleteAppList="";
				//添加到网络删除列表
				for (ShortcutBean shortcutBean:mRemoveShortcutList) {
					// Joins app ids with commas and no comma before the first; ids "12" and "34"
					// give "12,34".
					deleteAppList+= (TextUtils.isEmpty(deleteAppList)?"":",");
					deleteAppList+=shortcutBean.getAppId();
				}

				if (!TextUtils.isEmpty(deleteAppList))  {
					doDeleteShortcutList(getActivity(), deleteAppList);
				}

				mRemoveShortcutList.clear();
			}
		}
		
	}

	private void doDeleteShortcutList(final Context context, String deleteAppList) {

		// A successful delete is followed by a full sync of the saved list only when the parsed
		// status is 2001.
		ServerUtil.requestDeleteUserAppList(context, lightApp.defaultLoad.getDeleteUserAppListUrl(),
		        Constant.SID, deleteAppList, new CallBack() {

			        @Override
			        public void execute(Object... data) {

				        // The callback passes an Integer flag first, where 1 means success, and
				        // the response body second.
				        Integer flag = (Integer) data[0];

				        if (flag == 1) {
					        connectSuccess("" + data[1]);
				        } else {
					        connectFailure();
				        }
			        }

			        protected void connectSuccess(String data) {

				        BackValue backValue = JsonUtil.parserDeleteUserAppList(context, data);
				        if (backValue.getStatus() == 2001) {

					        doSyncShortcutList(context);
					        
				        }
			        }

			        protected void connectFailure() {
			        }
		        });
	}

	private void doSyncShortcutList(final Context context) {

		String syncAppList="";
		// Reads the list as saved by ShortcutManager rather than the in-memory one, so it sends
		// whatever order was last persisted.
		List<ShortcutBean> mShortcutList = ShortcutManager.loadShortcutList(context);
		for (ShortcutBean shortcutBean:mShortcutList) {
			syncAppList+=TextUtils.isEmpty(syncAppList)?"":",";
			syncAppList+=shortcutBean.getAppId();
		}

		// An empty saved list sends no request at all.
		if(!TextUtils.isEmpty(syncAppList)){
			ServerUtil.requestSyncUserAppList(getActivity(), lightApp.defaultLoad.getCommitUserAppListUrl(),
			        Constant.SID, syncAppList, new CallBack() {

				        @Override
				        public void execute(Object... data) {

					        Integer flag = (Integer) data[0];

					        if (flag == 1) {
						        connectSuccess("" + data[1]);
					        } else {
						        connectFailure();
					        }
				        }

				        protected void connectSuccess(String data) {

					        BackValue backValue = JsonUtil.parserDeleteUserAppList(context, data);
					        if (backValue.getStatus() == 2001) {
						        
					        }

				        }

				        protected void connectFailure() {
				        }

			        });

		}
		
	}

	@Override
	public boolean onBackPressed() {

		// True tells the caller that back was used to leave edit mode; outside edit mode it
		// returns false and the press is not consumed here.
		boolean mIsBack = false;

		if (mDraggableGridViewPager.isEditing()) {

			//保存删除项到本地
			doFinishRemove();

			mIsBack = stopEditMode();

		}

		return mIsBack;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 解析扫描返回结果
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {

			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");

			if (!TextUtils.isEmpty(scanResult)) {

				ShortcutBean def_data = new ShortcutBean(scanResult);

				ContentActivity.start(getActivity(), def_data, "ACTION_APP");
			}

		}
	}

	/**
	 * 更新快捷列表
	 * 
	 * @param new_data
	 *            最新的数据
	 */
	private void updateShortcutList(List<ShortcutBean> new_data) {

		//包含老数据对象
		List<ShortcutBean> oldShortcutList = new ArrayList<ShortcutBean>();
		//不包含老数据对象
		List<ShortcutBean> newShortcutList = new ArrayList<ShortcutBean>();

		// Splits the server list by equals into entries already present and entries that are new.
		for (ShortcutBean data : new_data) {
			if (mCurrentShortcutList.contains(data)) {
				oldShortcutList.add(data);
			} else {
				newShortcutList.add(data);
			}
		}

		if (!oldShortcutList.isEmpty()) {
			for (ShortcutBean old_data : oldShortcutList) {
				if (!mCurrentShortcutList.contains(old_data)) {
					//从集合中移出
					mCurrentShortcutList.remove(old_data);
				} else {
					//原位置替换为最新数据
					int idx = mCurrentShortcutList.indexOf(old_data);
					// An existing entry keeps its position, but its object is replaced by the
					// server's copy so its fields are current.
					mCurrentShortcutList.set(idx, old_data);
				}
			}
		}

		//有新数据 则添加新数据
		if (!newShortcutList.isEmpty()) {

			//置顶
			List<ShortcutBean> topShortcutList = new ArrayList<ShortcutBean>();
			//普通
			List<ShortcutBean> normalShortcutList = new ArrayList<ShortcutBean>();

			// When there are new entries, the list is rebuilt with TYPE_AT_TOP entries first,
			// existing ones before new ones, then the rest in the same order. Example: current [A,
			// T1 top] and new [N top, M] give [T1, N, A, M]. Entries absent from the server list
			// are kept.
			for (ShortcutBean shortcutBean : mCurrentShortcutList) {
				if (shortcutBean.getType() == ShortcutBean.TYPE_AT_TOP) {
					//置顶
					topShortcutList.add(shortcutBean);
				} else {
					normalShortcutList.add(shortcutBean);
				}
			}

			for (ShortcutBean shortcutBean : newShortcutList) {
				if (shortcutBean.getType() == ShortcutBean.TYPE_AT_TOP) {
					//置顶
					topShortcutList.add(shortcutBean);
				} else {
					normalShortcutList.add(shortcutBean);
				}
			}

			mCurrentShortcutList.clear();

			if (!topShortcutList.isEmpty()) {
				//先添加置顶
				mCurrentShortcutList.addAll(topShortcutList);
			}
			if (!normalShortcutList.isEmpty()) {
				//后添加普通
				mCurrentShortcutList.addAll(normalShortcutList);
			}
		}

		//更新本地数据
		ShortcutManager.saveShortcutList(mCurrentShortcutList, getActivity());

	}
	
	@Override
	protected void handlerMsg(Message msg) {
		// A reply that comes once the fragment is destroyed has no grid to draw on.
		if (!isAdded()) {
			return;
		}
		switch (msg.what) {
		case 3:

			// Binds whatever list refresh or connectSuccess left in mCurrentShortcutList and
			// forces normal mode.
			mAdapter.setData(mCurrentShortcutList);
			mAdapter.notifyDataSetChanged();
			drawPointLayout();

			mDraggableGridViewPager.setEditing(false);

			break;
		}
	}

	public void drawPointLayout() {

		mPointViewList.clear();

		mPointLayout.removeAllViews();

		LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		point_params.leftMargin = Utils.dip2px(getActivity(), 5);
		// No dots are drawn for a single page, so mPointViewList stays empty in that case.
		if (mDraggableGridViewPager.getPageCount() > 1) {
			for (int i = 0; i < mDraggableGridViewPager.getPageCount(); i++) {
				ImageView point = new ImageView(getActivity());
				point.setLayoutParams(point_params);
				point.setImageDrawable(point_normal);
				mPointViewList.add(point);
				mPointLayout.addView(point);
			}

			// A stored page past the end falls back to the last page. Example: Constant.position 3
			// with 2 pages selects dot 1 and moves the pager to page 1.
			if (Constant.position < mPointViewList.size()) {

				mPointViewList.get(Constant.position).setImageDrawable(point_select);

				mDraggableGridViewPager.setCurrentItem(Constant.position);

			} else {

				mPointViewList.get(mPointViewList.size() - 1).setImageDrawable(point_select);

				mDraggableGridViewPager.setCurrentItem(mPointViewList.size() - 1);

			}

		}
	}
	
	@Override
	protected void connectSuccess(String data) {
		
		BackValue backValue = JsonUtil.parserHome(getActivity(), data);

		// Nothing is merged when the server returns an empty list, but the local list is still
		// shown below.
		List<ShortcutBean> newShortcutList = (List<ShortcutBean>)backValue.getData();

		//有新数据时才更新
		if (!newShortcutList.isEmpty()) {
			//从数据库中查询删除表
			List<ShortcutBean> delShortcutList = AppDataManager.getInstance().get_app_deleted();
			
			if(delShortcutList!=null){
				for (ShortcutBean delShortcut:delShortcutList) {
					
					String appId = delShortcut.getAppId();
					//从新数据中移除要删除的 ，显示其他新添加数据项
					for (Iterator<ShortcutBean> iterator = newShortcutList.iterator(); iterator.hasNext();) {
						ShortcutBean shortcutBean = iterator.next();
						
						if (appId.equals(shortcutBean.getAppId())) {
							// The loop breaks right after removing through the list instead of the
							// iterator, so the iterator never advances over a changed list.
							newShortcutList.remove(shortcutBean);
							break;
						}
					}
				}
			}
			
			//更新原数据 ，添加新数据
			updateShortcutList(newShortcutList);
		}

		sendHandler(3);
		
	}
	
	@Override
	protected void connectFailure() {
		// On failure the locally loaded list is still bound and shown.
		sendHandler(3);
	}


}
