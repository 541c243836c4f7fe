/*
 * Lists teaching videos in a RecyclerView, reusing the SceneryItem entity: its image id, name,
 * describe-title and describe fields fill a cover, a name, an action type and a duration.
 * inflateViewHolder builds each row with decorated backgrounds and bindItem fills it. Clicks and
 * focus changes go to optional listener fields that are checked when each event fires.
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

import com.selvilix.activity.adapter.entity.SceneryItem;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

import java.util.List;

public class TeachModeAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<SceneryItem> items;

    public TeachModeAdapter(Context context, List<SceneryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((TeachModeViewHolder) viewHolder, position);
    }

    /**
     * Called through onBindViewHolder. The bound position is captured for the click callback, so
     * it reports the index as of this bind.
     */
    public void bindItem(TeachModeViewHolder viewHolder, final int position) {
        final SceneryItem item = items.get(position);

        // The cover bitmap is decoded from the item's resource id on every bind.
        viewHolder.coverImage.setImageBitmap(BitmapUtils.loadRawBitmap(context, item.getItemImgId()));
        viewHolder.nameText.setText(item.getNameOfItem());
        // The entity's title and description fields are shown as the action type and the duration.
        viewHolder.typeText.setText(item.getTitleOfDescribe());
        viewHolder.durationText.setText(item.getItemDescribe());

        // A handler is set on every bind and reads itemClickListener only at click time, so a
        // callback registered after binding still works; with none registered, a click does
        // nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    public class TeachModeViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText; //动作名称
        private TextView typeText; //动作类型
        private TextView durationText;//时长

        public TeachModeViewHolder(View rootView) {
            super(rootView);

            coverImage = (ImageView) rootView.findViewById(R.id.toach_video_img);
            nameText = (TextView) rootView.findViewById(R.id.toach_video_name);
            typeText = (TextView) rootView.findViewById(R.id.toach_video_type);
            durationText = (TextView) rootView.findViewById(R.id.toach_video_time);
        }
    }

    /**
     * Stays null until setItemClickListener is called.
     */
    private TeachModeItemClickListener itemClickListener;

    public void setItemClickListener(TeachModeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Inflates item_teach_mode without attaching it to parent. The cover gets a decoded frame
     * background, and the name background goes on a separate view, toach_video_name_bg.
     */
    public TeachModeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_teach_mode, parent, false);

        rootView.findViewById(R.id.toach_video_img).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.itemvideo_bg)));
        rootView.findViewById(R.id.toach_video_name_bg).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.small_toachbg)));

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        return new TeachModeViewHolder(rootView);
    }

    /**
     * Receives the position from the last bind and the SceneryItem, typed as Object.
     */
    public interface TeachModeItemClickListener {
        void onItemClick(int position, Object item);
    }

    private View.OnFocusChangeListener focusChangeListener;


}
