/*
 * Binds a list of MyMessage items to swipeable rows in MyInfoActivity. Each row is a horizontal
 * scroll view whose content fills the screen width and hides a delete button to its right. getView
 * fills a new or recycled row and adds a touch listener that tells a tap, which opens
 * InfoDetailActivity, from a swipe, which snaps the delete area fully open or shut; it also wires
 * the delete button and the batch checkbox. Checked messages collect in deleteFlagList, which
 * showDeleteCount mirrors onto the activity's delete_all button, and the adapter reads and writes
 * the activity's is_click, select_all and is_click_select_all fields directly.
 */
package com.evbevan.lightapp.controller.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.MyMessage;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.view.user.InfoDetailActivity;
import com.evbevan.lightapp.view.user.MyInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter {
    private MyInfoActivity context;
    private List<MyMessage> myMessageList;
    private DisplayImageOptions options;
    /**
     * Row width in pixels given to content_layout, so that the content alone fills the visible
     * part of the row.
     */
    private int screentWidth;
    /**
     * Position of the last row whose delete button was tapped; it is set just before that row's
     * message is sent to the server and removed locally.
     */
    private int flag = 0;
    /**
     * Called after a single-row delete; it must be set before any delete button is tapped, because
     * it is called without a null check.
     */
    Listener mListener;
    /**
     * Holder of whichever row getView bound most recently. It moves on every call, so the touch
     * listener reads its own row's holder from the view tag instead.
     */
    private  ViewHolder holder;
    /**
     * Each holder created on inflation is appended here and recycled rows are not added again, so
     * its size counts inflated rows, not messages.
     */
    private   List<ViewHolder> viewHolders=new ArrayList<ViewHolder>();
    /**
     * Messages checked for batch deletion; contains and remove match entries by MyMessage.equals.
     */
    private List<MyMessage> deleteFlagList=new ArrayList<MyMessage>();
    public InfoListAdapter(MyInfoActivity context, int screentWidth, List<MyMessage> myMessageList) {
        this.context = context;
        this.screentWidth = screentWidth;
        this.myMessageList = myMessageList;
        // The same notification drawable shows while loading, for a missing URL and on failure,
        // and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.info_notifiaction)
                .showImageForEmptyUri(R.drawable.info_notifiaction)
                .showImageOnFail(R.drawable.info_notifiaction)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }
     /**
      * Implemented by the activity so it can react after a row is deleted with that row's own
      * button.
      */
     public  interface Listener{
         public  void hiddenLine();
     }
    public  void  setListener(Listener mListener){
        this.mListener=mListener;
    }

    public List<MyMessage> getMyMessageList() {
        return myMessageList;
    }

    public void setMyMessageList(List<MyMessage> myMessageList) {
        this.myMessageList = myMessageList;
    }

    public List<ViewHolder> getViewHolders() {
        return viewHolders;
    }

    public void setViewHolders(List<ViewHolder> viewHolders) {
        this.viewHolders = viewHolders;
    }

    public List<MyMessage> getDeleteFlagList() {
        return deleteFlagList;
    }

    public void setDeleteFlagList(List<MyMessage> deleteFlagList) {
        this.deleteFlagList = deleteFlagList;
    }

    public ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public int getCount() {
        return myMessageList.size();
    }

    @Override
    public MyMessage getItem(int position) {
        return myMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a row above is deleted.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_info_listview, parent, false);
            holder = new ViewHolder();
            holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
            holder.delete_layout = convertView.findViewById(R.id.delete_layout);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            holder.delete.setTag(position);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.logo_image = (ImageView) convertView.findViewById(R.id.logo_image);
            holder.content_layout = convertView.findViewById(R.id.content_layout);
            holder.check_delete=(CheckBox)convertView.findViewById(R.id.check_delete);


            holder.time=(TextView)convertView.findViewById(R.id.time);
            holder.title=(TextView)convertView.findViewById(R.id.title);
            // Widening content_layout to screentWidth pushes delete_layout past the right edge, so
            // it is revealed only by scrolling; the params object is changed in place before the
            // view's first layout.
            ViewGroup.LayoutParams lp = holder.content_layout.getLayoutParams();
            lp.width = screentWidth;
            // The tag lets later getView calls and the touch listener recover this row's holder.
            convertView.setTag(holder);
            viewHolders.add(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(myMessageList.get(position).getLogoUrl(), holder.logo_image, options);
        holder.content.setText(myMessageList.get(position).getContent());
        holder.title.setText(myMessageList.get(position).getTitle());
        holder.time.setText(myMessageList.get(position).getTime());
        // A new listener replaces the old one on every bind, and its four fields keep the press
        // start and the latest finger position in raw screen pixels for the current gesture.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            float xDownInScreen;
            float yDownInScreen;
            float xInScreen;
            float yInScreen;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDownInScreen = event.getRawX();
                        yDownInScreen = event.getRawY();
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY();
                        break;
                    // 手指移动
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY();
                        break;
                    // 手指抬起事件
                    case MotionEvent.ACTION_UP:
                        // 如果手指起始位置和结束位置没有太大变化，我们更倾向于当前是一次点击事件，而非划动事件
                        float lenX = Math.abs(xDownInScreen - xInScreen);
                        float lenY = Math.abs(yDownInScreen - yInScreen);
                        // Tap test: a press at (100, 50) released at (102, 51) moves 2 and 1
                        // pixels, which is under both limits of 4 and 2, so the message opens in
                        // InfoDetailActivity and the row is not snapped.
                        if (lenX < 4 && lenY < 2) {

                            Intent intent = new Intent();
                            intent.putExtra("MyMessage", getItem(position));
                            intent.setClass(context, InfoDetailActivity.class);
                            context.startActivity(intent);
                            return false;
                        }

                        // Uses the touched row's own holder from its tag rather than the shared
                        // holder field, which may point at another row by now.
                        ViewHolder viewHolder = (ViewHolder) v.getTag();

                        final int scrollX = viewHolder.hSView.getScrollX();
                        final int actionW = viewHolder.delete_layout.getWidth();
                        // Snaps to the nearer end. With a 200-pixel delete area, a release at
                        // scrollX 90 closes the row, and a release at 120 opens it fully to 200.
                        if (scrollX < (actionW / 2)) {
                            viewHolder.hSView.smoothScrollTo(0, 0);
                        } else {
                            viewHolder.hSView.smoothScrollTo(actionW, 0);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }

        });


        // A recycled row may still be scrolled open from its previous message, so it is shut
        // before it shows the new one.
        if (holder.hSView.getScrollX() != 0) {
            holder.hSView.scrollTo(0, 0);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message id is read before the local list changes, so the request names the
                // tapped message; the row is then removed locally without waiting for the
                // callback.
                flag = position;
                ServerUtil.requestDeleteMessage(lightApp.defaultLoad.getDeleteMessageUrl(), myMessageList.get(flag).getMsgID(), Constant.SID, new CallBack() {
                    @Override
                    public void execute(Object... params) {
                        int code = (int) params[0];
                        String content = params[1] + "";
                    }
                });
                // A checked row leaves the batch selection with it.
                deleteFlagList.remove(myMessageList.remove(flag));
                showDeleteCount();
                // Rebinding after the removal gives each later row listeners that capture its new
                // position.
                notifyDataSetChanged();
                mListener.hiddenLine();

            }
        });
        // A recycled row shows whether its own message is checked, without calling the old
        // listener, and has its checkbox while batch mode is on.
        holder.check_delete.setVisibility(context.is_click ? View.VISIBLE : View.GONE);
        holder.check_delete.setOnCheckedChangeListener(null);
        holder.check_delete.setChecked(deleteFlagList.contains(myMessageList.get(position)));
        holder.check_delete.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){

                    deleteFlagList.add(myMessageList.get(position));
                }else{

                    // Unchecking any single row also turns off the activity's select-all mode and
                    // resets the text of its select-all button.
                    context.select_all.setText(context.getResources().getString(R.string.select_all));
                    context.is_click_select_all=false;
                    if(deleteFlagList.contains(myMessageList.get(position))){

                        deleteFlagList.remove(myMessageList.get(position));

                    }
                }
                // The count on the button is refreshed after both checking and unchecking.
                showDeleteCount();

            }});


        return convertView;
    }

    /**
     * Shows the checked count on the activity's delete-all button. When nothing is checked, the
     * button goes back to its normal style and loses the count.
     */
    public void showDeleteCount() {
        // For example, three checked messages show the delete_all string followed by (3), in the
        // selected text color on the focus background.
        if(deleteFlagList.size()==0){

            context.delete_all.setText(context.getResources().getString(R.string.delete_all));
            context.delete_all.setTextColor(context.getResources().getColor(R.color.delete_all_normal_text_color));
            context.delete_all.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete_normal));

        }else{
            context.delete_all.setTextColor(context.getResources().getColor(R.color.delete_all_select_text_color));
            context.delete_all.setText(context.getResources().getString(R.string.delete_all)+"("+deleteFlagList.size()+")");
            context.delete_all.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete_foucse));
        }
    }

    /**
     * Non-static inner class that holds one inflated row's views and is reused each time that row
     * is recycled.
     */
    public class ViewHolder {

        public Button delete;
        public HorizontalScrollView hSView;
        public CheckBox check_delete;
        public ImageView logo_image;
        public TextView content;
        public View content_layout;
        public View delete_layout;
        public TextView time;
        public TextView title;

    }
}
