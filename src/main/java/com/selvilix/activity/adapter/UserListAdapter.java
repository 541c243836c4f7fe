/*
 * Binds user-info cells for a RecyclerView and gives position 0 a selected look. Each holder
 * records the visibility its frame and selection image had at inflation, so binding can show both
 * for position 0 and restore them for every other position. Positions 0 to 3 also get their own
 * backgrounds, and clicks go to an optional UserItemClickListener with the layout position read at
 * click time. getItemCount and createUserHolder read items and inflater directly, so both must be
 * non-null before the RecyclerView uses the adapter.
 */
package com.selvilix.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvilix.ledongym.R;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private List<String> items;
    private LayoutInflater inflater;
    private UserItemClickListener listener;
    /**
     * Set to true when position 0 is bound and to false when 1, 2 or 3 is; binding position 4 or
     * beyond leaves it unchanged, so it reflects the last of these binds rather than what is on
     * screen.
     */
    boolean firstItemSelected;






    public UserListAdapter(){

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createUserHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(UserViewHolder userViewHolder, int i) {
        bindUserHolder(userViewHolder, i);
    }

    public void bindUserHolder(final UserViewHolder holder,int position)
    {
        // Only position 0 makes the frame and selection image visible; other positions restore
        // the visibility they had when the layout was inflated.
        if(position==0){
            // Position 0 gets item_bg1 and positions 1 to 3 get item_bg2 to item_bg4 below; later
            // positions keep whatever background the reused view already has.
            holder.itemLayout.setBackgroundResource(R.drawable.item_bg1);
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.selectImage.setVisibility(View.VISIBLE);
            firstItemSelected=true;
        } else {
            // Needed because a holder that once showed position 0 would otherwise keep both views
            // visible when reused for another row.
            holder.frameLayout.setVisibility(holder.frameDefaultVisibility);
            holder.selectImage.setVisibility(holder.selectDefaultVisibility);
        }
        if(position==1){
            holder.itemLayout.setBackgroundResource(R.drawable.item_bg2);
            firstItemSelected=false;

        }
        if(position==2){
            holder.itemLayout.setBackgroundResource(R.drawable.item_bg3);
            firstItemSelected=false;

        }
        if(position==3){
            holder.itemLayout.setBackgroundResource(R.drawable.item_bg4);
            firstItemSelected=false;
        }
        // The handler is attached only when a listener exists at bind time.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read on click because the row may have shifted after binding.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos);

                }
            });
        }

    }

    public UserViewHolder createUserHolder(ViewGroup parent, int viewType)
    {

        // Not attached to the parent; RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_userinfo, parent, false);

        UserViewHolder holder = new UserViewHolder(view);

        return holder;
    }

    class UserViewHolder extends RecyclerView.ViewHolder{
        FrameLayout frameLayout ;
        ImageView selectImage;
        LinearLayout itemLayout;
        int frameDefaultVisibility;
        int selectDefaultVisibility;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            frameLayout=(FrameLayout)itemView.findViewById(R.id.frameLayout1);
            selectImage=(ImageView)itemView.findViewById(R.id.iv_select_user1);
            itemLayout=(LinearLayout)itemView.findViewById(R.id.linearLayout1);
            // Captured right after inflation, before any bind changes them, so these fields hold
            // the layout's own defaults.
            frameDefaultVisibility=frameLayout.getVisibility();
            selectDefaultVisibility=selectImage.getVisibility();
        }
    }

    public static interface UserItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public enum ITEM_TYPE{
        ITEM1,
        ITEM2,
        ITEM3,
        ITEM4
    }
}
