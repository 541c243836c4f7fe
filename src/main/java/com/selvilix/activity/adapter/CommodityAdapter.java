/*
 * Fills a list with CommodityItem rows from the commodity_item layout: an image, a price, a name
 * and a hot label that is shown or hidden per item. Rows are inflated once and reused through a
 * holder kept in the view tag. On every bind, the three decorative backgrounds are loaded again
 * through BitmapUtils and set before the item data is written.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.adapter.entity.CommodityItem;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

import java.util.List;

public class CommodityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; getCount and getView read it directly, so positions must stay within its
     * size.
     */
    private List<CommodityItem> items;
    public CommodityAdapter(Context context,List<CommodityItem> items)
    {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null)
        {
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.commodity_item,parent,false);
            CommodityViewHolder holder=new CommodityViewHolder(convertView);
            convertView.setTag(holder);
        }

        // These lookups run on every getView call, unlike the holder's lookups, which run once per
        // inflated row.
        View  bgView =convertView.findViewById(R.id.iv_bg);
        // tv_price gets the goods background here and also receives the price text through the
        // holder, because both point at the same view.
        View  goodsBgView =convertView.findViewById(R.id.tv_price);
        View  buyBgView =convertView.findViewById(R.id.item_buy);
        // A new BitmapDrawable is wrapped around each loaded bitmap on every bind, for all three
        // backgrounds.
        bgView.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context,R.drawable.shoopingbg)));
        goodsBgView.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context,R.drawable.goodsbg)));
        buyBgView.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context,R.drawable.buy_bg)));

        CommodityViewHolder holder=(CommodityViewHolder)convertView.getTag();
        CommodityItem item=items.get(position);
        // getImgId is passed to loadRawBitmap as a resource id, in the same way as the drawable
        // ids above.
        holder.image.setImageBitmap(BitmapUtils.loadRawBitmap(context,item.getImgId()));
        holder.priceText.setText(item.getPrice());
        holder.nameText.setText(item.getName());
        // Both branches set visibility because a recycled row keeps the state of the item it
        // showed before; without the GONE branch a non-hot item could still show the label.
        if(item.isShow())
        {
            holder.hotLabel.setVisibility(View.VISIBLE);
        }else {
            holder.hotLabel.setVisibility(View.GONE);
        }



        return convertView;
    }
    class CommodityViewHolder
    {
        private View itemView;
        private ImageView image;
        private TextView hotLabel;
        private TextView priceText;
        private TextView nameText;
        public CommodityViewHolder(View itemView){
            this.itemView=itemView;
            image=(ImageView)itemView.findViewById(R.id.iv_item);
            hotLabel=(TextView)itemView.findViewById(R.id.isHot);
            priceText=(TextView)itemView.findViewById(R.id.tv_price);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
        }
    }
}
