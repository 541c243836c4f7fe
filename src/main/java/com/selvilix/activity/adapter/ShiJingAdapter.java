/*
 * Lists remote scenery videos from ShiJingBean.DataBean records, using the same card layout as the
 * scenery list plus a duration line. Rows are built by inflateViewHolder and filled by bindItem
 * through RecyclerView's create and bind callbacks. Cover images come from URLs through one
 * BitmapUtils instance made in the constructor, while fixed backgrounds use the static
 * loadRawBitmap. A click hands the record's URL, image URL, name, title and audio fields to the
 * registered listener as separate strings.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.adapter.entity.ShiJingBean;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.LogUtils;

import java.util.List;

public class ShiJingAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<ShiJingBean.DataBean> items;
    /**
     * A single loader, built from the context, is reused for every row.
     */
    private com.selvilix.utils.BitmapUtils imageLoader;

    public ShiJingAdapter(Context context, List<ShiJingBean.DataBean> items) {
        this.context = context;
        this.items = items;

        imageLoader = new com.selvilix.utils.BitmapUtils(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ShiJingViewHolder) viewHolder, position);
    }

    public void bindItem(final ShiJingViewHolder viewHolder, final int position) {
        final ShiJingBean.DataBean lisBean = items.get(position);
        // Logs the loader, the target view and the image URL before each display call.
        LogUtils.logInfo("ShiJingAdapter", "bitmapUtils:" + imageLoader + ",holder.sc_item_img:" + viewHolder.coverImage + ",lisBean.getImgurl():" + lisBean.getImgurl());
        // Loads the cover into the row's ImageView from the record's image URL, using the shared
        // loader.
        imageLoader.display(viewHolder.coverImage, lisBean.getImgurl());
        viewHolder.nameText.setText(lisBean.getName());
        // The title label is the same fixed text (scenery introduction) on every row; the record's
        // title goes into the description view instead.
        viewHolder.titleText.setText("美景介绍");
        viewHolder.descriptionText.setText(lisBean.getTitle());
        System.out.println("实景漫游时间" + lisBean.getTime());
        // The time is shown as minutes: with a time of 5 the label reads " 视频时长：5分钟".
        viewHolder.durationText.setText(" 视频时长：" + lisBean.getTime() + "分钟");


        // The click handler is installed only if a callback is already registered at bind time.
        // setItemClickListener must therefore be called before rows are bound; rows bound earlier
        // get no click handler until they are bound again.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's layout position at click time instead of the bind-time
                    // parameter, which this local shadows.
                    int position = viewHolder.getLayoutPosition();
                    String url = lisBean.getUrl();
                    String imgUrl = lisBean.getImgurl();
                    String name = lisBean.getName();
                    String title = lisBean.getTitle();
                    String audio = lisBean.getAudio();
                    itemClickListener.onItemClick(viewHolder.itemView, position, url, imgUrl, name, title, audio);
                }
            });
        }
    }

    public class ShiJingViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage; //实景图片
        private TextView nameText; //景点名称
        private TextView titleText; //美景介绍
        private TextView descriptionText;//美景描述
        private TextView durationText;//实景漫游时长

        public ShiJingViewHolder(View rootView) {
            super(rootView);

            coverImage = (ImageView) rootView.findViewById(R.id.sc_item_img);
            nameText = (TextView) rootView.findViewById(R.id.sc_item_name);
            titleText = (TextView) rootView.findViewById(R.id.sc_item_introduce_title);
            descriptionText = (TextView) rootView.findViewById(R.id.sc_item_introduce);
            durationText = (TextView) rootView.findViewById(R.id.sc_item_time);


        }
    }

    /**
     * Stays null until setItemClickListener is called, and is checked at bind time, not at click
     * time.
     */
    private ShiJingItemClickListener itemClickListener;

    public void setItemClickListener(ShiJingItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Uses the same inflation and background decoration as the scenery card. Focus events go to
     * focusChangeListener when it is non-null.
     */
    public ShiJingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_scenery_cruise, parent, false);

        rootView.findViewById(R.id.sc_item).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.sc_item_bg)));
        rootView.findViewById(R.id.sc_item_name).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.sc_item_namebg)));

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        return new ShiJingViewHolder(rootView);
    }

    /**
     * Receives the clicked row view, its layout position and the record's strings in the order
     * url, imgUrl, name, title, audio.
     */
    public interface ShiJingItemClickListener {
        void onItemClick(View view, int position, String url, String imgUrl, String name, String title, String audio);
    }


    private View.OnFocusChangeListener focusChangeListener;


}
