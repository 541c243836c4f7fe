/*
 * Runs the app's home screen. It builds the menu tiles, a rotating ad pager and a rotating tips
 * line, shows the stored user profile, and turns cadence readings from a Bluetooth sensor into a
 * revolutions-per-minute value. Ads come from a signed POST request; any failure switches to
 * bundled drawables, and both paths end in handler message 14, which builds the pager. Two
 * single-thread schedulers post messages to messageHandler every six seconds, and the autoScroll
 * and tipsEnabled flags decide whether those messages change the UI. Lifecycle methods set and
 * clear those flags, save or wipe profile keys, and release the receiver, the schedulers and the
 * BLE connection.
 */
package com.selvilix.activity.mainpage.tv;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.zxing.utils.StaDataUtil;
import com.selvilix.activity.base.FrameShowActivity;
import com.selvilix.activity.customview.CustomAlertDialog;
import com.selvilix.activity.customview.ViewPagerScroller;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DisplayUtil;
import com.selvilix.utils.SignUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadence;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadenceCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends FrameShowActivity implements View.OnClickListener{
	/**
	 * Action that ReceiveBroadCast is registered for in initViews. Senders must use the same
	 * string for duration and calorie updates to arrive.
	 */
	public static String ReceiveFalg="2";
	private static final String TAG = GuideActivity.class.getSimpleName();
	/**
	 * Request code given to startActivityForResult for the device scan screen and checked again in
	 * onActivityResult.
	 */
	public static int CADENCE_TO_SCAN = 9001;

	private ImageView logoView;
	private ImageView backButton;
	private View cruisePagingView;// 盱砺巡航焦点
	private View technogymPagingView;// TechnoGym焦点
	private View treadmillPagingView;// 跑步机焦点
	private View dataCenterPagingView;// 数据中心焦点
	private ImageView cruiseIcon;// 盱砺巡航图标
	private ImageView treadmillIcon;// 跑步机图标
	private ImageView technogymIcon;// TechnoGym
	private ImageView dataCenterIcon;// 数据中心
	private View noMachinePagingView;// 要健身焦点
	private ImageView noMachineIcon;// 要健身图标
	private View settingPagingView;// 设置焦点
	private ImageView settingIcon;// 设置图标
	private View aboutUsPagingView;// 关于我们焦点
	private ImageView aboutUsIcon;// 关于我们图标
	private ViewPager adViewPager;// 广告轮播组件
	private RequestParams requestParams;
	private StaDataUtil staDataUtil;
	private HttpUtils httpUtils;// 广告图片请求
	private BitmapUtils imageLoader;// 异步加载图片
	private String channelCode;// 渠道号
	private List<ImageView> pageViews;// 轮播图片视图
	private int[] localImageIds;// 本地数据
	private List<String> imageUrls;// 广告图片地址
	private List<String> linkUrls;// 广告关联地址
	/**
	 * Created lazily by startAdAutoScroll and shut down in onDestroy.
	 */
	private ScheduledExecutorService adScheduler;
	/**
	 * Created lazily by startTipRotation and shut down in onDestroy.
	 */
	private ScheduledExecutorService tipScheduler;
	private ImageView tipImage;
	private TextView tipText;
	private int[] tipTextIds;// tips数据
	private TextView titleText;// 首页标题
	private View personInfoView;// 个人信息焦点平面
	private ImageView avatarView;// 头像
	private TextView nickNameText;// 昵称
	private TextView sexText;// 性别
	private TextView birthdayText;// 卡路里
	private TextView sportTimeText;// 运动时长
	private ReceiveBroadCast receiver;// 运动时长及卡路里广播
	private View newsListView;// 新闻图片平面
	private TextView cadenceText;// 健身单车速度
	/**
	 * Cleared by a drag on the pager or by onStop. While it is false, message 12 leaves the page
	 * unchanged, but the scheduler keeps ticking.
	 */
	private boolean autoScroll = true;// 自动滚动状态
	/**
	 * Written by the scroll task's thread and by the page listener, then read by message 12 on the
	 * handler thread.
	 */
	private int currentPage = 0;// 当前广告轮播分页
	private boolean tipsEnabled = true;// tips轮播更新状态
	private int tipIndex = 0;// 当前tips数据分页
	/**
	 * Indexed by the stored selectPosition in refreshUserInfo, so that value must be -1 or lie in
	 * 0..7.
	 */
	private int[] headIcons = { R.drawable.person_head1, R.drawable.person_head2, R.drawable.person_head3, R.drawable.person_head4, R.drawable.person_head5, R.drawable.person_head6, R.drawable.person_head7, R.drawable.person_head8 };// 默认头像集合

	/**
	 * Back-key confirmation. Only the positive button calls destroyActivity; the negative button
	 * just closes the dialog.
	 */
	private void showExitDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage("是否确认退出当前程序?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				destroyActivity();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// ---------------------------------------- 初始化组件 ----------------------------------------
	private void initViews() {
		// The order matters here: imageLoader must be set before the ad path or message 14 calls
		// display on it.
		cadenceText = (TextView) findViewById(R.id.cadence_text_cadence);
		DisplayUtil.init(this);
		imageLoader = DisplayUtil.getBitmapUtils();
		initLogoAndIcons();
		// 检测网络，获取广告图片
		if (checkNetWork()) {
			loadAdImages();
		} else {
			// With no network, the bundled images are used at once through the same message 14
			// path.
			imageDataInitialization();
		}
		initTips();
		// 蓝牙连接状态按钮
		connect_help = findViewById(R.id.basetitle_connnect_he);
		basetitle_connnect_ly=findViewById(R.id.basetitle_connnect_ly);
		connect_help.setVisibility(View.VISIBLE);
		connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.ley_out)));
		// Taking the button out of focus keeps remote-control navigation off it. It still reacts
		// to clicks and opens the scan screen.
		connect_help.setFocusable(false);
		log("connect_help能否获取焦点" + connect_help.isFocusable());
		connect_help.setOnClickListener(this);
		connectTypeImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		personInfoView = findViewById(R.id.guide_personInfo);
		personInfoView.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.personal_imageView);
		avatarView.setOnClickListener(this);
		nickNameText = (TextView) findViewById(R.id.nice_name);
		nickNameText.setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.sex);
		sexText.setOnClickListener(this);
		birthdayText = (TextView) findViewById(R.id.birthday);
		birthdayText.setOnClickListener(this);
		newsListView = findViewById(R.id.news_list);
		newsListView.setOnClickListener(this);
		sportTimeText = (TextView) findViewById(R.id.sport_time);
		personInfoView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.guide_person_back)));
		// paging图片平面
		cruisePagingView = findViewById(R.id.paging_cruise);
		cruisePagingView.setOnClickListener(this);
		technogymPagingView = findViewById(R.id.paging_technogym);
		technogymPagingView.setOnClickListener(this);
		treadmillPagingView = findViewById(R.id.paging_paobuji);
		treadmillPagingView.setOnClickListener(this);
		dataCenterPagingView = findViewById(R.id.paging_datacenter);
		dataCenterPagingView.setOnClickListener(this);
		noMachinePagingView = findViewById(R.id.paging_nomachine);
		noMachinePagingView.setOnClickListener(this);
		aboutUsPagingView = findViewById(R.id.paging_aboutus);
		aboutUsPagingView.setOnClickListener(this);
		settingPagingView = findViewById(R.id.paging_setting);
		settingPagingView.setOnClickListener(this);
		main_lay = (ViewGroup) findViewById(R.id.layout_cont);
		mainUpView = (MainUpView) findViewById(R.id.guide_mainUpView);
		// 加载新闻图片平面
		newsListView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.slide_ad_o)));
		// 加载产品方案以及标题适配
		if (verifyTvVersion()) {
			titleText.setText(R.string.ld_person_title);
		} else {
			titleText.setText(R.string.ld_company_title);
		}
		
     //Broadcast1，获取时间以及键能参数
  		receiver = new ReceiveBroadCast();
  		// The receiver is registered here and unregistered in onDestroy, so the two calls must
  		// stay paired.
  		IntentFilter filter = new IntentFilter();
  		filter.addAction(ReceiveFalg);
  		registerReceiver(receiver, filter);
  		
      //init sta data
  		staDataUtil=new StaDataUtil(this,"1");
  		

  		//加载速度 
  		if(getInt("changeSpeed")==-1){
  			// A stored value of -1 is treated as unset, so the first run writes the default speed
  			// setting 1.
  			putInt("changeSpeed",1);
  		}
		
	}

	/**
	 * @category 数据适配方法
	 * */
	private void refreshUserInfo() {
		// Profile text changes only when a user id is stored. Name and sex fall back to "未知"
		// unless loginMark is 1, and a sex other than "0" or "1" leaves the previous text in
		// place.
		if (!TextUtils.isEmpty(getString("userinforUserId"))) {
			if (TextUtils.isEmpty(getString("nickname")) || getInt("loginMark") != 1) {
				nickNameText.setText("未知");
			} else {
				nickNameText.setText(getString("nickname"));
			}
			if (TextUtils.isEmpty(getString("sex")) || getInt("loginMark") != 1) {
				sexText.setText("未知");
			} else {
				if (getString("sex").equals("0")) {
					sexText.setText("女");
				} else if (getString("sex").equals("1")) {
					sexText.setText("男");
				}
			}
		}
		// A remote avatar is loaded only for a logged-in user whose URL contains an http or https
		// scheme. Otherwise a bundled head is used; for example, selectPosition 3 shows
		// person_head4, and -1 shows the first head.
		if (!TextUtils.isEmpty(getString("headimagesURL")) && (getString("headimagesURL").contains("http://") || getString("headimagesURL").contains("https://")) && getInt("loginMark") == 1) {
			imageLoader.display(avatarView, getString("headimagesURL"));
		} else {
			if (getInt("selectPosition") != -1) {
				avatarView.setImageBitmap(transformResourceIdToBitmap(headIcons[getInt("selectPosition")]));
			} else {
				avatarView.setImageBitmap(transformResourceIdToBitmap(headIcons[0]));
			}
		}

	}

	/** 加载平面图片 **/
	private void initLogoAndIcons() {
		// Loads fixed drawables into the logo and tile icons and hides the back button, since this
		// is the top screen.
		logoView = (ImageView) findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		backButton = (ImageView) findViewById(R.id.basetitle_back);
		backButton.setVisibility(View.INVISIBLE);
		cruiseIcon = (ImageView) findViewById(R.id.paging_cruise_img);
		cruiseIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.running_bicycle));
		treadmillIcon = (ImageView) findViewById(R.id.paging_paobuji_img);
		treadmillIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.treadmill_position));
		technogymIcon = (ImageView) findViewById(R.id.paging_technogym_img);
		technogymIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.item_technogym));
		dataCenterIcon = (ImageView) findViewById(R.id.paging_datacenter_img);
		dataCenterIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.datacenter_bg));
		noMachineIcon = (ImageView) findViewById(R.id.paging_nomachine_img);
		noMachineIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.no_machine));
		settingIcon = (ImageView) findViewById(R.id.paging_setting_img);
		settingIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.system_option));
		aboutUsIcon = (ImageView) findViewById(R.id.paging_aboutus_img);
		aboutUsIcon.setImageBitmap(transformResourceIdToBitmap(R.drawable.about_us_back_cw));
	}

	/**
	 * Fresh url lists are made on each call, so message 14 sees non-null imageUrls and takes the
	 * remote branch.
	 */
	private void loadAdImages() {
		imageUrls = new ArrayList<String>();
		linkUrls = new ArrayList<String>();
		httpUtils = new HttpUtils();
		requestParams = new RequestParams();
		// The timestamp is in whole seconds and goes both into the signature and into the "time"
		// body field.
		String timestamp = new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000)).toString();
		if (verifyTvVersion()) {
			// The channel code comes from SignUtils for the TV product and from the stored
			// "actcode" value otherwise.
			channelCode = SignUtils.getChannelNo(this);
		} else {
			channelCode = getString("actcode");
		}
		// The signature covers the channel code, the timestamp and a fixed suffix in that order,
		// so all three values must match what is sent.
		String sign = SignUtils.sign(new StringBuilder(String.valueOf(channelCode)).append(timestamp).append("YOUR_SIGN_SALT").toString());
		requestParams.addBodyParameter("channelno", channelCode);
		requestParams.addBodyParameter("time", new StringBuilder(String.valueOf(timestamp)).toString());
		requestParams.addBodyParameter("sign", sign);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://mongo.fitness.example/getcflist", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Any transport failure falls back to the bundled images.
				log("load viewPager error:" + error + "+code:" + error.getExceptionCode() + "+msg:" + msg);
				imageDataInitialization();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					int index = jsonObject.getInt("ret");
					if (index == 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only imageUrls is cleared before refilling; linkUrls was created empty
						// just before the request.
						if (imageUrls.size() != 0) {
							imageUrls.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject mJsonObject = jsonArray.getJSONObject(i);
							String mURL = mJsonObject.getString("imgurl");
							imageUrls.add(mURL);
							// optString returns an empty string when "url" is missing. That keeps
							// linkUrls aligned with imageUrls by index, and intentWebView skips
							// empty links.
							String rURL = mJsonObject.optString("url");
							linkUrls.add(rURL);
							log("viewPager imgUrl :" + mURL + ", url: " + rURL);
						}
						// An empty "data" array sends no message and no fallback, so the pager is
						// not built.
						if (imageUrls.size() != 0) {
							messageHandler.sendEmptyMessage(14);
						}
					} else {
						// The non-zero ret codes are only logged by meaning, and any of them,
						// known or not, falls through to the bundled images.
						if (index == 1) {
							log("load viewPager error:parameters is error");
						} else if (index == 2) {
							log("load viewPager error:channelno is not exsiting");
						} else if (index == 3) {
							log("load viewPager error:request is timeout");
						} else if (index == 99) {
							log("load viewPager error:server is error");
						}
						imageDataInitialization();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					imageDataInitialization();
				}
			}
		});

	}

	/** 加载tips */
	private void initTips() {
		// Fifteen string ids; TipRotateTask cycles through them by index.
		tipTextIds = new int[] { R.string.tips_item_o, R.string.tips_item_t, R.string.tips_item_th, R.string.tips_item_f, R.string.tips_item_fi, R.string.tips_item_s, R.string.tips_item_se, R.string.tips_item_e, R.string.tips_item_n, R.string.tips_item_t, R.string.tips_item_el, R.string.tips_item_tw, R.string.tips_item_tt, R.string.tips_item_ft, R.string.tips_item_fft };
		// Message 18 looks up the tip views and starts rotation on the handler thread.
		messageHandler.sendEmptyMessage(18);

	}

	private void startAdAutoScroll() {
		if (adScheduler == null) {
			adScheduler = Executors.newSingleThreadScheduledExecutor();
		}
		// Each call adds another fixed-rate task to the same executor: the first fires after 1
		// second, then every 6 seconds.
		adScheduler.scheduleAtFixedRate(new AdAutoScrollTask(), 1, 6, TimeUnit.SECONDS);
	}

	private void startTipRotation() {
		if (tipScheduler == null) {
			tipScheduler = Executors.newSingleThreadScheduledExecutor();
		}
		// The tips follow the same timing, 1 second before the first change and then every 6
		// seconds.
		tipScheduler.scheduleAtFixedRate(new TipRotateTask(), 1, 6, TimeUnit.SECONDS);
	}

	/**
	 * Created without an explicit looper, so it is bound to the thread that builds the activity.
	 * Messages posted from scheduler and callback threads are therefore handled there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == 10) {
				// Message 10 opens the connection help screen and records that the first launch
				// has passed.
				activityPageChange(ConnectHelpActivity.class, (Map) null, false);
				putString("firstin", "no");
			} else if (message.what == 12) {
				// Message 12 applies the page index computed by AdAutoScrollTask, unless a drag or
				// onStop has turned auto-scroll off.
				if (autoScroll) {
					adViewPager.setCurrentItem(currentPage);
				}
			} else if (message.what == 14) {
				// Message 14 needs at least one image source. Remote urls win over local ids, and
				// imageDataInitialization nulls imageUrls so that the local ids are chosen.
				if (imageUrls == null && localImageIds == null) {
					return;
				}
				log("imageNewsUrls:" + imageUrls + ",imageLocalNewsUrls:" + localImageIds);
				pageViews = new ArrayList<ImageView>();
				int adPagerSize = 0;
				if (imageUrls != null) {
					adPagerSize = imageUrls.size();
				} else if (localImageIds != null) {
					adPagerSize = localImageIds.length;
				}
				for (int i = 0; i < adPagerSize; i++) {
					ImageView imageView = new ImageView(GuideActivity.this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					if (imageUrls != null) {
						imageLoader.display(imageView, imageUrls.get(i));
					} else if (localImageIds != null) {
						imageView.setImageBitmap(transformResourceIdToBitmap(localImageIds[i]));
					}
					pageViews.add(imageView);
				}
				adViewPager = (ViewPager) findViewById(R.id.ad_viewPager);
				// Attaches a custom scroller to the pager before the adapter is set.
				new ViewPagerScroller(GuideActivity.this).attachTo(adViewPager);
				adViewPager.setAdapter(new ImagePagerAdapter());
				adViewPager.setOnPageChangeListener(new PageChangeListener());
				// Rotation starts only once the page views exist, because the scroll task takes
				// the modulo of pageViews.size().
				if (autoScroll) {
					startAdAutoScroll();
				}
			} else if (message.what == 16) {
				if (tipsEnabled) {
					// Message 16 shows the tip chosen by TipRotateTask, unless tips are disabled.
					tipText.setText(tipTextIds[tipIndex]);
				}
			} else if (message.what == 18) {
				// Message 18 binds the tip views before the rotation starts. TipRotateTask locks
				// on tipImage, so that view must be set first.
				if (tipTextIds != null) {
					tipImage = (ImageView) findViewById(R.id.lodo_img);
					tipImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.tips_img));
					tipText = (TextView) findViewById(R.id.lodo_notification);
					if (tipsEnabled) {
						startTipRotation();
					}
				}
			}
			else if(message.what==19){
				// Message 19 restores the disconnected look: the connected layout is hidden and
				// the scan button is shown again.
				basetitle_connnect_ly.setVisibility(View.GONE);
				connect_help.setVisibility(View.VISIBLE);
				connect_help.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.ley_out)));
				connect_help.setFocusable(false);
			}
		}
	};
	
	// Cadence callback
	private  Map<String, String> lastCadenceData = new HashMap<String, String>();
	/**
	 * Every callback moves its work onto the UI thread with runOnUiThread. lastCadenceData holds
	 * the previous sample for getUiData to compare against.
	 */
	private FBKApiCadenceCallBack cadenceCallback = new FBKApiCadenceCallBack() {
		@Override
		public void bleConnectError(final String errorInfo, FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GuideActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void bleConnectStatus(final FBKBleDeviceStatus bleStatus, FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a BleTurnOff status is acted on; it resets the title bar through
					// message 19.
					if (bleStatus == FBKBleDeviceStatus.BleTurnOff) {
						messageHandler.sendEmptyMessage(19);
					}
				}
			});
		}

		@Override
		public void batteryPower(final int powerValue, final FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Slot order in deviceInfoItems is 0 battery, 1 firmware, 2 hardware and 3
					// software, so each callback writes a fixed index.
					deviceInfoItems.set(0, "Read Battery Power   (" + String.valueOf(powerValue) + "%)");
					infoAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void hardwareVersion(final String softVersion, FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceInfoItems.set(2, "Read Hardware Version   (" + softVersion + ")");
					infoAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void softwareVersion(final String firewareVersion, FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceInfoItems.set(3, "Read Software Version   (" + firewareVersion + ")");
					infoAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void protocolVersion(String fotProtocol, FBKApiBsaeMethod obj) {
		}
		@Override
		public void getCadenceData(Object obj, FBKApiCadence type) {
			// The library passes the sample as an untyped object; here it is read as a map of
			// string values such as "cadenceCount" and "cadenceTime".
			final  Map<String, String> cadenceData =(Map<String, String>)obj;
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The speed is computed first, then the title bar switches to the connected
					// icon, because data is arriving.
					getUiData(lastCadenceData, cadenceData);
					connect_help.setVisibility(View.GONE);
					basetitle_connnect_ly.setVisibility(View.VISIBLE);
					basetitle_connnect_ly.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.ley_open)));
					basetitle_connnect_ly.setFocusable(false);
				}
			});
		}

		@Override
		public void firmwareVersion(final String firewareVersion, FBKApiBsaeMethod obj) {
			GuideActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceInfoItems.set(1, "Read Firmware Version   (" + firewareVersion + ")");
					infoAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	// 差值为负时按计数器回绕修正
	public double doubleOverflow(double mLastData, int mDataType) {
		// A negative difference means the sensor counter wrapped. Type 4 adds 2^32 and type 2 adds
		// 2^16; for example, -65000 with type 2 becomes 536.
		if (mLastData < 0) {
			if (mDataType == 4) {
				mLastData += 4294967296.0;
			} else if (mDataType == 2) {
				mLastData += 65536;
			}
		}
		return mLastData;
	}
	
	public static double speedM=0,sTP=0;
	/**
	 * Stores the cadence as sTP and half of it times 0.7 as speedM; for example, 90 gives a speedM
	 * of 31.5.
	 */
	public void code(double d){
		double demeter=0.7;
		speedM=d/2*demeter;
		sTP=d;
		Log.i("gao", "-------"+speedM);
	}
	
	double i=0;
	// 获取健身单车数据
	public void getUiData(Map<String, String> lastData, Map<String, String> nowData) {

		// 以下是转速与速度计算代码器
		if (lastData.keySet().size() > 0) {
			// Skipped on the first sample, when lastData is empty, and when the sample has no
			// wheel keys.
			if (lastData.containsKey("wheelCount")) {
				String lastCountValueStr = lastData.get("wheelCount");
				double lastWheelVolumn = Double.parseDouble(lastCountValueStr);
				String lastRotateTimeValueStr = lastData.get("wheelCount");
				double lastWheelCountTime = Double.parseDouble(lastRotateTimeValueStr);
				String nowCountValueStr = nowData.get("wheelCount");
				double curWheelVolumn = Double.parseDouble(nowCountValueStr);
				String nowRotateTimeValueStr = nowData.get("wheelCount");
				double curWheelCountTime = Double.parseDouble(nowRotateTimeValueStr);

				// The count difference is unwrapped as a 32-bit counter and the time difference as
				// a 16-bit counter.
				double diffCount = doubleOverflow(curWheelVolumn - lastWheelVolumn, 4);
				double diffRotateTime = doubleOverflow(curWheelCountTime - lastWheelCountTime, 2);
				if (diffRotateTime != 0) {
					double mMeterPerHour = diffCount * 2.096 / (diffRotateTime / 1024.0) * 3600 / 1000; // meter per hour
				}
			}

			// The cadence fields are read from both maps, so the current sample must also hold
			// "cadenceCount" and "cadenceTime", or parseDouble fails.
			if (lastData.containsKey("cadenceCount")) {
				double lastCountValue = Double.parseDouble(lastData.get("cadenceCount"));
				double lastCountTime = Double.parseDouble(lastData.get("cadenceTime"));
				double nowCountValue = Double.parseDouble(nowData.get("cadenceCount"));
				double curCountTime = Double.parseDouble(nowData.get("cadenceTime"));

				double diffCount1 = doubleOverflow(nowCountValue - lastCountValue, 2);
				double diffTime = doubleOverflow(curCountTime - lastCountTime, 2);
				double mRadioWheel = 0;
				// The time unit is 1/1024 second. For example, 3 revolutions in 2048 ticks give 3
				// / 2 * 60 = 90 per minute. A zero time difference leaves the rate at 0 instead of
				// dividing by zero.
				if (diffTime != 0) {
					mRadioWheel = diffCount1 / (diffTime / 1024.0) * 60;
				}
				Log.i("gao",(int)mRadioWheel+" t/min");
				// The rounded-down rate is stored through SaveAge and also passed to code.
				SaveAge((int)mRadioWheel);
				code(mRadioWheel);
			}
		}
		// Keeps the current sample as the baseline for the next callback.
		this.lastCadenceData.clear();
		this.lastCadenceData = nowData;
	}
	
	/**
	 * Nulling both url lists makes message 14 use the local ids and makes intentWebView return
	 * without opening a page.
	 */
	public void imageDataInitialization() {
		if (imageUrls != null) {
			imageUrls = null;
		}
		if (linkUrls != null) {
			linkUrls = null;
		}
		if (verifyTvVersion()) {
			localImageIds = new int[] { R.drawable.slide_ad_o, R.drawable.slide_ad_t, R.drawable.slide_ad_th };
		} else {
			localImageIds = new int[] { R.drawable.qiye_one, R.drawable.qiye_two, R.drawable.qiye_three };
		}
		messageHandler.sendEmptyMessage(14);
	}

	public void intentWebView() {
		if (linkUrls == null || linkUrls.size() <= 0) {
			return;
		} else {
			// A page is opened only when there is a network, the current pager index has a
			// matching link, and that link is not empty.
			if (checkNetWork() && adViewPager.getCurrentItem() < linkUrls.size() && !TextUtils.isEmpty(linkUrls.get(adViewPager.getCurrentItem()))) {
				Map map = new HashMap();
				map.put("url", linkUrls.get(adViewPager.getCurrentItem()));
				activityPageChange(WebViewActivity.class, map, false);
			}
		}
	}
	
	private BluetoothDevice bluetoothDevice;
	private FBKApiCadence cadenceApi;
	private BaseAdapter infoAdapter;
	/**
	 * Shared by every instance and backing infoAdapter. The callbacks replace entries by index, so
	 * the list must keep its four entries in this order.
	 */
	private static List<String> deviceInfoItems = new ArrayList<String>(Arrays.asList("Read Battery Power", "Read Firmware Version", "Read Hardware Version", "Read Software Version"));
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scan screen returns result 1001 with the chosen device under "bluetooth". Any other
		// result leaves the sensor unconnected.
		if (requestCode == CADENCE_TO_SCAN && resultCode == 1001) {
			Log.e(TAG, "onActivityResult");
			bluetoothDevice = (BluetoothDevice) data.getParcelableExtra("bluetooth");
			cadenceApi.connecBluetooth(bluetoothDevice);
		}
	}

	// ---------------------------------------- 广告轮播显示适配器 ----------------------------------------
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Removes the prebuilt view for the position; views are kept in pageViews and never
		 * recreated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * Adds the prebuilt view and sets a click listener that opens the link of the pager's
		 * current item.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			pageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intentWebView();
				}
			});
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own view, so identity is the match.
			return arg0 == arg1;
		}
	}

	// ---------------------------------------- 广告轮播显示定时任务 ----------------------------------------
	private class AdAutoScrollTask implements Runnable {
		/**
		 * Locking on adViewPager requires message 14 to have set it, which holds because the task
		 * is scheduled only there.
		 */
		@Override
		public void run() {
			synchronized (adViewPager) {
				// The index wraps around, so with 3 pages, page 2 goes to 0. An empty pageViews
				// would make the modulo throw.
				currentPage = (currentPage + 1) % pageViews.size();
				messageHandler.sendEmptyMessage(12);
			}
		}
	}

	// ---------------------------------------- 广告轮播显示分页监听 ----------------------------------------
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps manual swipes and auto-scroll in step, so the next tick moves on from the page
			// the user left.
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// The states are the pager constants: 0 idle, 1 dragging and 2 settling.
			switch (arg0) {
			case 0:
				// 手动切换时，当前页面为最后一页，跳至第一页；当前页面为第一页，跳至最后一页
				if (adViewPager.getCurrentItem() == adViewPager.getAdapter().getCount() - 1 && !autoScroll) {
					// At rest after a manual move, the last page jumps to the first and the first
					// page jumps to the last.
					adViewPager.setCurrentItem(0);
				} else if (adViewPager.getCurrentItem() == 0 && !autoScroll) {
					adViewPager.setCurrentItem(adViewPager.getAdapter().getCount() - 1);
				}
				break;
			case 1:
				// Touching the pager stops auto-scroll while the finger is down.
				autoScroll = false;
				break;
			case 2:
				// Settling after a drag turns auto-scroll back on.
				autoScroll = true;
				break;
			}
		}
	}

	// ---------------------------------------- tips数据定时任务 ----------------------------------------
	private class TipRotateTask implements Runnable {
		@Override
		public void run() {
			// Locks on tipImage, which message 18 sets before the task is scheduled.
			synchronized (tipImage) {
				// Wraps through the 15 tips; for example, index 14 goes to 0.
				tipIndex = (tipIndex + 1) % tipTextIds.length;
				messageHandler.sendEmptyMessage(16);
			}
		}
	}

	// ---------------------------------------- 业务数据监听 ----------------------------------------
	@Override
	public void onClick(View view) {
		// Routes each tile to its screen. Pages opened through activityPageChange take an optional
		// parameter map.
		switch (view.getId()) {
		case R.id.paging_cruise:
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("where", 1);
			activityPageChange(SpinningActivity.class, map, false);// 盱砺巡航
			break;
		case R.id.guide_personInfo:
			// The profile and data-center tiles need loginMark 1; otherwise a login dialog is
			// shown.
			if (getInt("loginMark") == 1) {
				activityPageChange(PersonCenterActivity.class, (Map) null, false);
			} else {
				loginDialog();
			}
			break;
		case R.id.news_list:
			intentWebView();
			break;
		case R.id.paging_paobuji:
			activityPageChange(TreadmillActivity.class, (Map) null, false);// 跑步机
			break;
		case R.id.paging_technogym:
			activityPageChange(TechnogymActivity.class, (Map) null, false);// TechnoGym
			break;
		case R.id.paging_datacenter:
			if (getInt("loginMark") == 1) {
				activityPageChange(DataCenterActivity.class, (Map) null, false);
			} else {
				loginDialog();
			}
			break;
		case R.id.paging_nomachine:
			Map<String, Object> iMap = new HashMap<String, Object>();
			iMap.put("showActivity", 3);
			activityPageChange(ChooseVideoItemActivity.class, iMap, false); // 要健身
			break;
		case R.id.paging_aboutus:
			activityPageChange(AboutUsActivity.class, (Map) null, false);// 关于我们
			break;
		case R.id.paging_setting:
			activityPageChange(SettingActivity.class, (Map) null, false);// 设置
			break;
		case R.id.basetitle_connnect_he:
			// The scan screen's result comes back through onActivityResult under CADENCE_TO_SCAN.
			Intent intent = new Intent(GuideActivity.this, DevicesScanActivity.class);
			startActivityForResult(intent, CADENCE_TO_SCAN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// register api listener
		cadenceApi = new FBKApiCadence(this, cadenceCallback);
		cadenceApi.registerBleListenerReceiver();
		infoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceInfoItems);

		addActivity();
		MobclickAgent.setDebugMode(true);
		// parentView is set before initViews builds the rest of the screen.
		parentView = findViewById(R.id.guide_main);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Closing the screen wipes the login state and the stored profile keys, so the next launch
		// starts logged out.
		putInt("loginMark", 0);
		putInt("login", 0);
        putString("nickname",null);
        putString("mobile", null);
		putString("weight",null);
		putString("height",null);
		putString("userinforUserId", null);
		putString("headimagesURL", null);
		putString("sex", null);
		putString("birth", null);
		putString("userinforAge", null);
		unregisterReceiver(receiver);
		if (adScheduler != null) {
			adScheduler.shutdownNow();
		}
		if (tipScheduler != null) {
			tipScheduler.shutdownNow();
		}
		// Pending messages are dropped after both schedulers stop, so no late 12 or 16 touches a
		// destroyed view.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// The BLE connection and its listener receiver are released last.
		cadenceApi.disconnectBle();
		cadenceApi.unregisterBleListenerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent.
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("startPlay");
		// Turns rotation back on after onStop disabled it. The schedulers were never stopped, so
		// updates resume on the next tick.
		if (!autoScroll) {
			autoScroll = true;
		}
		if (!tipsEnabled) {
			tipsEnabled = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		// The profile is re-read on every resume, so changes made on other screens show up. Daily
		// stats load only when there is a network.
		refreshUserInfo();
		if(checkNetWork()){
			staDataUtil.initdaydata();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Stores the profile for the logged-in user, or blanks for a guest. A non-numeric stored
        // sex would make Integer.valueOf throw here.
        if(!TextUtils.isEmpty(getString("userinforUserId"))){
        	SaveAccount(getString("userinforUserId") );
        	SavePassword("pwd");
        	SaveHeadImgURL(getString("headimagesURL"));
        	SaveNickname(getString("nickname"));
        	SaveAge(0);
        	SaveSex(TextUtils.isEmpty(getString("sex")) ? 0 : Integer.valueOf(getString("sex")));
        	log("personMessage"+GetHeadImgURL()+GetNickname());
        }
        else{
        	SaveAccount("");
        	SavePassword("");
        	SaveHeadImgURL("");
        	SaveNickname("");
        	SaveAge(0);
        	SaveSex(0);
        	log("personMessage"+GetHeadImgURL()+GetNickname());
        }
		log("stopPlay");
		// Stopping pauses both rotations through their flags while the timer threads keep running.
		if (autoScroll) {
			autoScroll = false;
		}
		if (tipsEnabled) {
			tipsEnabled = false;
		}
	}


	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the screen at once.
		showExitDialog();
	}
	
	
	
	// 更新运动时长及卡路里的广播接收器
	public class ReceiveBroadCast extends BroadcastReceiver{

		/**
		 * Fills the duration and calorie texts from StaDataUtil. The intent content is not read,
		 * only its action matters.
		 */
		@Override
		public void onReceive(Context context, Intent arg1) {
			sportTimeText.setText(staDataUtil.GetDuration());
			birthdayText.setText(staDataUtil.GetCalories()+"卡路里");
		}
		
	}
	
	

}
