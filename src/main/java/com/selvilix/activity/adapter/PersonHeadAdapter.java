/*
 * Feeds a RecyclerView with avatar cells. The constructor fills a list of itemCount placeholder
 * strings ("0", "1", ...), which only sets the count. Each bound cell shows the drawable at its
 * position in an eight-entry avatar table. Clicks go to an optional HeadItemClickListener together
 * with the cell's layout position at click time.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.List;

public class PersonHeadAdapter extends RecyclerView.Adapter<PersonHeadAdapter.HeadViewHolder> {

    /**
     * Only its size is used; the strings themselves are never shown.
     */
    private final List<String> items;

    private HeadItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Indexed directly by adapter position, so valid positions are 0..7; for example, position 2
     * shows person_head3.
     */
    private  int[] headImages={R.drawable.person_head1, R.drawable.person_head2,R.drawable.person_head3,R.drawable.person_head4,R.drawable.person_head5,R.drawable.person_head6,R.drawable.person_head7,
            R.drawable.person_head8};

    public PersonHeadAdapter(int itemCount, Context context) {
        // The capacity argument only presizes the list; the loop below adds the itemCount entries.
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

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHeadHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder personViewHolder, int i) {
        bindHeadHolder(personViewHolder, i);
    }

    public void bindHeadHolder(final HeadViewHolder holder,int position)
    {
        holder.headImage.setImageResource(headImages[position]);

        // The click handler is attached at bind time and only when a listener exists, so a
        // listener set later reaches a cell on that cell's next bind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read inside the click because the holder may have moved since binding; the
                    // holder is final so the anonymous class can use it.
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }


    }


    public void setOnItemClickListener(HeadItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public HeadViewHolder createHeadHolder(ViewGroup parent, int viewType)
    {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item, parent, false);

        HeadViewHolder holder = new HeadViewHolder(view);

        return holder;
    }

    class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView headImage;

        public HeadViewHolder(View itemView)
        {
            super(itemView);
            headImage=(ImageView)itemView.findViewById(R.id.iv_item);

        }
    }

    public static interface HeadItemClickListener {
        public void onItemClick(View view, int postion);
    }


}
