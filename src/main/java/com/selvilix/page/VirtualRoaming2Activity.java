/*
 * Shows a horizontal row of video cards for one category chosen by the launching intent's "id"
 * extra, and opens the matching player or teaching screen when a card is clicked. onCreate reads
 * the stored "marked" value and the category, then initData fills the parallel image and highlight
 * arrays, and initView inflates one card per image and wires its listeners, so initData must run
 * first. Focus changes swap each card's image and download badge between normal and highlighted
 * art and scroll the row at its ends. A click shows a loading dialog and starts the next screen
 * from a new thread; onResume and onStop dismiss that dialog.
 */
package com.selvilix.page;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.application.MineApplication;
import com.selvilix.activity.customview.CustomHorizontalScrollView;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.BaseActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.PlayRomaingVideoDetail;
import com.selvilix.video.PlayVideoDetail;
import com.selvilix.video.TeachDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VirtualRoaming2Activity extends BaseActivity implements View.OnFocusChangeListener {
	private LayoutInflater mInflater;
	private LinearLayout mGallery;
	/**
	 * Parallel arrays indexed by card position: card i shows imgIds[i] normally and imgFocus[i]
	 * while focused, so both must have the same length.
	 */
	private int[] imgIds;
	private int[] imgFocus;
	private CustomHorizontalScrollView cruiseteach_horizontalscrollview;//视频卷滚条
	private CheckBox cruise_choosedownload;
	private MineApplication mapp;
	private int mark;
	private int intentId;
	//loading dialog shown after the user clicks an image
	private Dialog mLoadingView; //loading while click label icon image to into next activity
	private List<View> list = new ArrayList<View>();
	private DataStorageUtils helper;
	//declare the bluetooth object helper
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Card i takes its title and subtitle from index i of these arrays; five entries cover the
	 * largest category, which has five cards.
	 */
	private String [] imgHeadTx = new String[]{"林远","Maple Star","周教练拉伸","周教练被动拉伸","动感单车"};
	private String [] imgContentTx = new String[]{"FT健身专家，教练","FT健身专家，教练","FT健身专家，教练","FT健身专家，教练","动感单车视频"};
	/**
	 * Shared by every card's click listener: a click sets itemId from the clicked image's tag
	 * before the launch thread reads it.
	 */
	int id = 0;
	int itemId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_teach_mode);
		cruiseteach_horizontalscrollview = (CustomHorizontalScrollView) findViewById(R.id.cruiseteach_horizontalscrollview);
		mapp=(MineApplication)getApplication();
		helper  = new DataStorageUtils(getApplicationContext());
		mark = mapp.marked;
		// The stored "marked" value replaces the one from the application object; -1 is read as no
		// stored value and becomes 0.
		if(helper.getInt("marked") == -1){
			mark = 0;
		}else{
			mark = helper.getInt("marked");
		}
		// The launching intent must carry extras; a missing "id" key reads as 0, the first
		// category.
		intentId = getIntent().getExtras().getInt("id");
		mInflater = LayoutInflater.from(this);
		initData();
		initView();
		//judge whether the bluetooth has open
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
			// 直接打开本机的蓝牙
			mBluetoothAdapter.enable();
		}
	}

	private void initData() {
		// Categories 0 and 1 get five cards, category 2 four and category 3 one.
		if(intentId == 0){
			imgIds = new int[]{R.drawable.up_bg0,R.drawable.itembg2,
					R.drawable.itembg3,R.drawable.itembg4,R.drawable.itembg5
			};
			imgFocus = new int[]{R.drawable.itembg1choosed,
					R.drawable.itembg2choosed,R.drawable.itembg3choosed,
					R.drawable.itembg4choosed,R.drawable.itembg5choosed
			};
		}else if(intentId == 1){
			imgIds = new int[]{R.drawable.toach1,R.drawable.toach2,
					R.drawable.toach3,R.drawable.toach4,R.drawable.toach5
			};
			imgFocus = new int[]{R.drawable.toach1choosed,
					R.drawable.toach2choosed,R.drawable.toach3choosed,
					R.drawable.toach4choosed,R.drawable.toach5choosed
			};
		}else if(intentId == 2){
			imgIds = new int[]{R.drawable.toach1,R.drawable.toach2,
					R.drawable.toach3,R.drawable.toach4
			};
			imgFocus = new int[]{R.drawable.toach1choosed,
					R.drawable.toach2choosed,R.drawable.toach3choosed,
					R.drawable.toach4choosed
			};
		}else if(intentId == 3){
			imgIds = new int[]{R.drawable.toach5};
			imgFocus = new int[]{R.drawable.toach5choosed};
			// The single card of category 3 is shown at index 0, so it takes over the labels
			// stored at index 4.
			imgHeadTx[0] = "动感单车";
			imgContentTx[0] = "动感单车视频";
		}

	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VirtualRoaming2Activity.this, ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		mLoadingView = SpinningActivity.createLoadingDialog(this, "正在努力加载中---");
		for (int i = 0; i < imgIds.length; i++) {
			View view = mInflater.inflate(R.layout.cruiseteachscrollview_item2,
					mGallery, false);
			ImageView img = (ImageView) view
					.findViewById(R.id.item_cruiseteach_imageView);
			img.setImageResource(imgIds[i]);
			// The image tag is the card index, which onFocusChange uses to pick the art and the
			// click listener uses as the video index.
			img.setTag(i);
			ImageView down = (ImageView) view
					.findViewById(R.id.item_cruiseteach_imageView_down);
			// the download badge is tagged with the item index offset by 100
			down.setTag(i+100);
			TextView contentTx = (TextView) view.findViewById(R.id.item_textView_content);
			contentTx.setText(imgContentTx[i]);
			contentTx.setTag(i);
			TextView headTx = (TextView) view .findViewById(R.id.item_textView_title);
			headTx.setText(imgHeadTx[i]);
			headTx.setTag(i);
			id = i;
			itemId = i;
			// Category 3 maps its one card to item 4, the same item it shows at index 4 in the
			// other categories.
			if(intentId == 3){
				id = 4;
				itemId = 4;
			}

			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read again at click time because itemId is a field shared by all cards; the
					// loop's values are overwritten by each later card.
					itemId = (Integer) v.getTag();
					if(intentId == 3){
						id = 4;
						itemId = 4;
					}

					// While the dialog is showing a launch is pending, so repeated clicks start no
					// second screen.
					if(!mLoadingView.isShowing()){
						mLoadingView.show();
						new Thread(){

							@Override
							public void run() {
								Intent intent = new Intent();
								// Category 0 opens a player with the stored mark as typeId and
								// videoType 1; for example clicking card 2 sends videoId 2.
								if(intentId == 0){
									intent.setClass(VirtualRoaming2Activity.this, PlayVideoDetail.class);
									Bundle bundle = new Bundle();
									bundle.putInt("typeId", mark);
									bundle.putInt("videoType", 1);
									if(itemId < 5){
										bundle.putInt("videoId", itemId);
									}
									// Card 0 of category 0 goes to the roaming player instead,
									// with the same extras.
									if(itemId == 0){
										intent.setClass(VirtualRoaming2Activity.this, PlayRomaingVideoDetail.class);
									}
									intent.setFlags(0x20000000);
									intent.putExtras(bundle);
								}else{
									// Other categories open the teaching screen with the item
									// index as both videoId and typeId, e.g. 4 for the single card
									// of category 3.
									intent.setClass(VirtualRoaming2Activity.this, TeachDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("videoId", itemId);
									bundle.putInt("typeId", itemId);
									intent.putExtras(bundle);
								}
								// setFlags replaces any earlier flags, so this value applies to
								// both branches.
								intent.setFlags(0x20000000);
								startActivity(intent);
							}}.start();



					}
				}
			});
			list.add(img);
			img.setOnFocusChangeListener(this);
			if(i == 0){
				img.setFocusable(true);
			}
			mGallery.addView(view);

		}
		// Giving the first card focus at start runs onFocusChange, which highlights it and scrolls
		// the row to its start.
		list.get(0).requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if((Integer) v.getTag() == 0){
			cruiseteach_horizontalscrollview.scrollTo(0,0);
		}
		// Only categories with more than three cards have a fourth card, unlike the single card
		// of category 3.
		if(imgIds.length > 3 && (Integer) v.getTag() == 3){
			cruiseteach_horizontalscrollview.scrollTo(mGallery.getRight(),mGallery.getBottom());
		}
		// Highlights the card on focus and restores its normal art on blur, doing the same for the
		// download badge found through its offset tag.
		int i = (Integer) ((ImageView)v).getTag();
		if (hasFocus) {
			((ImageView)v).setImageResource(imgFocus[i]);
			((ImageView)v.getRootView().findViewWithTag(i+100)).setImageResource(R.drawable.down_bg_choosed);

		} else {
			((ImageView)v).setImageResource(imgIds[i]);
			((ImageView)v.getRootView().findViewWithTag(i+100)).setImageResource(R.drawable.down_bg0);

		}

	}

	private void toast(String s){
		Toast.makeText(this, s, 0).show();
	}

	// 如果蓝牙未开启，请求开启蓝牙！
	@Override
	protected void onRestart() {
		super.onRestart();
		// Bluetooth is enabled again when the user returns to this screen, in case it was turned
		// off meanwhile.
		if(mBluetoothAdapter !=null && !mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.enable();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		//when click next view , it also will close the loading
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//when click the back view , it also will close the loading view
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
	}


}
