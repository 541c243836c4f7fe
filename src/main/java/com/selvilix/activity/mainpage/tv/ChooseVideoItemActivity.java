/*
 * Shows a horizontal list of exercise videos or teaching items that can be browsed with a TV
 * remote, and sends a selection on to the next screen. Intent extras read in initView pick the
 * mode. showActivity 1 parses a JSON video list into a ShiJingAdapter whose clicks open
 * PlayActivity, while 2 and 3 build fixed SceneryItem lists whose clicks open
 * ChooseVideoChildItemActivity. The same extras pick the title through updateTitleText. A
 * MainUpView effect bridge scales the focused view, and focusedView is shared between the list's
 * selection listener and the title buttons' focus listener so each move starts from the last one.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.activity.adapter.entity.SceneryItem;
import com.selvilix.activity.adapter.entity.ShiJingBean;
import com.selvilix.activity.adapter.SceneryAdapter;
import com.selvilix.activity.adapter.ShiJingAdapter;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.customview.SpacingItemDecoration;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.ExerciseResultPopup;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.recycle.OnChildSelectedListener;
import com.open.androidtvwidget.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 具体视频选择列表页
 */
public class ChooseVideoItemActivity extends ConnectStatus
		implements View.OnClickListener, View.OnFocusChangeListener {

	private RecyclerViewTV videoRecyclerView; // 视频列表
	private Dialog loadingDialog; // 加载框

	// 教学部分
	private int[] itemImageIds; // 项目图片数组
	/**
	 * Parallel to itemImageIds and itemDescribeIds: the build loop reads all three at the same
	 * index, so each must be at least as long as itemImageIds.
	 */
	private int[] itemNameIds;// 项目名称数组
	private int describeTitleId; // 描述标题
	private int[] itemDescribeIds;// 描述数组
	

	private List<SceneryItem> sceneryItems; // 列表数组
	
	private ImageView logoView; // logoView
	private ImageButton backButton; // 返回按钮
	private ImageButton helpButton; // 帮助按钮
	private TextView titleText; // 标题

	/**
	 * 1 means a JSON video list passed in the extras, 2 means five built-in teaching items, 3
	 * means four; it also selects the title.
	 */
	private int showActivity; // 判断进入是哪类活动页
	/**
	 * Last view handed to effectBridge, kept so the next focus move can start from it; both the
	 * list selection listener and onFocusChange write it.
	 */
	private View focusedView; // 焦点View
	private MainUpView mainUpView;
	private RecyclerViewBridge effectBridge;

	private int flag;
	private int dataType; // 器材类型

	private ExerciseResultPopup exitPopup; // 退出弹框

	private String message; // 视频列表 JSON 数据
	private List<View> views = new ArrayList<View>();

	private void initView() {
		sceneryItems = new ArrayList<SceneryItem>();
		// The launching intent must carry extras; an absent int key comes back as 0.
		showActivity = getIntent().getExtras().getInt("showActivity");
		flag = getIntent().getExtras().getInt("flag");
		dataType = getIntent().getExtras().getInt("dataType");
		if (showActivity == 1) {
			message = getIntent().getExtras().getString("message");
			System.out.println("message" + message);
		} else if (showActivity == 2) {
			itemImageIds = new int[] { R.drawable.toach1, R.drawable.toach2, R.drawable.toach3, R.drawable.toach4,
					R.drawable.toach5 };
			itemNameIds = new int[] { R.string.my_toach_name, R.string.my_toach_name2, R.string.my_toach_name3,
					R.string.my_toach_name4, R.string.my_toach_name5 };

			describeTitleId = R.string.introduce_toach_title;

			// The fifth item uses a different description string from the first four.
			itemDescribeIds = new int[] {R.string.my_toach_file,R.string.my_toach_file,R.string.my_toach_file,
					R.string.my_toach_file,R.string.my_toach_file2};
		} else if (showActivity == 3) {
			itemImageIds = new int[] { R.drawable.toach1, R.drawable.toach2, R.drawable.toach3, R.drawable.toach4 };
			itemNameIds = new int[] { R.string.my_toach_name, R.string.my_toach_name2, R.string.my_toach_name3,
					R.string.my_toach_name4 };

			describeTitleId = R.string.introduce_toach_title;

			itemDescribeIds = new int[] {R.string.my_toach_file,R.string.my_toach_file,R.string.my_toach_file,
					R.string.my_toach_file};
		}

		loadingDialog = createLoadingDialog(ChooseVideoItemActivity.this, "正在努力加载中---"); // 加载框
		// statusImage is a ConnectStatus field, bound here to the title bar's connection-type
		// icon.
		statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		backButton = (ImageButton) findViewById(R.id.basetitle_back);
		backButton.setOnClickListener(this);
		// Both title buttons start unfocusable so remote focus cannot land on them before a list
		// item has been selected; onChildSelected turns focus back on.
		backButton.setFocusable(false);
		backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
		backButton.setOnFocusChangeListener(this);
		helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
		helpButton.setOnClickListener(this);
		helpButton.setFocusable(false);

		helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		helpButton.setOnFocusChangeListener(this);

		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		// Default title, kept when updateTitleText finds no dataType and showActivity pair it
		// handles.
		titleText.setText(R.string.ld_nomachine_title);
		updateTitleText();

		videoRecyclerView = (RecyclerViewTV) findViewById(R.id.choose_video_item_recyclerView);

		mainUpView = (MainUpView) findViewById(R.id.choose_video_item_mainUpView);
		mainUpView.setEffectBridge(new RecyclerViewBridge());
		effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();

		final LinearLayoutManagerTV layoutManager = new LinearLayoutManagerTV(ChooseVideoItemActivity.this);
		layoutManager.setLeftPadding((int) getResources().getDimension(R.dimen.px250));
		layoutManager.setRightPadding((int) getResources().getDimension(R.dimen.px150));

		layoutManager.setOnChildSelectedListener(new OnChildSelectedListener() {

			@Override
			public void onChildSelected(RecyclerView parent, View itemView, int position, int action) {
				// The first selection in the list makes the title buttons reachable; on later
				// selections these checks do nothing.
				if (backButton != null && !backButton.isFocusable()) {
					backButton.setFocusable(true);
				}
				if (helpButton != null && !helpButton.isFocusable()) {
					helpButton.setFocusable(true);
				}

				// Raises the item in draw order so its enlarged frame draws over its neighbours
				// rather than under them.
				itemView.bringToFront();

				// 缩放
				effectBridge.setFocusView(itemView, focusedView, 1.2f);
				focusedView = itemView;

			}
		});

		layoutManager.setOrientation(LinearLayoutManagerTV.HORIZONTAL);
		videoRecyclerView.setLayoutManager(layoutManager);

		// Only the children take focus, not the list container.
		videoRecyclerView.setFocusable(false);

		int spacing = getResources().getDimensionPixelSize(R.dimen.px70);
		videoRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

		// Modes 2 and 3 build the list from the resource arrays; mode 1 relies on the JSON
		// message.
		if (showActivity != 1) {
			for (int i = 0; i < itemImageIds.length; i++) {
				SceneryItem item = new SceneryItem();
				item.setItemImgId(itemImageIds[i]);
				item.setNameOfItem(itemNameIds[i]);

				item.setTitleOfDescribe(describeTitleId);
				item.setItemDescribe(itemDescribeIds[i]);
				
				
				sceneryItems.add(item);
			}

			SceneryAdapter sceneryAdapter = new SceneryAdapter(ChooseVideoItemActivity.this, sceneryItems);
			videoRecyclerView.setAdapter(sceneryAdapter);
			sceneryAdapter.setItemClickListener(new SceneryAdapter.SceneryItemClickListener() {

				@Override
				public void onItemClick(int itemId, Object object) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("itemId", itemId);
					// The child page always gets showActivity 3, whatever this page's own mode is.
					map.put("showActivity", 3);
					activityPageChange(ChooseVideoChildItemActivity.class, map, false);
				}
			});
		} else {

			// With no message extra, no adapter is set and the list shows nothing.
			if (message != null) {
				loadVideoList(message);
			}
		}

	}

	/**
	 * 取得视频列表
	 */
	private void loadVideoList(String message) {
		Gson gson = new Gson();
		// Gson maps the JSON onto ShiJingBean, and its data list becomes the adapter's rows.
		ShiJingBean bean = gson.fromJson(message, ShiJingBean.class);
		Log.i("TAG", "de++"+message);
		List<ShiJingBean.DataBean> data = bean.getData();

		ShiJingAdapter shiJingAdapter = new ShiJingAdapter(getApplicationContext(), data);

		videoRecyclerView.setAdapter(shiJingAdapter);
		shiJingAdapter.setItemClickListener(new ShiJingAdapter.ShiJingItemClickListener() {
			@Override
			public void onItemClick(View view, int videoId, String url, String imgurl, String name, String title,
					String audio) {
				// A click does nothing on a device without Bluetooth support, and only shows a
				// toast when the network check fails.
				if (!isSupportBluetooth()) {
					return;
				}

				if (checkNetWork()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// activityMark is fixed at 2, and isConnected is sampled at click time, not
					// when the list was loaded.
					map.put("activityMark", 2);
					map.put("videoId", videoId);
					map.put("url", url);
					map.put("imgurl", imgurl);
					map.put("name", name);
					map.put("title", title);
					map.put("audio", audio);
					map.put("isConnected", IsConnected());
					map.put("dataType", dataType);
					// onActivityResult checks request code 1 to close this page when the launched
					// page returns RESULT_OK.
					activityPageChange(PlayActivity.class, map, Intent.FLAG_ACTIVITY_CLEAR_TOP,
							1, false);
				} else {
					toast("当前网络不可用！请检查网络");
				}
			}
		});

	}

	/**
	 * 显示退出弹框
	 */
	private void showExitPopup() {
		// parentView is set in onCreate; while it is null, no popup appears and the back action
		// does nothing.
		if (parentView != null) {
			exitPopup = new ExerciseResultPopup(ChooseVideoItemActivity.this, 1);
			exitPopup.showAt(parentView, new ExerciseResultPopup.SportCallback() {
				// Both callbacks are empty, so this page takes no action of its own when the popup
				// reports a stop or a cancel.
				@Override
				public void onSportStopped() {

				}

				@Override
				public void onSportAbrogated() {

				}
			});
		}
	}

	/**
	 * 更新标题
	 */
	private void updateTitleText() {
		// Picks the title from dataType (1, 2 or 3) and showActivity (1, 2 or 3); for example,
		// dataType 2 with showActivity 3 sets ld_spinning_nomachine_title. Any other pair leaves
		// the title set in initView.
		if (dataType == 1) {
			if (showActivity == 1) {
				titleText.setText(R.string.ld_Treadmillcruise_title);
			}
			if (showActivity == 2) {
				titleText.setText(R.string.ld_Treadmillteach_title);
			}
			if (showActivity == 3) {
				titleText.setText(R.string.ld_Treadmill_nomachine_title);
			}
		}
		if (dataType == 2) {
			if (showActivity == 1) {
				titleText.setText(R.string.ld_spinningcurise_title);
			}
			if (showActivity == 2) {
				titleText.setText(R.string.ld_spinningteach_title);
			}
			if (showActivity == 3) {
				titleText.setText(R.string.ld_spinning_nomachine_title);
			}
		}
		if (dataType == 3) {
			if (showActivity == 1) {
				titleText.setText(R.string.ld_technogym_cruise_title);
			}
			if (showActivity == 2) {
				titleText.setText(R.string.ld_technogym_teach_title);
			}
			if (showActivity == 3) {
				titleText.setText(R.string.ld_technogym_nomachine_title);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 with RESULT_OK closes this list as well; any other result leaves it
			// open.
			if (resultCode == RESULT_OK) {
				destroyActivity();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// DataCentebean.cruiseSportTime is static state that other pages can change; a nonzero
		// value sends back through the exit popup instead of closing.
		if (DataCentebean.cruiseSportTime == 0) {
			destroyActivity();
		} else {
			showExitPopup();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basetitle_back: // 返回
			// Same rule as onBackPressed.
			if (DataCentebean.cruiseSportTime == 0) {
				destroyActivity();
			} else {
				showExitPopup();
			}
			break;
		case R.id.basetitle_connnect_he: // 帮助
			activityPageChange(ConnectHelpActivity.class, null, false);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_video_item);
		parentView = findViewById(R.id.choose_video_item_main);
		initView();
	}



	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Every focus change, whether gained or lost, moves the effect to v at scale 1.0 and
		// records it as focusedView.
		effectBridge.setFocusView(v, focusedView, 1.0f);
		focusedView = v;

		// Each button swaps between its normal and chosen image to show focus.
		if (v.getId() == backButton.getId()) {
			if (hasFocus) {
				backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_choosed)));
			} else {
				backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
			}
		} else if (v.getId() == helpButton.getId()) {
			if (hasFocus) {
				helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq_choosed)));
			} else {
				helpButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The loading dialog is dismissed both on resume and on stop, so a showing dialog does not
		// stay up across page changes.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
