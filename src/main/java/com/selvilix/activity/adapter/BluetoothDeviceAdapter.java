/*
 * Shows a list of strings, one per row, in an AdapterView using the item_bluetooth layout. getView
 * inflates a row only when no recycled view is passed in and stores a holder in that view's tag.
 * It then writes the string at the given position into the holder's text view, and item ids are
 * simply positions.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilix.ledongym.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so getCount and getView always read the list's current contents; telling
     * the view about changes is up to the caller.
     */
    private List<String> items;

    public BluetoothDeviceAdapter(Context context,List<String> items){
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
            convertView=inflater.inflate(R.layout.item_bluetooth,parent,false);
            BluetoothViewHolder holder=new BluetoothViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Works for both fresh and recycled rows because every inflated row got its holder tag
        // just above.
        BluetoothViewHolder holder=(BluetoothViewHolder)convertView.getTag();
        String name=items.get(position);

        holder.getNameText().setText(name);

        return convertView;
    }


    /**
     * Looks up the name TextView once per inflated row, so recycled rows skip findViewById.
     */
    public class BluetoothViewHolder{
        private View itemView;
        private TextView nameText;
        public BluetoothViewHolder(View itemView)
        {
            this.itemView=itemView;
            nameText=(TextView)itemView.findViewById(R.id.bluetooth_itemname);
        }

        public TextView getNameText() {
            return nameText;
        }
    }
}
