/*
 * Shows tip rows, each an icon and a line of HTML-styled text, from a list whose items are read as
 * TipsData. getView inflates list_item_tips only when no view is recycled and keeps a ViewHolder
 * as the view's tag. fill then picks the icon from the item's type and builds the text shown.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.TipsData;

import java.util.List;

public class TipsAdapter<T> extends BaseAdapter {
    public static int TYPE_CLOUD = 0;
    public static int TYPE_HISTORY = 1;

    private Context mContext;
    private List<T> mDataList;

    public TipsAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list is reordered.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This unchecked cast means every element must be a TipsData, whatever T is declared as;
        // otherwise it throws ClassCastException.
        final TipsData data = (TipsData) mDataList.get(position);

        TipsAdapter<T>.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tips, null);
            viewHolder = new ViewHolder(mContext, convertView, data);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(data,position);

        return convertView;
    }

    public class ViewHolder {
        private RelativeLayout item_layout;
        private ImageView mIconView;
        private TextView mTitleView;

        public ViewHolder(Context context, View view, TipsData data) {
            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            mIconView = (ImageView) view.findViewById(android.R.id.icon);
            mTitleView = (TextView) view.findViewById(android.R.id.title);
        }

        public void fill(TipsData data,int position) {
            // Only TYPE_HISTORY gets the history icon. Any other type, TYPE_CLOUD included, gets
            // the cloud icon.
            if (data.getType() == TYPE_HISTORY) {
                mIconView.setImageResource(R.drawable.image_history);
            } else {
                mIconView.setImageResource(R.drawable.image_cloud);
            }
            String title = data.getText();
            if (!TextUtils.isEmpty(title)) {
                // Rewrites the <hl> highlight tags as a font color span so that Html.fromHtml
                // renders them; for example "a<hl>b</hl>" becomes "a<font color=...>b</font>". A
                // null or empty text falls back to the item's title, which is rendered as HTML
                // too.
                title = title.replaceAll("<hl>", "<font color=\"#28c698\">").replaceAll("</hl>", "</font>");
            }else{
                title = data.getTitle();
            }
            mTitleView.setText(Html.fromHtml(title));
        }
    }
}
