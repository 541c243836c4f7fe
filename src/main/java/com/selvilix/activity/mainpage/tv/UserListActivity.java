/*
 * Shows a horizontally scrolling TV list whose focused item is outlined by a highlight that
 * follows focus. onCreate inflates the layout, binds the views and installs a RecyclerViewBridge
 * on the MainUpView. Only then does it call setupList, which needs recyclerView and effectBridge
 * already assigned. Both the layout manager's child-selected callback and onFocusChange give the
 * bridge the new view together with the previous one held in focusedView, then replace it.
 */
package com.selvilix.activity.mainpage.tv;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selvilix.activity.adapter.GridViewHolder;
import com.selvilix.activity.adapter.RecyclerViewAdapter;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.recycle.OnChildSelectedListener;
import com.open.androidtvwidget.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;

public class UserListActivity extends ConnectStatus implements View.OnClickListener, View.OnFocusChangeListener {

	private ImageView backImage;
	private ImageButton connectHelpButton;
	RecyclerViewTV recyclerView;
	MainUpView mainUpView;
	RecyclerViewBridge effectBridge;
	/**
	 * Last view handed to the highlight bridge. It is null until the first selection or focus
	 * change and is overwritten each time, so the next move starts from it.
	 */
	private View focusedView;

	public void setupList(int orentation) {
		LinearLayoutManagerTV llm = new LinearLayoutManagerTV(this);
		llm.setOnChildSelectedListener(new OnChildSelectedListener() {
			@Override
			public void onChildSelected(RecyclerView arg0, View arg1, int arg2,
										int arg3) {
				// Raises the selected child above its siblings in drawing order before the
				// highlight moves onto it.
				arg1.bringToFront();
				effectBridge.setFocusView(arg1, focusedView, 1.0f);
				focusedView = arg1;

			}
		});
		llm.setOrientation(orentation);
		recyclerView.setLayoutManager(llm);
		recyclerView.setFocusable(true);
		RecyclerViewAdapter tvAdapter = new RecyclerViewAdapter(4, getApplicationContext());
		recyclerView.setAdapter(tvAdapter);
		tvAdapter.setOnItemClickListener(new GridViewHolder.GridItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {


			}

		});
	}

	/**
	 * Routes clicks by view id: the back image closes the screen and the help button opens
	 * ConnectHelpActivity; other ids do nothing.
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
			case R.id.iv_item_back:
				destroyActivity();
				break;
			case R.id.iv_item_connnect_help:
				activityPageChange(ConnectHelpActivity.class, null, false);
				break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		parentView = findViewById(R.id.user_list_main);
		Log.i("登录状态：", getInt("loginMark") + "");
		
		recyclerView = (RecyclerViewTV) findViewById(R.id.recyclerView);
		mainUpView = (MainUpView) findViewById(R.id.mainUpView1);
		mainUpView.setEffectBridge(new RecyclerViewBridge());
		backImage = (ImageView) findViewById(R.id.iv_item_back);
		connectHelpButton = (ImageButton) findViewById(R.id.iv_item_connnect_help);
		statusImage = (ImageView) findViewById(R.id.iv_item_connnect_type);
		// Reads back the bridge installed above; the cast requires the MainUpView to still hold a
		// RecyclerViewBridge.
		effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
		effectBridge.setUpRectResource(R.drawable.test_rectangle);
		int orentation = LinearLayoutManager.HORIZONTAL;
		setupList(orentation);
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		effectBridge.setFocusView(arg0, focusedView, 1.0f);
		focusedView = arg0;
	}
}
