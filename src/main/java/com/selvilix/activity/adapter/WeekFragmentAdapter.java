/*
 * Fills a RecyclerView with up to six ranking rows from a list of WeekBean.RankDataBean, each
 * drawn in an item_week layout. onCreateViewHolder inflates the row via newViewHolder and keeps
 * its views in a MyViewHolder, and onBindViewHolder hands it to bindViewHolder to fill one
 * position. Resource images come from loadBitmap and avatar URLs go to the BitmapUtils loader made
 * in the constructor.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilix.activity.adapter.entity.WeekBean;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

import java.util.List;

public class WeekFragmentAdapter extends RecyclerView.Adapter {
	/**
	 * Held by reference and read on every count and bind; it must not be null.
	 */
	private List<WeekBean.RankDataBean> data;
	private Context context;
	private BitmapUtils imageLoader;

	public WeekFragmentAdapter(Context context,List<WeekBean.RankDataBean>data) {
		this.context=context;
		this.data=data;
		this.imageLoader = new BitmapUtils(context);		
	}

	// Shows at most six ranking entries
	@Override
	public int getItemCount() {
		// For example, 2 rows give 2 items and 9 rows give 6.
		if (data.size()<6) {
			return data.size();
		}
		return 6;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		return newViewHolder(parent, i);
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		// The cast holds since onCreateViewHolder only creates MyViewHolder.
		bindViewHolder((MyViewHolder) holder, i);
	}


	public void bindViewHolder(MyViewHolder holder, int i) {
		
		// Positions 0, 2 and 4 get black and 1, 3 and 5 get bai.
		if((i+1)%2==1){
			holder.rootLayout.setBackground(new BitmapDrawable(loadBitmap(R.drawable.black)));
		}else{
			holder.rootLayout.setBackground(new BitmapDrawable(loadBitmap(R.drawable.bai)));
		}
		
		if (i==0) {
			holder.iv_jiangpai.setImageBitmap(loadBitmap(R.drawable.frist));
		}else if (i==1) {
			holder.iv_jiangpai.setImageBitmap(loadBitmap(R.drawable.sconed));
		}else if (i==2) {
			holder.iv_jiangpai.setImageBitmap(loadBitmap(R.drawable.three));
		}else{
			// Cleared so a recycled holder does not keep a badge from positions 0 to 2.
			holder.iv_jiangpai.setImageDrawable(null);
		}
		
		WeekBean.RankDataBean weekData=data.get(i);
		
		// One-based, so position 0 shows "1".
		String i1=String.valueOf(i+1);
		holder.tv_number.setText(i1);
		
		if (!TextUtils.isEmpty(weekData.getWxNickname())) {
			holder.tv_week_name.setText(weekData.getWxNickname());
		}else if(!TextUtils.isEmpty(weekData.getUserNickname())){
			holder.tv_week_name.setText(weekData.getUserNickname());
		}else{
			// The final fallback, shown even if empty.
			holder.tv_week_name.setText(weekData.getAccountName());
		}
		
		// A null or empty getWxHeadimgurl shows person_head1 instead of loading a URL.
		String name=weekData.getWxHeadimgurl();
		if(!TextUtils.isEmpty(name)){
			imageLoader.display(holder.iv_week_head, name);
		}else{
			holder.iv_week_head.setImageBitmap(loadBitmap(R.drawable.person_head1));
		}
		
		// The rank time text is shown as given, with no parsing or formatting, so any text is
		// accepted.
		holder.tv_week_time.setText(weekData.getRanktime());
		holder.tv_week_cal.setText(weekData.getCalorie());	
	}

	public Bitmap loadBitmap(int resourceId){
		return com.selvilix.utils.BitmapUtils.getBitmap(context, resourceId);
	}

	public MyViewHolder newViewHolder(ViewGroup parent, int i) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// attachToRoot is false so RecyclerView attaches the row itself, while parent gives the
		// layout params.
		View view = layoutInflater.inflate(R.layout.item_week, parent, false);
		view.findViewById(R.id.rl);
		view.findViewById(R.id.iv_jiangpai);
		view.findViewById(R.id.tv_number);
		view.findViewById(R.id.tv_week_name);
		view.findViewById(R.id.tv_week_time);
		view.findViewById(R.id.tv_week_cal);
		view.findViewById(R.id.iv_week_head);

		return new MyViewHolder(view);

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout rootLayout;
		public TextView tv_number,tv_week_name,tv_week_time,tv_week_cal;
		public ImageView iv_jiangpai,iv_week_head;

		/**
		 * Views are looked up once per holder, and each bind reuses these references.
		 */
		public MyViewHolder(View itemView) {
			super(itemView);
			this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
			this.iv_jiangpai = (ImageView) itemView.findViewById(R.id.iv_jiangpai);
			this.tv_number = (TextView) itemView.findViewById(R.id.tv_number);
			this.tv_week_name = (TextView) itemView.findViewById(R.id.tv_week_name);
			this.tv_week_time = (TextView) itemView.findViewById(R.id.tv_week_time);
			this.tv_week_cal = (TextView) itemView.findViewById(R.id.tv_week_cal);
			this.iv_week_head = (ImageView) itemView.findViewById(R.id.iv_week_head);	
		}
	}
}
