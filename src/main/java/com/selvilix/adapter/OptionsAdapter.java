/*
 * Backs a saved-account drop-down whose rows are maps holding the account text under "number" and
 * a delete icon resource id under "delimage". Clicks and remote-control keys on a row do nothing
 * locally. Each is turned into a Message for the handler given at construction, with the row
 * position in a Bundle, so the owning page decides what selecting, deleting or moving means.
 */
package com.selvilix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.ledongym.R;

import java.util.List;
import java.util.Map;

/**
 * 登录页保存帐号的下拉列表. 每行显示帐号("number")和删除图标("delimage"), 通过 handler 通知登录页:
 * 1 选中(selIndex), 2 删除(delIndex), 3/4 左右键离开列表(selIndex), 5/6 上下键移动(index).
 */
public class OptionsAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<Map<String, Object>> list;

	public OptionsAdapter(Context context, Handler handler, List<Map<String, Object>> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a ViewHolder stored as its tag, so later binds of the recycled view skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.option_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			holder.delImage = (ImageView) convertView.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The map values are cast directly: "number" must hold a String and "delimage" an Integer
		// resource id, or the cast throws.
		holder.textView.setText((String) list.get(position).get("number"));
		holder.delImage.setImageResource((Integer) list.get(position).get("delimage"));
		// Listeners are set again on every bind because a recycled row now stands for another
		// position, and each anonymous listener captures the final position of this bind.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, "selIndex", position);
			}
		});
		holder.delImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		convertView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press sends one message rather than one for
				// down and one for up.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					send(1, "selIndex", position);
					return true;
				case KeyEvent.KEYCODE_DEL:
					send(2, "delIndex", position);
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					send(3, "selIndex", position);
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					send(4, "selIndex", position);
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					send(5, "index", position);
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					send(6, "index", position);
					return true;
				}
				// Other keys return false so default focus movement and key handling still apply.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Builds a fresh Message per event; for example, send(2, "delIndex", 3) gives what 2 and a
	 * Bundle with 3 under "delIndex".
	 */
	private void send(int what, String key, int position) {
		Message message = new Message();
		message.what = what;
		Bundle data = new Bundle();
		data.putInt(key, position);
		message.setData(data);
		handler.sendMessage(message);
	}
}
