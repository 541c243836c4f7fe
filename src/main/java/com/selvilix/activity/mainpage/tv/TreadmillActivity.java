/*
 * Shows the treadmill menu screen: five tiles for cruise, teaching, expert ranking, data
 * statistics and a running game, plus the title bar's back and connection-help buttons. onCreate
 * sets the layout and parentView, then initViews calls initImages to load bitmaps before attaching
 * this activity as the click listener. initViews also fills the title-bar and focus fields
 * inherited from FrameShowActivity. Every click goes through one onClick switch: most cases open
 * another screen with a parameter map, the cruise tile waits for a signed HTTP request to succeed
 * first, and the game tile is gated on Bluetooth support.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.FrameShowActivity;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpUtils;
import com.selvilix.utils.SignUtils;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TreadmillActivity extends FrameShowActivity implements View.OnClickListener {
	
	// 跑步机界面
	private View cruiseButton;// 巡航按钮
	private View teachButton;// 教学按钮
	private View rankOfExpertButton;// 专家排名按钮
	private View dataCountButton;// 数据统计按钮
	/**
	 * Only this screen has the game tile, and the tile has no matching image field below.
	 */
	private View inventButton;// 游戏按钮
	
	private TextView titleText;
	private ImageButton backButton;/*返回按钮*/
	private ImageView logoImage;/*标志图片*/
	private ImageView modelImage;/*模型图片*/
	
	private ImageView sceneryCruiseImage;/*巡航图片*/
	private ImageView teachModeImage;/*教课图片*/
	private ImageView expertRankImage;/*专家排名图片*/
	private ImageView dataCountImage;/*数据统计图片*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_treadmill);
		// Must follow setContentView so that the lookup finds the layout root.
		parentView = findViewById(R.id.treadmill_main);
		initViews();
	}

	private void initViews() {
		// Loads the images first, so the back view already has its background when it is looked up
		// again as back_item.
		initImages();
		cruiseButton = findViewById(R.id.treadmill_cruise);
		cruiseButton.setOnClickListener(this);
		teachButton = findViewById(R.id.treadmill_teach);
		teachButton.setOnClickListener(this);
		rankOfExpertButton = findViewById(R.id.treadmill_rankOfExpert);
		rankOfExpertButton.setOnClickListener(this);
		dataCountButton = findViewById(R.id.treadmill_dataCount);
		dataCountButton.setOnClickListener(this);
		inventButton = findViewById(R.id.treadmill_invent);
		inventButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		connectTypeImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
		back_item = findViewById(R.id.basetitle_back);
		// The title-bar buttons stay non-focusable so remote-control focus moves only among the
		// tiles; they remain clickable.
		back_item.setFocusable(false);
		back_item.setOnClickListener(this);
		connect_help = findViewById(R.id.basetitle_connnect_he);
		connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		connect_help.setFocusable(false);
		connect_help.setOnClickListener(this);
		
		main_lay = (ViewGroup)findViewById(R.id.treadmill_cont);
		 
		mainUpView = (MainUpView) findViewById(R.id.treadmill_mainUpView);
		// The title text is set last, well after the view was found near the top of this method.
		titleText.setText(R.string.ld_Treadmill_title);
	}
	private void initImages() {
		 // This is the same view as back_item; only its background is set here.
		 backButton=(ImageButton)findViewById(R.id.basetitle_back);
	     backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
	     
		 logoImage = (ImageView) findViewById(R.id.basetitle_logo);
	     logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
	     
		 modelImage= (ImageView) findViewById(R.id.treadmill_img);
	     modelImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.treadmill_model));
	     
	     sceneryCruiseImage = (ImageView) findViewById(R.id.treadmill_scenery_cruise);
	     sceneryCruiseImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.scenery_cruise));
	     
	     teachModeImage = (ImageView) findViewById(R.id.treadmill_item_teachmode);
	     teachModeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_teachmode));
	     
	     expertRankImage = (ImageView) findViewById(R.id.treadmill_item_expertrank);
	     expertRankImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_expertrank));
	     
	     dataCountImage = (ImageView) findViewById(R.id.treadmill_item_datacount);
	     dataCountImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_datacount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basetitle_back:
			destroyActivity();
			break;
		case R.id.basetitle_connnect_he://连接帮助
			activityPageChange(ConnectHelpActivity.class,null,false);
			break;
		case R.id.treadmill_cruise:
			if(checkNetWork()){
				Map<String,String> map=new HashMap<String, String>();
				// mtype 1 is sent here, while the other series screen sends 2 for the same
				// request.
				map.put("mtype", new StringBuilder(String.valueOf(1)).toString());
				map.put("apptype", new StringBuilder(String.valueOf(0)).toString());
				// Whole seconds; the same variable goes into both the map and the signed string,
				// so the two always carry the same value.
				long time=System.currentTimeMillis()/1000;
				map.put("time", new StringBuilder(String.valueOf(time)).toString());
				// 签名：参数依次拼接后再拼接密钥
				String signStr=new StringBuilder(String.valueOf(1)).toString()+String.valueOf(0)+time+"YOUR_SIGN_SALT";
				// With time 500 the signed string is "10500" followed by the salt. Any change to
				// an mtype, apptype or time value in the map needs the same change in this string.
				String sign=SignUtils.sign(signStr);
				map.put("sign", sign);
				applyHttpRequest("http://videos.example/getvsmlist", map, new HttpUtils.HttpCallback(){
					
					@Override
					public void onSuccess(String message) {
						// A new local map, separate from the request parameters above, carries the
						// server reply to the video chooser.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("showActivity", 1);
						map.put("flag", 2);
						map.put("message", message);
						// dataType is 1 here, while the other series screen sends 3 with otherwise
						// identical entries.
						map.put("dataType", 1);
						activityPageChange(ChooseVideoItemActivity.class,map,false);
					}

					@Override
					public void onFailure(int t, String strMsg) {}
					
					@Override
					public void onProgress(long totalSize, long currentSize,
							boolean networkSpeedOnly) {}

					@Override
					public void onError(String error) {}

					
				});
			}else{
				toast("当前网络不可用！请检查网络");
			}
			
			break;
		case R.id.treadmill_teach://教课模式
			Map<String, Object> map = new HashMap<String, Object>();
			// itemId 1 and showActivity 1 go to the teaching chooser; the other series screen
			// sends itemId 5 without showActivity.
			map.put("itemId", 1);
			map.put("showActivity", 1);
			activityPageChange(ChooseVideoChildItemActivity.class,map,false);
			break;
		case R.id.treadmill_invent:
			// When isSupportBluetooth returns false this case takes no further action; otherwise
			// an analytics event is recorded before the game starts.
			if (isSupportBluetooth()) {
				MobclickAgent.onEvent(this, "start_run_game");
				startRunGame();
			}
			break;
		case R.id.treadmill_rankOfExpert:
			activityPageChange(ExpertActivity.class,null,false);
			break;
		case R.id.treadmill_dataCount:
			// Statistics open only when loginMark equals 1; any other value shows the login dialog
			// instead.
			int loginMark = getInt("loginMark");
			if(loginMark == 1){
				Map<String, Object> sendData = new HashMap<String, Object>();
				// datacentertag is 1 here and 3 on the other series screen.
				sendData.put("datacentertag", 1);
				activityPageChange(StatisticsDataActivity.class,sendData, false);
			}else{
				loginDialog();
			}
			break;
		default:
			break;
		}
	}

}
