/*
 * Shows images, one ImgResourceId per cell, using the item_gridview layout. getView inflates a
 * cell only when no recycled view is given and keeps the cell's ImageView in a tag holder. It then
 * sets the image from the item's resource id, and positions double as item ids.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvilix.activity.adapter.entity.ImgResourceId;
import com.selvilix.ledongym.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
   /**
    * Read directly by getCount and getView, so positions must lie in 0..size-1.
    */
   private List<ImgResourceId> images;
   private Context context;
   public ImageAdapter(List<ImgResourceId> images,Context context){
       this.images=images;
       this.context=context;
   }
    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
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
            convertView=inflater.inflate(R.layout.item_gridview,parent,false);
            ImageViewHolder holder=new ImageViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Recycled cells and newly inflated cells both carry the holder set just above.
        ImageViewHolder holder=(ImageViewHolder)convertView.getTag();
        ImgResourceId item=images.get(position);
        // setImageResource treats the id as a drawable resource, so getImageId must return one.
        holder.imageView.setImageResource(item.getImageId());
        return convertView;
    }

    /**
     * Declared static, so holders keep no reference to the adapter.
     */
    static class ImageViewHolder{
       private View itemView;
       private ImageView imageView;
      public ImageViewHolder(View itemView)
      {
          this.itemView=itemView;
          imageView=(ImageView)itemView.findViewById(R.id.chooseImg);
      }
    }


}
