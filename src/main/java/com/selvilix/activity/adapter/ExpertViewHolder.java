/*
 * Holds the views of one ranking row for a RecyclerView: the container layout, the rank number,
 * the medal and avatar images, and the name and distance text. All of them are found once in the
 * constructor and exposed as public fields for an adapter to fill.
 */
package com.selvilix.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilix.ledongym.R;

public class ExpertViewHolder extends RecyclerView.ViewHolder{
    public TextView tv_number,tv_one_name,tv_one_km;
    public ImageView iv_jiangpai,iv_head_one;
    public RelativeLayout rl;
    public View itemView;
    public ExpertViewHolder(View itemView)
    {
        // RecyclerView needs the row view passed up so the base class can track it as the holder's
        // item view.
        super(itemView);
        rl=(RelativeLayout)itemView.findViewById(R.id.rl);
        iv_jiangpai=(ImageView)itemView.findViewById(R.id.iv_jiangpai);
        tv_number=(TextView)itemView.findViewById(R.id.tv_number);
        iv_head_one=(ImageView)itemView.findViewById(R.id.iv_head_one);
        tv_one_name=(TextView)itemView.findViewById(R.id.tv_one_name);
        tv_one_km=(TextView)itemView.findViewById(R.id.tv_one_km);
    }
}
