/*
 * Feeds a RecyclerView with user-info cells. The constructor creates itemCount placeholder strings
 * that set the count, and every cell uses the item_userinfo layout wrapped in a GridViewHolder.
 * Binding tags each row with its placeholder string and gives the first four rows their own
 * backgrounds. Click handling sits in GridViewHolder, which receives the adapter's listener when
 * the holder is created.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> items;

    /**
     * Handed to each holder when it is created, so it must be set before the RecyclerView creates
     * holders for it to reach them.
     */
    private GridViewHolder.GridItemClickListener itemClickListener;
    private LayoutInflater inflater;



    public RecyclerViewAdapter(int itemCount, Context context) {
        items = new ArrayList<String>(itemCount);
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < itemCount; ++i) {
            items.add(String.valueOf(i));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public enum ITEM_TYPE{
        ITEM1,
        ITEM2,
        ITEM3,
        ITEM4
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed along, but the same layout is inflated for every type.
        return createGridViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGridViewHolder is the only source of holders in this
        // adapter.
        bindGridViewHolder((GridViewHolder)holder, position);
    }

    public void setOnItemClickListener(GridViewHolder.GridItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void bindGridViewHolder(GridViewHolder holder,int position)
    {

        // The tag is the position as a string, taken from the placeholder list; for example, the
        // third row gets "2".
        holder.itemView.setTag(items.get(position));

        // Positions 0 to 3 map to item_bg1 through item_bg4. From position 4 on, no background is
        // set here, so the row keeps whatever its layout or an earlier bind gave it.
        if(position==0){
            holder.linearLayout1.setBackgroundResource(R.drawable.item_bg1);
        }
        if(position==1){
            holder.linearLayout1.setBackgroundResource(R.drawable.item_bg2);
        }
        if(position==2){
            holder.linearLayout1.setBackgroundResource(R.drawable.item_bg3);
        }
        if(position==3){
            holder.linearLayout1.setBackgroundResource(R.drawable.item_bg4);
        }
    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType)
    {
        GridViewHolder holder1=null;

                View view1 = inflater.inflate(R.layout.item_userinfo, parent, false);

                // The adapter's listener is read now, not at click time.
                holder1 = new GridViewHolder(view1, this.itemClickListener);

        return holder1;
    }



}
