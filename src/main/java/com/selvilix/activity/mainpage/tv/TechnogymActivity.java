/*
 * Shows one equipment-series menu screen with four tiles (cruise, teaching, expert ranking, data
 * statistics), plus the shared title bar's back and connection-help buttons, and sends each click
 * to another screen. onCreate sets the layout, stores its root in the inherited parentView and
 * then runs initViews. initViews first loads bitmaps through initImages, then attaches listeners
 * and fills the title-bar and focus fields inherited from FrameShowActivity. All clicks reach the
 * single onClick switch; the cruise tile fetches a signed video list over HTTP and opens the video
 * chooser only from the success callback.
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

import java.util.HashMap;
import java.util.Map;

public class TechnogymActivity extends FrameShowActivity implements
		View.OnClickListener {

	// 范围泰系列界面
	private View cruiseButton;/* 巡航按钮 */
	private View teachButton;// 教学按钮
	private View rankOfExpertButton;// 专家排名按钮
	private View dataCountButton;// 数据统计按钮

	private TextView titleText;
	private ImageButton backButton;
	private ImageView logoImage;
	private ImageView modelImage;

	private ImageView cruiseSceneryImage;
	private ImageView teachModeImage;
	private ImageView expertRankImage;
	private ImageView dataCountImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technogym);
		// The layout must already be set at this point, otherwise this lookup and every later
		// lookup in initViews return null.
		parentView = findViewById(R.id.technogym_main);
		initViews();
	}

	private void initViews() {
		// Runs before the listener wiring below, so the back view already has its background when
		// the same view is fetched again as back_item.
		initImages();
        
		cruiseButton = findViewById(R.id.technogym_cruise);
		cruiseButton.setOnClickListener(this);
		teachButton = findViewById(R.id.technogym_teach);
		teachButton.setOnClickListener(this);
		rankOfExpertButton = findViewById(R.id.technogym_rankOfExpert);
		rankOfExpertButton.setOnClickListener(this);
		dataCountButton = findViewById(R.id.technogym_dataCount);
		dataCountButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_technogym_title);
		connectTypeImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
		
		back_item = findViewById(R.id.basetitle_back);
		// The title-bar back and help views are made non-focusable, so remote-control focus moves
		// only among the tiles, while both views still react to clicks.
		back_item.setFocusable(false);
		back_item.setOnClickListener(this);
		connect_help = findViewById(R.id.basetitle_connnect_he);
		connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.chelp_faq)));
		connect_help.setFocusable(false);
		connect_help.setOnClickListener(this);
		
		// main_lay and mainUpView, like connectTypeImage above, are fields inherited from
		// FrameShowActivity rather than declared in this class.
		main_lay = (ViewGroup)findViewById(R.id.technogym_cont);
		
		mainUpView = (MainUpView) findViewById(R.id.technogym_mainUpView);
	}

	private void initImages() {
		 // This is the same view that initViews later stores as back_item; only its background is
		 // set here.
		 backButton=(ImageButton)findViewById(R.id.basetitle_back);
	     backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
	     
		 logoImage = (ImageView) findViewById(R.id.basetitle_logo);
	     logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
	     
		 modelImage= (ImageView) findViewById(R.id.technogym_img);
	     modelImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.technogym_model));
	     
	     cruiseSceneryImage = (ImageView) findViewById(R.id.technogym_scenery_cruise);
	     teachModeImage = (ImageView) findViewById(R.id.technogym_item_teachmode);
	     expertRankImage = (ImageView) findViewById(R.id.technogym_item_expertrank);
	     dataCountImage = (ImageView) findViewById(R.id.technogym_item_datacount);
	     cruiseSceneryImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.scenery_cruise));
	     teachModeImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_teachmode));
	     expertRankImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_expertrank));
	     dataCountImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_datacount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.technogym_cruise:
			if(checkNetWork()){
				Map<String,String> map=new HashMap<String, String>();
				// mtype 2 is sent for this screen, while the treadmill screen sends 1 for the same
				// request.
				map.put("mtype", new StringBuilder(String.valueOf(2)).toString());
				map.put("apptype", new StringBuilder(String.valueOf(0)).toString());
				// Whole seconds, and the same value feeds both the time parameter and the signed
				// string.
				long time=System.currentTimeMillis()/1000;
				map.put("time", new StringBuilder(String.valueOf(time)).toString());
				// 签名：参数依次拼接后再拼接密钥
				String signStr=new StringBuilder(String.valueOf(2)).toString()+String.valueOf(0)+time+"YOUR_SIGN_SALT";
				// With time 500 the signed string is "20500" followed by the salt. If a parameter
				// value in the map changes, the matching part of this string must change with it.
				String sign=SignUtils.sign(signStr);
				map.put("sign", sign);
				applyHttpRequest("http://videos.example/getvsmlist", map, new HttpUtils.HttpCallback(){
					
					@Override
					public void onSuccess(String message) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Apart from dataType, which is 3 here and 1 on the treadmill screen, this
						// success map matches the treadmill screen's map entry for entry.
						map.put("showActivity", 1);
						map.put("flag", 2);
						map.put("message", message);
						map.put("dataType", 3);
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
		case R.id.technogym_teach:
			Map<String, Object> teachmap = new HashMap<String, Object>();
			// itemId 5 is passed here, whereas the treadmill screen passes itemId 1 plus
			// showActivity 1.
			teachmap.put("itemId", 5);
			activityPageChange(ChooseVideoChildItemActivity.class, teachmap, false);
			break;
		case R.id.technogym_rankOfExpert:
			activityPageChange(ExpertActivity.class, null, false);
			break;
		case R.id.technogym_dataCount:
			// Statistics open only when the stored loginMark is exactly 1; any other value shows
			// the login dialog instead.
			int loginMark = getInt("loginMark");
			if (loginMark == 1) {
				Map<String, Object> sendData = new HashMap<String, Object>();
				// datacentertag is 3 here and 1 on the treadmill screen.
				sendData.put("datacentertag", 3);
				activityPageChange(StatisticsDataActivity.class,sendData, false);
			} else {
				loginDialog();
			}
			break;
		case R.id.basetitle_back:
			// Back closes this screen through the base class instead of opening another one.
			destroyActivity();
			break;
		case R.id.basetitle_connnect_he:
			activityPageChange(ConnectHelpActivity.class,null,false);
			break;
		default:
			break;
		}
	}
}
