/*
 * Shows scenery entries in a RecyclerView, with every row inflated from one card layout and filled
 * from an entity's image resource id and three texts. RecyclerView calls onCreateViewHolder, which
 * hands off to inflateViewHolder to build the row and its backgrounds. It then calls
 * onBindViewHolder, which casts to SceneryViewHolder and hands off to bindItem. Clicks and focus
 * changes go to optional listener fields that are read only when each event fires.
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

public class SceneryAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<SceneryItem> items;

    public SceneryAdapter(Context context, List<SceneryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created or bound.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds for holders made by this adapter, because onCreateViewHolder only returns
        // what inflateViewHolder builds.
        bindItem((SceneryViewHolder) viewHolder, position);
    }

    /**
     * The position is captured for the click callback, so it reports the row's index as of this
     * bind.
     */
    public void bindItem(SceneryViewHolder viewHolder, final int position) {
        final SceneryItem item = items.get(position);

        // The cover is decoded from the item's resource id on every bind, through
        // BitmapUtils.loadRawBitmap.
        viewHolder.coverImage.setImageBitmap(BitmapUtils.loadRawBitmap(context, item.getItemImgId()));
        viewHolder.nameText.setText(item.getNameOfItem());
        viewHolder.titleText.setText(item.getTitleOfDescribe());
        viewHolder.descriptionText.setText(item.getItemDescribe());

        // A handler is installed on every bind and checks the callback field only at click time,
        // so a listener set after binding still gets clicks; with none set, a click does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    public class SceneryViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView titleText;
        private TextView descriptionText;

        public SceneryViewHolder(View rootView) {
            super(rootView);

            coverImage = (ImageView) rootView.findViewById(R.id.sc_item_img);
            nameText = (TextView) rootView.findViewById(R.id.sc_item_name);
            titleText = (TextView) rootView.findViewById(R.id.sc_item_introduce_title);
            descriptionText = (TextView) rootView.findViewById(R.id.sc_item_introduce);
        }
    }

    /**
     * Stays null until setItemClickListener is called.
     */
    private SceneryItemClickListener itemClickListener;

    public void setItemClickListener(SceneryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Inflates the card without attaching it, since RecyclerView attaches rows itself. The card
     * and name-label backgrounds are decoded once per created holder, not once per bind.
     */
    public SceneryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_scenery_cruise, parent, false);

        rootView.findViewById(R.id.sc_item).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.sc_item_bg)));
        rootView.findViewById(R.id.sc_item_name).setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.sc_item_namebg)));

        // Focus events on the row root reach focusChangeListener only when that field is non-null.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        return new SceneryViewHolder(rootView);
    }

    /**
     * Receives the position from the last bind and the SceneryItem itself, typed as Object.
     */
    public interface SceneryItemClickListener {
        void onItemClick(int position, Object item);
    }

    private View.OnFocusChangeListener focusChangeListener;


}
