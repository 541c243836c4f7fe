/*
 * Shows a horizontal row of cards for either the roaming-video category or the teaching category,
 * picked by the launching intent's "id" extra, and opens the matching screen on click. onCreate
 * reads the stored "marked" value, then initData fills the image, highlight and, for roaming,
 * introduction arrays before initView inflates one card per image. Focus changes swap a card
 * between normal and highlighted art and scroll the row at its ends. A click shows a loading
 * dialog and starts the next screen from a new thread; onResume and onStop dismiss the dialog.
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
import com.selvilix.video.TeachDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VirtualRoamingActivity extends BaseActivity implements View.OnFocusChangeListener {

	private LayoutInflater mInflater;
	private LinearLayout mGallery;
	private int[] imgIds;
	private int[] imgFocus;
	private CustomHorizontalScrollView cruiseteach_horizontalscrollview;//视频卷滚条
	private CheckBox cruise_choosedownload;
	private MineApplication mapp;
	private int mark;
	private int intentId;
	/**
	 * Introduction text per card, set only for category 0; it stays null otherwise, and initView
	 * then leaves the card's text view as the layout gives it.
	 */
	private int[] introduceId;
	//loading dialog shown after the user clicks an image
	private Dialog mLoadingView; //loading while click label icon image to into next activity
	private List<View> list = new ArrayList<View>();
	private DataStorageUtils helper;
	//declare the bluetooth object helper
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_teach_mode);
		cruiseteach_horizontalscrollview = (CustomHorizontalScrollView) findViewById(R.id.cruiseteach_horizontalscrollview);
		mapp=(MineApplication)getApplication();
		helper  = new DataStorageUtils(getApplicationContext());
		mark = mapp.marked;
		// The stored "marked" value replaces the one from the application object; -1 means none is
		// stored and becomes 0.
		if(helper.getInt("marked") == -1){
			mark = 0;
		}else{
			mark = helper.getInt("marked");
		}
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
		// Category 0 has thirteen roaming cards; any other id gives five teaching cards, so every
		// id yields at least one card.
		if(intentId == 0){
			imgIds = new int[]{R.drawable.itembg6,R.drawable.itembg7,
					R.drawable.itembg3,R.drawable.itembg2,R.drawable.itembg8,
					R.drawable.itembg9,R.drawable.itembg10,R.drawable.itembg11,
					R.drawable.itembg12,R.drawable.itembg13,R.drawable.itembg1,
					R.drawable.itembg4,R.drawable.itembg5
			};
			imgFocus = new int[]{R.drawable.itembg6choosed,R.drawable.itembg7choosed,
					R.drawable.itembg3choosed,R.drawable.itembg2choosed,
					R.drawable.itembg8choosed,R.drawable.itembg9choosed,
					R.drawable.itembg10choosed,
					R.drawable.itembg11choosed,R.drawable.itembg12choosed,
					R.drawable.itembg13choosed,R.drawable.itembg1choosed,
					R.drawable.itembg4choosed,R.drawable.itembg5choosed
			};
			introduceId = new int[]{R.string.my_video_file6,R.string.my_video_file7,
					R.string.my_video_file3,R.string.my_video_file2,R.string.my_video_file8
					,R.string.my_video_file9,R.string.my_video_file10,
					R.string.my_video_file11,R.string.my_video_file12,
					R.string.my_video_file13,R.string.my_video_file,
					R.string.my_video_file4,R.string.my_video_file5
			};
		}else{
			imgIds = new int[]{R.drawable.toach1,R.drawable.toach2,R.drawable.toach3,
					R.drawable.toach4,R.drawable.toach5
			};
			imgFocus = new int[]{R.drawable.toach1choosed,
					R.drawable.toach2choosed,R.drawable.toach3choosed,
					R.drawable.toach4choosed,R.drawable.toach5choosed
			};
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
				intent.setClass(VirtualRoamingActivity.this, ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		mLoadingView = SpinningActivity.createLoadingDialog(this, "正在努力加载中---");
		// Each card's image is tagged with its index, which onFocusChange uses to pick imgIds or
		// imgFocus.
		for (int i = 0; i < imgIds.length; i++) {
			View view = mInflater.inflate(R.layout.cruiseteachscrollview_item,
					mGallery, false);
			ImageView img = (ImageView) view
					.findViewById(R.id.item_cruiseteach_imageView);
			TextView textView = (TextView) view.findViewById(R.id.item_introduce);
			img.setImageResource(imgIds[i]);
			img.setTag(i);
			if(introduceId != null){
				textView.setText(introduceId[i]);
			}

			// Final per-card copies, so each listener keeps its own index; for example the third
			// card always sends 2.
			final int id = i;
			final int itemId = i;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A showing dialog means a launch is pending, so further clicks are ignored
					// until onResume or onStop dismisses it.
					if(!mLoadingView.isShowing()){
						mLoadingView.show();
						new Thread(){

							@Override
							public void run() {
								Intent intent = new Intent();
								// Category 0 opens the roaming player with the stored mark as
								// typeId and videoType 1.
								if(intentId == 0){
									intent.setClass(VirtualRoamingActivity.this, PlayRomaingVideoDetail.class);
									Bundle bundle = new Bundle();
									bundle.putInt("typeId", mark);
									bundle.putInt("videoType", 1);
									// All thirteen cards have indexes 0 to 12, so each of them
									// passes this check.
									if(itemId < 13){
										bundle.putInt("videoId", itemId);
									}
									// The two branches set different flags, and each call replaces
									// earlier flags on the intent.
									intent.setFlags(0x00400000);
									intent.putExtras(bundle);
								}else{
									// Teaching cards send their index as both videoId and typeId.
									intent.setClass(VirtualRoamingActivity.this, TeachDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("videoId", id);
									bundle.putInt("typeId", itemId);
									intent.putExtras(bundle);
									intent.setFlags(0x20000000);
								}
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
		// Focusing the first card at start highlights it through onFocusChange and scrolls the row
		// to its start.
		list.get(0).requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(((Integer) v.getTag()) == 0){
			cruiseteach_horizontalscrollview.scrollTo(0,0);
		}
		// Focus on the fifth card scrolls the row to its end.
		if(((Integer) v.getTag()) == 4){
			cruiseteach_horizontalscrollview.scrollTo(mGallery.getRight(),mGallery.getBottom());
		}
		// The tag gives the card index, so the art is swapped between the normal and highlighted
		// arrays at the same position.
		int i = (Integer) ((ImageView)v).getTag();
		if (hasFocus) {
			((ImageView)v).setImageResource(imgFocus[i]);
		} else {
			((ImageView)v).setImageResource(imgIds[i]);
		}

	}

	private void toast(String s){
		Toast.makeText(this, s, 0).show();
	}

	// 如果蓝牙未开启，请求开启蓝牙！
	@Override
	protected void onRestart() {
		super.onRestart();
		// Bluetooth is enabled again whenever the user comes back to this screen.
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
