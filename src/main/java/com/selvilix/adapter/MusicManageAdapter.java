/*
 * Fills a list view with one music_manage_item row per MusicManageEntity, showing its rank and
 * song text. The list given at construction is read directly, so its size and order become the
 * adapter's count and positions.
 */
package com.selvilix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilix.entity.MusicManageEntity;
import com.selvilix.ledongym.R;

import java.util.List;

/**
 * 音乐管理列表: 每行为曲目序号和歌名, 选中标记 musicmanage_choosestate 默认不可见.
 */
public class MusicManageAdapter extends BaseAdapter {
	private List<MusicManageEntity> data;
	private Context context;

	public MusicManageAdapter(List<MusicManageEntity> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id shifts when entries before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row keep its layout params while
			// the list view attaches it.
			convertView = LayoutInflater.from(context).inflate(R.layout.music_manage_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.musicmanage_rank)).setText(data.get(position).getRank());
		((TextView) convertView.findViewById(R.id.musicmanage_song)).setText(data.get(position).getSong());
		return convertView;
	}
}
