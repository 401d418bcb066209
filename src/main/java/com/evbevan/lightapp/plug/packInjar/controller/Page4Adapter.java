/*
 * Lists Album items as cards, each a 10dp-inset block with a full-width rounded image and, under
 * it, the title on the left and a date on the right. Data arrives through putData, which swaps in
 * the whole list. getView builds a row once through ViewHolder.initView and rebinds it with
 * setDate on every call. Tapping a card opens TopicActivity for type 1 albums and ContentActivity
 * with "ACTION_APP" for all others.
 */
package com.evbevan.lightapp.plug.packInjar.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.Album;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.plug.packInjar.view.TopicActivity;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class Page4Adapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before putData is first called.
     */
    private List<Album> albunList=new ArrayList<>();
    private Context context;

    /**
     * Built once in the constructor and shared by every row's image load.
     */
    private DisplayImageOptions options;


    public Page4Adapter(Context context) {
        this.context=context;
        // Images are cached in memory and on disk and rotated per EXIF data. The same default
        // image shows while loading, on failure and for an empty URI, and images are drawn with
        // 6dp rounded corners.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
                showImageOnLoading(lightApp.getDefault_image_recommend_v()).showImageOnFail(lightApp.getDefault_image_recommend_v())
                .showImageForEmptyUri(lightApp.getDefault_image_recommend_v()).displayer(new RoundedBitmapDisplayer(StringUtil.dip2px(context, 6))).build();
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here. It does not notify the list view itself.
     */
    public synchronized void putData(List<Album> album) {
        this.albunList = album;
    }

    @Override
    public int getCount() {

        return albunList.size();
    }

    @Override
    public Album getItem(int position) {
        return albunList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Every card reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are built only when nothing is recycled; otherwise the holder comes back from the
        // tag.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=viewHolder.initView(context, position);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        viewHolder.setDate(position);
        return convertView;
    }

    class ViewHolder{
        RelativeLayout mainLayout;
        RelativeLayout item;
        ImageView imageView;
        TextView summary;
        TextView date;
        /**
         * position is not used during construction. The returned outer layout is what the list
         * displays and what receives clicks in setDate.
         */
        public View initView(Context context,int position){

            mainLayout=new RelativeLayout(context);
            AbsListView.LayoutParams main_params = new AbsListView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mainLayout.setLayoutParams(main_params);

            item = new RelativeLayout(context);
            RelativeLayout.LayoutParams item_params = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 10dp margin on all sides insets the card within the outer layout.
            item_params.setMargins(StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 10));
            item.setLayoutParams(item_params);


            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    Constants.screen_width, Constants.screen_width / 5 * 2 + StringUtil.dip2px(context, 10));
            imageView.setLayoutParams(imgParams);
            // Id 1 is the anchor both text views align to: the title goes under it on the left,
            // the date under it on the right.
            imageView.setId(1);

            summary = new TextView(context);
            RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            summaryParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
            summaryParams.addRule(RelativeLayout.BELOW, 1);
            summary.setTextColor(0xff000000);
            summary.setLayoutParams(summaryParams);

            date = new TextView(context);
            RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            dateParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            dateParams.addRule(RelativeLayout.BELOW, 1);
            date.setTextColor(0xff888888);
            date.setLayoutParams(dateParams);

            item.addView(imageView);
            item.addView(summary);
            item.addView(date);
            mainLayout.addView(item);
            return mainLayout;
        }

        /**
         * Binds image, title and date for the item at position. It replaces the click listener on
         * each bind, so a recycled card opens its current album.
         */
        void setDate(final int position){
            ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(), imageView, options);
            summary.setText(getItem(position).getTitle());
            date.setText(getItem(position).getmDate());

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // Only type 1 goes to TopicActivity with the album; any other value, e.g. 0 or 2,
                // opens ContentActivity.
                if(getItem(position).getType()==1){
                    TopicActivity.start(context,getItem(position));
                }else{
                    ContentActivity.start(context,getItem(position), "ACTION_APP");
                }
                }
            });
        }





    }
}
