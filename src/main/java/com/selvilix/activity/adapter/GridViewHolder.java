/*
 * Holds the views of one user-info grid cell and forwards clicks on the whole row to a
 * GridItemClickListener, along with the holder's position. The holder registers itself as the
 * row's click listener in the constructor, so the listener given at creation is the one used for
 * the holder's whole life.
 */
package com.selvilix.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilix.ledongym.R;

public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private  GridItemClickListener listener;

    public  LinearLayout linearLayout1 ;
    public FrameLayout frameLayout1;
    public ImageView item_personal_imageView,iv_select_user1;
    public TextView tv_username,tv_day,tv_age,tv_height,tv_weight;


    public GridViewHolder(View itemView, GridItemClickListener listener) {

        super(itemView);
        linearLayout1 = (LinearLayout) itemView.findViewById(R.id.linearLayout1);//用户信息布局
        item_personal_imageView = (ImageView) itemView.findViewById(R.id.item_personal_imageView);//用户头像图片
        tv_username = (TextView) itemView.findViewById(R.id.tv_username);//用户姓名
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);//用户年龄

        tv_height=(TextView)itemView.findViewById(R.id.tv_height);
        tv_weight=(TextView)itemView.findViewById(R.id.tv_weight);

        // Stored once; a listener set on the adapter after this holder exists does not reach it.
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, the click is ignored.
        if (listener != null) {
            // The position is read at click time, so it reflects the row's current place rather
            // than the place it had when bound.
            listener.onItemClick(v, getPosition());
        }
    }

    public static interface GridItemClickListener {
        public void onItemClick(View view, int postion);
    }


}
