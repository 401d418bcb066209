/*
 * Builds each headline row in code and picks its layout from the item's type: 1 puts the title and
 * source beside one small image, 2 puts the title over a row of images, 3 puts the title over one
 * wide image, and any other type gets an empty row. The size fields are computed once in the
 * constructor from the screen width and a dip margin. getView then builds a row with one of the
 * item_* builders, or reuses a recycled one. It binds the row through a ViewHolder whose setData
 * loads text and images. When the footer is enabled, the last position is replaced by a shared
 * FooterView.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List adapter for headline rows built in code, not inflated. Each ShortcutBean's type picks one
 * of three layouts: 1 = text left of one small image, 2 = title over a row of images, 3 = title
 * over one wide image. Any other type gets an empty row.
 */
public class HeadLineAdapter extends BaseListAdapter {

    /**
     * Backing list for getCount, getItem and the footer position check, so it must not be null.
     */
    private List<ShortcutBean> list;
    private Context context;
    /**
     * Spacing in pixels, from dip2px(10). The size fields below are computed from it and
     * Constants.screen_width only once, in the constructor, so a later change to the screen width
     * does not reach rows built afterwards.
     */
    private int margin;
    private int width;
    private int height;
    private int height_big;
    private int text_size;
    private int source_text_size;

    public HeadLineAdapter(Context context,List<ShortcutBean> list) {
        super(context);
        this.context = context;
        this.list = list;
        margin = StringUtil.dip2px(context, 10);
        text_size = 18;
        source_text_size = 12;
        // Three thumbnails and three margins fill one row. With screen_width 1080 and margin 30,
        // width = (1080 - 90) / 3.0 = 330 px.
        width = (int) ((Constants.screen_width - margin * 3) / 3.0);
        // screen_width / 3 is integer division before the 0.625 scale. 1080 gives 360 * 0.625 =
        // 225 px, and 1000 gives 333 * 0.625 = 208 px.
        height = (int) ((Constants.screen_width / 3) * 0.625);
        // The type 3 image keeps the same 0.625 ratio across the full width minus two margins:
        // (1080 - 60) * 0.625 = 637.5, which the cast cuts down to 637.
        height_big =(int) ((Constants.screen_width - margin * 2) * 0.625);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShortcutBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With the footer enabled, the last position shows the one cached FooterView instead of
        // that item's row. The footer is built on first use and forwards its clicks to ml when ml
        // is set.
        if (footerViewEnable && position == list.size() - 1){
            if (footerView == null) {
                footerView = new FooterView(parent.getContext());
                AbsListView.LayoutParams pl = new AbsListView.LayoutParams(screen_width,ViewGroup.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(pl);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ml != null) {
                            ml.onClick(v);
                        }
                    }
                });
            }
            return footerView;
        }
        //hold the view type 1 to 3 to reduce creating views.
        int type = getItem(position).getType();
        // Image URLs come as one string joined by ';'. A string with no ';' gives a one-element
        // array holding the whole string.
        String[] imagesArray = getItem(position).getImgUrl().split(";");
        // A view is reused only when it is not the footer and carries holders under all three tag
        // keys. The holder is then read back under the key that matches this item's type, and only
        // its data is set.
        if (convertView != null && convertView != footerView
                && convertView.getTag(R.id.item_one)!=null&&convertView.getTag(R.id.item_two)!=null&&convertView.getTag(R.id.item_three)!=null){
            //set data only.
            switch (type) {
                case 1:

                    ViewHolder holder1 = (ViewHolder) convertView.getTag(R.id.item_one);
                    holder1.setData(position, type  ,imagesArray);
                    break;
                case 2:
                    ViewHolder holder2 = (ViewHolder) convertView.getTag(R.id.item_two);
                    holder2.setData(position, type ,imagesArray);
                    break;
                case 3:
                    ViewHolder holder3 = (ViewHolder) convertView.getTag(R.id.item_three);
                    holder3.setData(position, type ,imagesArray);
                    break;
            }
        }else{
            // A new row gets one holder, stored under the tag key of its type, so the type chooses
            // both the builder and the key.
            ViewHolder holder = new ViewHolder();
            switch (type) {
                case 1:
                    convertView = item_one(holder);
                    convertView.setTag(R.id.item_one, holder);
                    holder.setData(position, type ,imagesArray);
                    break;
                case 2:
                    // item_two creates one ImageView per URL, so the row is sized to this item's
                    // image count.
                    convertView = item_two(holder, imagesArray);
                    convertView.setTag(R.id.item_two, holder);
                    holder.setData(position, type ,imagesArray);
                    break;
                case 3:
                    convertView = item_three(holder);
                    convertView.setTag(R.id.item_three, holder);
                    holder.setData(position, type ,imagesArray);
                    break;

                // Unknown types get a bare View with no tag, and setData is not called for them.
                default:
                    convertView = new View(context);
                    break;
            }
        }


        // A click opens ContentActivity for this item with "ACTION_NEW". The listener is set on
        // every bind, which replaces the one left from the view's earlier position.
        if(getItem(position)!=null){
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContentActivity.start(context, getItem(position),"ACTION_NEW");
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the type 1 row. The image is pinned right, the title sits left of it and aligned with
     * its top, the source sits under the title and aligned with the image bottom, and a divider
     * lies below the image. Ids 1 to 4 need to be unique only within this RelativeLayout, because
     * the rules refer to them.
     */
    View item_one(ViewHolder holder) {
        RelativeLayout item_one = new RelativeLayout(context);
        AbsListView.LayoutParams item_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        item_one.setLayoutParams(item_params);

        holder.image = new ImageView(context);
        holder.image.setId(1);
        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
                width, height);

        image_params.setMargins(margin, margin, margin, margin);
        image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.image.setLayoutParams(image_params);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item_one.addView(holder.image);

        holder.title = new TextView(context);
        holder.title.setId(2);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.setMargins(margin, 0, 0, 0);
        title_params.addRule(RelativeLayout.ALIGN_TOP, holder.image.getId());
        title_params.addRule(RelativeLayout.LEFT_OF, holder.image.getId());
        holder.title.setLayoutParams(title_params);
        holder.title.setGravity(Gravity.LEFT);
        holder.title.setTextSize(text_size);
        holder.title.setMaxLines(2);
        holder.title.setTextColor(context.getResources().getColor(R.color.text_color_default));
        item_one.addView(holder.title);

        holder.source = new TextView(context);
        holder.source.setId(3);
        holder.source.setTextSize(source_text_size);
        RelativeLayout.LayoutParams source_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        source_params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.image.getId());
        source_params.addRule(RelativeLayout.ALIGN_LEFT, holder.title.getId());
        holder.source.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        holder.source.setLayoutParams(source_params);
        item_one.addView(holder.source);

        holder.line = new View(context);
        holder.line.setId(4);
        // The divider is 0.5dp high, converted to pixels, and spans the row inside both side
        // margins.
        RelativeLayout.LayoutParams line_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                StringUtil.dip2px(context, 0.5f));
        line_params.addRule(RelativeLayout.BELOW, holder.image.getId());
        line_params.setMargins(margin, 0, margin, 0);
        holder.line.setLayoutParams(line_params);
        holder.line.setBackgroundColor(context.getResources().getColor(R.color.background_color));
        item_one.addView(holder.line);

        return item_one;
    }

    /**
     * Builds the type 2 row: the title at top, a horizontal LinearLayout of images below it, then
     * the source and a divider. holder.image stays null here, which setData allows because for
     * type 2 it reads images_layout instead.
     */
    View item_two(ViewHolder holder, String... imagesArray) {
        RelativeLayout item_two = new RelativeLayout(context);
        AbsListView.LayoutParams item_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        item_two.setLayoutParams(item_params);

        holder.title = new TextView(context);
        holder.title.setId(1);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is inset one and a half margins on the left and two on the right. With margin
        // 30 that is 45 px and 60 px.
        title_params.setMargins(margin + margin / 2, margin, margin * 2, margin / 2);
        title_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.title.setLayoutParams(title_params);
        holder.title.setTextSize(text_size);
        holder.title.setTextColor(context.getResources().getColor(R.color.text_color_default));
        holder.title.setMaxLines(2);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        item_two.addView(holder.title);

        holder.images_layout = new LinearLayout(context);
        holder.images_layout.setId(2);
        RelativeLayout.LayoutParams images_layout_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        images_layout_params.addRule(RelativeLayout.BELOW, holder.title.getId());
        images_layout_params.setMargins(margin, margin / 2, margin, margin / 2);
        holder.images_layout.setLayoutParams(images_layout_params);
        for (int i = 0; i < imagesArray.length; i++) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(width, height);
            // Only the second image gets side margins of half a margin, which spaces three images
            // evenly. Weight 1 on every image also shares out any width left over.
            if (i == 1) {
                image_params.setMargins(margin / 2, 0, margin / 2, 0);
            }
            image_params.weight = 1.0f;
            image.setLayoutParams(image_params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.images_layout.addView(image);
        }
        item_two.addView(holder.images_layout);

        holder.source = new TextView(context);
        holder.source.setId(3);
        RelativeLayout.LayoutParams source_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        source_params.addRule(RelativeLayout.BELOW, holder.images_layout.getId());
        source_params.setMargins(margin, 0, margin, 0);
        holder.source.setLayoutParams(source_params);
        holder.source.setTextSize(source_text_size);
        holder.source.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        item_two.addView(holder.source);

        holder.line = new View(context);
        holder.line.setId(4);
        RelativeLayout.LayoutParams line_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                StringUtil.dip2px(context, 0.5f));
        line_params.addRule(RelativeLayout.BELOW, holder.source.getId());
        line_params.setMargins(margin, margin, margin, 0);
        holder.line.setLayoutParams(line_params);
        holder.line.setBackgroundColor(context.getResources().getColor(R.color.background_color));
        item_two.addView(holder.line);

        return item_two;
    }

    /**
     * Builds the type 3 row: the title, then one image as wide as the screen minus both margins
     * and height_big tall, then the source and a divider. holder.images_layout stays null.
     */
    View item_three(ViewHolder holder) {
        RelativeLayout item_three = new RelativeLayout(context);

        AbsListView.LayoutParams item_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        item_three.setLayoutParams(item_params);

        holder.title = new TextView(context);
        holder.title.setId(1);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.setMargins(margin + margin / 2, margin, margin * 2, margin / 2);
        title_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.title.setLayoutParams(title_params);
        holder.title.setTextSize(text_size);
        holder.title.setTextColor(context.getResources().getColor(R.color.text_color_default));
        holder.title.setMaxLines(2);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        item_three.addView(holder.title);

        holder.image = new ImageView(context);
        holder.image.setId(2);
        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
                Constants.screen_width - margin * 2, height_big);
        image_params.setMargins(margin, margin / 2, margin, margin / 2);
        image_params.addRule(RelativeLayout.BELOW, holder.title.getId());
        holder.image.setLayoutParams(image_params);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item_three.addView(holder.image);

        holder.source = new TextView(context);
        holder.source.setId(3);
        holder.source.setTextSize(source_text_size);
        RelativeLayout.LayoutParams source_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        source_params.addRule(RelativeLayout.BELOW, holder.image.getId());
        source_params.setMargins(margin, 0, margin, 0);
        holder.source.setLayoutParams(source_params);
        holder.source.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        item_three.addView(holder.source);

        holder.line = new View(context);
        holder.line.setId(4);
        RelativeLayout.LayoutParams line_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                StringUtil.dip2px(context, 0.5f));
        line_params.addRule(RelativeLayout.BELOW, holder.source.getId());
        line_params.setMargins(margin, margin, margin, 0);
        holder.line.setLayoutParams(line_params);
        holder.line.setBackgroundColor(context.getResources().getColor(R.color.background_color));
        item_three.addView(holder.line);
        return item_three;
    }

    /**
     * Holds the views that one builder created. Which fields are filled depends on the row type,
     * so it must only be bound with the type it was built for.
     */
    class ViewHolder {
        ImageView image;
        TextView title;
        TextView source;
        View line;
        LinearLayout images_layout;

        /**
         * Sets title and source from the item. Type 2 loads imagesArray[i] into the i-th child of
         * images_layout, but only when the two counts are equal; otherwise the images keep
         * whatever they showed before. Every other type loads just the first URL into image.
         */
        void setData(int position, int type ,String... imagesArray) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            title.setText(getItem(position).getTitle());
            source.setText(getItem(position).getSource());
            if(type==2){
                int count = images_layout.getChildCount();
                if(imagesArray.length==count){
                    for(int i=0;i<count;i++){
                        imageLoader.displayImage(imagesArray[i], (ImageView) images_layout.getChildAt(i));
                    }
                }
            }else{
                imageLoader.displayImage(imagesArray[0], image);
            }
        }
    }

}
