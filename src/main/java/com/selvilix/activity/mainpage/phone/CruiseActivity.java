/*
 * Shows five selectable scenes, each with a preview image and an intro text, and opens
 * VideoActivity for the chosen one. onCreate reads the "mark" extra and closes the screen if it is
 * missing or, for a nonzero mark, if TransportData reports no connection. It then fills the image
 * arrays and wires the RadioGroup, whose listener keeps selectedIndex and the preview in step. On
 * restart with mark 1 or 2, a disabled Bluetooth adapter or a lost connection is reported through
 * messageHandler after a short delay, and the screen is closed.
 */
package com.selvilix.activity.mainpage.phone;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;

import java.util.HashMap;
import java.util.Map;

public class CruiseActivity extends FoudationActivity {

	private LayoutInflater inflater;
	private ImageView itemImage;
	private TextView itemIntroduce;
	private RadioGroup galleryGroup;
	private RadioButton bgButton1,bgButton2,bgButton3,bgButton4,bgButton5;
	/**
	 * The four arrays run in parallel and are indexed 0 to 4 by selectedIndex; only introTextIds
	 * is filled here, and the other three stay null until initImages runs.
	 */
	private int[] itemImages,selectedItemImages,previewImages,introTextIds ={R.string.my_video_file,R.string.my_video_file2,R.string.my_video_file3,
			R.string.my_video_file4,R.string.my_video_file5};
	private BluetoothAdapter bluetoothAdapter;
	private int selectedIndex=0,mark;
	private void initImages() {
		itemImages = new int[]{R.drawable.itembeach,R.drawable.itemhighway,R.drawable.itemgoldbeach,R.drawable.itemcanyon,R.drawable.itemalley};
		selectedItemImages = new int[]{R.drawable.itembeachchoosed,R.drawable.itemhighwaychoosed,R.drawable.itemgoldbeachchoosed,R.drawable.itemcanyonchoosed,
				 R.drawable.itemalleychoosed};
		previewImages = new int[]{R.drawable.my_video_file_2015522143826,R.drawable.my_video_file4_201552214400,R.drawable.my_video_file5_2015522144047,
				R.drawable.my_video_file6_201552214414,R.drawable.my_video_file7_2015522144115};
	}
	private void initViews() {
		itemImage = (ImageView)findViewById(R.id.item_img);
		itemIntroduce = (TextView)findViewById(R.id.item_introduce);
		inflater= LayoutInflater.from(this);
		galleryGroup = (RadioGroup)findViewById(R.id.id_gallery);
		bgButton1 = (RadioButton)findViewById(R.id.item_bg1);
		bgButton2 = (RadioButton)findViewById(R.id.item_bg2);
		bgButton3 = (RadioButton)findViewById(R.id.item_bg3);
		bgButton4 = (RadioButton)findViewById(R.id.item_bg4);
		bgButton5 = (RadioButton)findViewById(R.id.item_bg5);
		galleryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button maps to one index; e.g. checking bgButton3 sets selectedIndex to 2
				// and shows previewImages[2] with introTextIds[2].
				if(checkedId ==bgButton1.getId()){
					selectedIndex =0;
					itemImage.setImageResource(previewImages[0]);
					itemIntroduce.setText(introTextIds[0]);
				}else if(checkedId==bgButton2.getId()){
					selectedIndex =1;
					itemImage.setImageResource(previewImages[1]);
					itemIntroduce.setText(introTextIds[1]);
				}else if(checkedId==bgButton3.getId()){
					selectedIndex =2;
					itemImage.setImageResource(previewImages[2]);
					itemIntroduce.setText(introTextIds[2]);
				}else if(checkedId==bgButton4.getId()){
					selectedIndex =3;
					itemImage.setImageResource(previewImages[3]);
					itemIntroduce.setText(introTextIds[3]);
				}else if(checkedId==bgButton5.getId()){
					selectedIndex =4;
					itemImage.setImageResource(previewImages[4]);
					itemIntroduce.setText(introTextIds[4]);
				}
			}
		});
		// Checking the first button fires the listener, so the first preview and text appear at
		// start; this needs initImages to have run first, as it does in onCreate.
		bgButton1.setChecked(true);
	}
	public void clickButton(View view){
		switch(view.getId()){
		case R.id.cruise_comeback:
			destroyActivity();
			break;
		case R.id.video_play:
			Map<String,Object> vMap = new HashMap<>();
			// VideoActivity receives the connection mark as activityMark, intentId 1, and the
			// selected index as videoId.
			vMap.put("activityMark", mark);
			vMap.put("intentId", 1);
			vMap.put("videoId", selectedIndex);
			activityPageChange(VideoActivity.class, vMap,false);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mark = getIntent().getIntExtra("mark", -1);
		// A missing extra gives -1; mark 0 skips the connection check, and any other value must
		// still be connected.
		if(mark==-1){
			toast("页面载入出错");
			destroyActivity();
		}else{
			if(mark!=0 && !TransportData.isConnected(mark)){
				toast("当前连接已断开");
				destroyActivity();
			}
		}
		initImages();
		initViews();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mark==1 || mark==2){
			// The adapter is checked before the connection, so a disabled adapter is reported as
			// message 5 rather than 4; the 500 ms delay runs the close after onRestart has
			// returned.
			if(!bluetoothAdapter.isEnabled()){
				messageHandler.sendEmptyMessageDelayed(5, 500);
			}else if(!TransportData.isConnected(mark)){
				messageHandler.sendEmptyMessageDelayed(4, 500);
			}
		}	
	}
	
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4:
				toast("连接已断开");
				destroyActivity();
				break;
			case 5:
				toast("蓝牙已关闭");
				destroyActivity();
				break;
			}
		}
	};
}
