/*
 * Serves as the main menu screen for a remote-driven TV interface: it shows the signed-in user's
 * profile, runs an advert carousel and a rotating tip line, and opens other screens when tiles are
 * clicked. Login data arrives as launch intent extras and is copied into static fields on
 * SpinningActivity, which the lifecycle methods read to fill the profile and save or clear the
 * stored account. The two timed displays follow the same path: a load method posts a message, the
 * Handler builds the views and starts a single-thread scheduler, and each tick advances an index
 * and posts another message so the view changes on the main thread. The bike game tile goes
 * through updateBikeGame, which may show an uninstall prompt, skip the update check if one already
 * ran that day, or ask UpdateUtil before calling startGame.
 */
package com.selvilix.ledongym.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.application.MineApplication;
import com.selvilix.activity.customview.ViewPagerScroller;
import com.selvilix.ledongym.R;
import com.selvilix.option.DeviceManageActivity;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.RecommendActivity;
import com.selvilix.page.VirtualRoaming2Activity;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;
import com.selvilix.video.TeachDetailActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainLayout;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "GuideActivity";

	private View connect_help;
	private View guide_personInfo;
	private ImageView personal_imageView;
	private TextView nice_name;
	private TextView sex;
	private TextView birthday;
	private View news_list;
	private ViewPager ad_viewPager;
	private View paging_cruise;
	private View hot_recommend;
	private View interaction;
	private View paging_paobuji;
	private View paging_datacenter;
	private View paging_education;
	private View paging_nomachine;
	private View shopping_mall;
	private View paging_aboutus;
	private View paging_setting;
	private ImageView lodo_img;
	private TextView lodo_notification;
	
	/**
	 * Each executor only advances an index and posts a message; the view itself is changed on the
	 * main thread when handler receives message 12 or 16.
	 */
	private ScheduledExecutorService newsScheduledExecutorService;
	private ScheduledExecutorService tipsScheduledExecutorService;
	/**
	 * Cleared in onStop and set again in onRestart; the executors keep running, but the handler
	 * skips page and text changes while these are false.
	 */
	private boolean isNewsAutoPlay = true;
	private int currentNewsItem = 0;
	private boolean isTipsAutoPlay = true;
	private int currentTipsItem = 0;	
	private int[] imageNewsUrls;
	private List<ImageView> imageViewNewsList;
	
	private List<String> imageTipsUrls;
	private int[] textTipsList;
	
	/**
	 * Built-in avatars picked by index when the stored head image value is not a URL; an index
	 * outside 0..7 falls back to the first entry.
	 */
	private int[] mThumbIds = {R.drawable.person_head1, R.drawable.person_head2, R.drawable.person_head3, R.drawable.person_head4, R.drawable.person_head5,
            				R.drawable.person_head6, R.drawable.person_head7, R.drawable.person_head8,       };
	
	private HttpUtils newsUtils;
	private HttpUtils tipsUtils;
	private BitmapUtils newsBitmapUtils;
	private BitmapUtils tipsBitmapUtils;
	private RequestParams newsParams;
	private RequestParams tipsParams;
	private MineApplication mapp;	
	
	
	private OpenEffectBridge mOpenEffectBridge;
	private MainUpView mainUpView;
	private View mOldFocus;
	
	private DataStorageUtils helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_index);
		initView();
		mapp = (MineApplication) getApplication();		
		
		// startGame launches the bike game only when "viewMarked" equals 1, so it is set to 1 here
		// when the stored value reads -1.
		helper = new DataStorageUtils(getApplicationContext());
		if(helper.getInt("viewMarked") == -1)
			helper.putInt("viewMarked", 1);
			
		
		// Registering with the application lets onBackPressed close this screen, along with the
		// others, through finishAll.
		mapp.addActivity(this);

		// "0" is the user id meaning nobody is signed in (initView sets it before reading extras),
		// so in that case the profile fields keep their layout text.
		if(!SpinningActivity.userId.equals("0")){		
			if(TextUtils.isEmpty(SpinningActivity.userNickName))
				SpinningActivity.userNickName = "未知";
			
			if(TextUtils.isEmpty(SpinningActivity.userSex))
				SpinningActivity.userSex = "未知";
			
			if(TextUtils.isEmpty(SpinningActivity.userbirth))
				SpinningActivity.userbirth = "1970/00/00";
			
			nice_name.setText(SpinningActivity.userNickName);
			// Only the exact value "0" shows female ("女"); any other value, including the "未知"
			// (unknown) default set just above, shows male ("男").
			if(SpinningActivity.userSex.equals("0"))				
				sex.setText("女");		
			else				
				sex.setText("男");				
			
			birthday.setText(SpinningActivity.userbirth);
		}
		
		mainUpView = (MainUpView) findViewById(R.id.mainUpView1);
		mOpenEffectBridge = (OpenEffectBridge) mainUpView.getEffectBridge();
		// On API level 17 the frame is drawn by an EffectNoDrawBridge set up in
		// switchNoDrawBridgeVersion; other versions keep the view's own bridge and get a rectangle
		// and a shadow drawable.
		if (Utils.getSDKVersion() == 17) {
			switchNoDrawBridgeVersion();
		}else{
			mainUpView.setUpRectResource(R.drawable.test_rectangle);
			mainUpView.setShadowResource(R.drawable.item_shadow);
		}
		
		MainLayout main_lay = (MainLayout) findViewById(R.id.layout_cont);
		main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new ViewTreeObserver.OnGlobalFocusChangeListener(){

					@Override
					public void onGlobalFocusChanged(View oldFocus, View newFocus) {
						// initView makes connect_help unfocusable, so it cannot take focus until
						// the first focus change to a non-null view makes it focusable again.
						if(newFocus != null && connect_help.isFocusable() == false){
							connect_help.setFocusable(true);
							Log.i(TAG, "after connect_help是否获取了焦点" + connect_help.isFocusable());
						}
						if(newFocus == null)
							return;
						// Raises the newly focused tile above its siblings, then passes it to
						// mainUpView with the previously focused view and a scale of 1.2;
						// mOldFocus records the view for the next change.
						newFocus.bringToFront();
						float scale = 1.2f;
						mainUpView.setFocusView(newFocus, mOldFocus, scale);
						mOldFocus = newFocus;						
					}
					
				}				
				);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isInstallGame is a static flag, so updateBikeGame runs on the first resume only and does
		// not run again while the flag stays true.
		if(!SpinningActivity.isInstallGame){
			SpinningActivity.isInstallGame = true;
			updateBikeGame();
		}
		
		if(!SpinningActivity.userId.equals("0")){
			Log.i(TAG, "SpinningActivity.userId " + SpinningActivity.userId);
			// A signed-in account is saved with its id and a fixed password; a guest clears both
			// so no earlier account is left behind.
			SaveAccount(SpinningActivity.userId + "");
			//密码为固定值
			SavePassword("pwd");			
		}else{
			Log.i(TAG, "SpinningActivity.userId " + SpinningActivity.userId);
			SaveAccount("");
			SavePassword("");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "stopPlay");
		// Pauses the carousel and tips on the handler side without stopping their executors;
		// onRestart resumes them.
		if(isNewsAutoPlay == true)
			isNewsAutoPlay = false;
		if(isTipsAutoPlay ==true)
			isTipsAutoPlay = false;

		// Writes the full profile when signed in, or blank values with age and sex of 0 for a
		// guest; the sex string is parsed as an int here.
		if(!SpinningActivity.userId.equals("0")){
			Log.i(TAG, "SpinningActivity.userId " + SpinningActivity.userId);
			SaveAccount(SpinningActivity.userId + "");
			//密码为固定值
			SavePassword("pwd");	
			SaveHeadImgURL(SpinningActivity.userheadimagesURL);
			SaveNickname(SpinningActivity.userNickName);
			SaveAge(0);
			SaveSex(Integer.valueOf(SpinningActivity.userSex));
			Log.i(TAG, "stopPlay" + GetHeadImgURL() + GetNickname());
		}else{
			Log.i(TAG, "SpinningActivity.userId " + SpinningActivity.userId);
			SaveAccount("");
			SavePassword("");	
			SaveHeadImgURL("");
			SaveNickname("");
			SaveAge(0);
			SaveSex(0);
			Log.i(TAG, "stopPlay" + GetHeadImgURL() + GetNickname());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "startPlay");
		if(isNewsAutoPlay == false)
			isNewsAutoPlay = true;
		if(isTipsAutoPlay ==false)
			isTipsAutoPlay = true;		
	}

	@Override
	protected void onDestroy() {
		// Removes queued 12/16 messages so that none reaches views of a destroyed activity; the
		// executors are then shut down so they post no more ticks.
		handler.removeCallbacksAndMessages(null);
		if(newsScheduledExecutorService != null)
			stopPlayNews();
		if(tipsScheduledExecutorService != null)
			stopPlayTips();
		super.onDestroy();
	}
	
	/**
	 * Runs inside onCreate before mapp is assigned; the two load methods only queue messages, so
	 * the ViewPager and tip views are found and started after onCreate returns.
	 */
	private void initView() {
		loadViewPagerImgUrl();	
		loadTipsData();
		connect_help = findViewById(R.id.connnect_he);
		connect_help.setFocusable(false);
		Log.i(TAG, "connect_help是否获取了焦点" + connect_help.isFocusable());		
		connect_help.setOnClickListener(this);
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
        guide_personInfo = findViewById(R.id.guide_personInfo);	
        guide_personInfo.setOnClickListener(this);
        personal_imageView = (ImageView) findViewById(R.id.personal_imageView);	
        personal_imageView.setOnClickListener(this);
        nice_name = (TextView) findViewById(R.id.nice_name);	
        nice_name.setOnClickListener(this);
        sex = (TextView) findViewById(R.id.sex);
        sex.setOnClickListener(this);
        birthday = (TextView) findViewById(R.id.birthday);
        birthday.setOnClickListener(this);
        news_list = findViewById(R.id.news_list);
        paging_cruise = findViewById(R.id.paging_cruise);	
        paging_cruise.setOnClickListener(this);
        hot_recommend = findViewById(R.id.hot_recommend);	
        hot_recommend.setOnClickListener(this);
        interaction = findViewById(R.id.interaction);
        interaction.setOnClickListener(this);
        paging_paobuji = findViewById(R.id.paging_paobuji);
        paging_paobuji.setOnClickListener(this);
        paging_datacenter = findViewById(R.id.paging_datacenter);
        paging_datacenter.setOnClickListener(this);
        paging_education = findViewById(R.id.paging_education);	
        paging_education.setOnClickListener(this);
        paging_nomachine = findViewById(R.id.paging_nomachine);	
        paging_nomachine.setOnClickListener(this);
        shopping_mall = findViewById(R.id.shopping_mall);
        shopping_mall.setOnClickListener(this);
        paging_aboutus = findViewById(R.id.paging_aboutus);
        paging_aboutus.setOnClickListener(this);
        paging_setting = findViewById(R.id.paging_setting);
        paging_setting.setOnClickListener(this);
        
        // Reset before reading the intent, so a launch with no "userinforUserId" extra counts as a
        // guest even if an earlier login set the static id.
        SpinningActivity.userId = "0";
        
        Intent it = this.getIntent();
		if (it != null) {			
			if (it.hasExtra("userinforUserId")) 
				SpinningActivity.userId = it.getStringExtra("userinforUserId");
			
			// Each missing extra is given a default below so later code can call equals or valueOf
			// on these fields: sex, weight and height default to "0" and the birth date to
			// "1970/00/00".
			if (!SpinningActivity.userId.equals("0")) {
				if (it.hasExtra("username"))
					SpinningActivity.userAccount = it.getStringExtra("username");
				
				SpinningActivity.userNickName = it.getStringExtra("nickname");
				SpinningActivity.mobile = it.getStringExtra("mobile");
				SpinningActivity.userWeight = it.getStringExtra("weight");
				SpinningActivity.userHeight = it.getStringExtra("height");
				SpinningActivity.userheadimagesURL = it.getStringExtra("headimagesURL");
				SpinningActivity.userSex = it.getStringExtra("sex");
				SpinningActivity.userbirth = it.getStringExtra("birth");	
				
				
				if(TextUtils.isEmpty(SpinningActivity.userAccount))
					SpinningActivity.userAccount = "";
				
				if(TextUtils.isEmpty(SpinningActivity.userNickName))
					SpinningActivity.userNickName = "";
				
				if(TextUtils.isEmpty(SpinningActivity.userSex))
					SpinningActivity.userSex = "0";
				
				if(TextUtils.isEmpty(SpinningActivity.userWeight))
					SpinningActivity.userWeight = "0";
				
				if(TextUtils.isEmpty(SpinningActivity.userHeight))
					SpinningActivity.userHeight = "0";
				
				if(TextUtils.isEmpty(SpinningActivity.userheadimagesURL))
					SpinningActivity.userheadimagesURL = "0";
				
				if(TextUtils.isEmpty(SpinningActivity.userbirth))
					SpinningActivity.userbirth = "1970/00/00";
				
				// A head image value containing an http or https scheme is loaded from the
				// network; any other value is treated as an index into mThumbIds, so the default
				// "0" shows person_head1 and "9" is out of range and also falls back to index 0.
				if(SpinningActivity.userheadimagesURL.contains("http://") || SpinningActivity.userheadimagesURL.contains("https://")){
					BitmapUtils bkBitmapUtils = new BitmapUtils(this);
					bkBitmapUtils.display(((ImageView) findViewById(R.id.personal_imageView)), SpinningActivity.userheadimagesURL);
				}else{					
					int headIndex = Integer.valueOf(SpinningActivity.userheadimagesURL);
					if(headIndex < 0 || headIndex >= mThumbIds.length)
						headIndex = 0;
					((ImageView) findViewById(R.id.personal_imageView)).setImageResource(mThumbIds[headIndex]);
				}				
			}
		}
	}

	private void loadViewPagerImgUrl() {
		// The carousel uses three local drawables; message 14 turns each into a full-size
		// ImageView and attaches the adapter.
		imageNewsUrls = new int[]{R.drawable.slide_ad_o, R.drawable.slide_ad_t, R.drawable.slide_ad_th};
		handler.sendEmptyMessage(14);		

	}
	
	private void loadTipsData() {
		// Fifteen string resources; TipsShowTask wraps its index modulo this length, so after
		// index 14 the next tip is index 0.
		textTipsList = new int[]{R.string.tips_item_o, R.string.tips_item_t, R.string.tips_item_th, R.string.tips_item_f, R.string.tips_item_fi,
								 R.string.tips_item_s, R.string.tips_item_se, R.string.tips_item_e, R.string.tips_item_n, R.string.tips_item_t,
				R.string.tips_item_el, R.string.tips_item_tw,R.string.tips_item_tt, R.string.tips_item_ft, R.string.tips_item_fft};	
		handler.sendEmptyMessage(18);
		
	}
	
	@Override
	public void onBackPressed() {
    		Intent it = new Intent();
    		it.setClass(this, LoginSelectActivity.class);
    		it.putExtra("back", "1");
    		startActivity(it);		
    		mapp.finishAll();	
	}
	
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper before onCreate
	 * runs and can take the messages sent from initView. Codes: 10 runs the bike game update
	 * check, 12 and 14 show or build the carousel, 16 and 18 show or start the tips.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 5) {
			} else if (msg.what == 6) {			
			}else if(msg.what == 10){
				updateBikeGame();
			}else if(msg.what == 12){
				// currentNewsItem has already been advanced by SlideShowTask; the page is only
				// moved while auto play is on.
				if (isNewsAutoPlay == true){
					ad_viewPager.setCurrentItem(currentNewsItem);
				}
			}else if(msg.what == 14){
				if (imageNewsUrls != null){
					imageViewNewsList = new ArrayList<ImageView>();
					for(int i = 0; i < imageNewsUrls.length; i++ ){
						ImageView imageView = new ImageView(GuideActivity.this);
						imageView.setImageResource(imageNewsUrls[i]);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);						
						imageViewNewsList.add(imageView);
					}
					//初始化ViewPager
				
					ad_viewPager = (ViewPager) findViewById(R.id.ad_viewPager);	
					
					// The custom scroller is attached before the adapter is set, so page changes
					// start with it in place.
					ViewPagerScroller scroller = new ViewPagerScroller(GuideActivity.this);
			        scroller.attachTo(ad_viewPager);  
					
					ad_viewPager.setAdapter(new MyPageAdapter());
					
					ad_viewPager.setOnPageChangeListener( new MyPageChangeListener());	
					
					// Only starts the executor if the screen is still in auto-play mode when the
					// message arrives.
					if (isNewsAutoPlay == true)
						startPlayNews();
				}				
			} else if(msg.what == 16){
				if(isTipsAutoPlay == true){
					// currentTipsItem was advanced by TipsShowTask; this shows the string resource
					// at that index.
					lodo_notification.setText(textTipsList[currentTipsItem]);
				}
			}else if(msg.what == 18){
				if(textTipsList != null){
					// lodo_img must be found before startPlayTips, because TipsShowTask
					// synchronizes on it.
					lodo_img = (ImageView) findViewById(R.id.lodo_img);
					lodo_notification = (TextView) findViewById(R.id.lodo_notification);					
					if(isTipsAutoPlay == true){						
						startPlayTips();						
					}					
					
				}				
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.paging_datacenter:
			// Data centre needs a signed-in user; a guest only sees a toast asking them to log in
			// ("请先完成登录").
			if (!SpinningActivity.userId.equals("0")) {
				Intent itF = new Intent();
				itF.setClass(this, DataCenterActivity.class);
				startActivity(itF);
			} else {
				toast("请先完成登录");
			}
			;
			break;
		case R.id.paging_cruise:
		{
			Intent itf = new Intent();
			itf.setClass(this, SpinningActivity.class);
			startActivity(itf);
		}
			
			break;
		case R.id.paging_paobuji:
        it = new Intent();
        it.setClass(this,TeachDetailActivity.class);
        Bundle bundle = new Bundle();    
        // Opens the teaching video screen with video id 1 and type id 1; FLAG_ACTIVITY_SINGLE_TOP
        // reuses the instance if it is already on top.
        bundle.putInt("videoId", 1);
    	bundle.putInt("typeId", 1);
    	it.putExtras(bundle);
	    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(it);
        break;
		case R.id.paging_nomachine:
		{
			Intent ite = new Intent();
			ite.setClass(this, VirtualRoaming2Activity.class);
			Bundle btBundle = new Bundle();
			// paging_nomachine and paging_education both open VirtualRoaming2Activity and differ
			// only in the "id" extra, 2 here and 1 for education.
			btBundle.putInt("id", 2);
			ite.putExtras(btBundle);
			startActivity(ite);
		}		
			break;
		case R.id.paging_aboutus:
		{
			Intent itFive = new Intent();
			itFive.setClass(this, AboutUsActivity.class);
			startActivity(itFive);
		}		
			break;
		case R.id.connnect_he:
		{
			Intent itt = new Intent();
			itt.setClass(this, ConnectHelpActivity.class);
			startActivity(itt);
		}			
			break;
		case R.id.hot_recommend:
		{
			Intent dd = new Intent();
			dd.setClass(this, RecommendActivity.class);
			startActivity(dd);
		}			
			break;
		case R.id.interaction:
			// On Wi-Fi, a worker thread posts message 10 so updateBikeGame runs on the main thread
			// with its online version check; with no Wi-Fi the game is launched directly with no
			// check.
			if (HttpHelper.isWifiConnected(this)){
				Thread thread = new Thread(){
					@Override
					public void run(){
						Message message = Message.obtain();
						message.what = 10;
						handler.sendMessage(message);
					}
				};
				thread.start();
				
			}else{
				startGame();
			}
			
			break;
		case R.id.paging_education:
		{
			Intent itT = new Intent();
			itT.setClass(this, VirtualRoaming2Activity.class);
			Bundle ssBundle = new Bundle();
			ssBundle.putInt("id", 1);
			itT.putExtras(ssBundle);
			startActivity(itT);
		}			
			break;
		case R.id.shopping_mall:
		{
			Intent itFm = new Intent();
			itFm.setClass(this, MallActivity.class);
			startActivity(itFm);
		}			
			break;
		case R.id.paging_setting:
			{
				Intent itSe = new Intent();
				itSe.setClass(this, DeviceManageActivity.class);
				startActivity(itSe);
			}			
			break;
		}
		
	}
	
    public static boolean hasBikeGame(Context context){    	
    	return isAppInstalled(context, "com.rensaRio.rensaRioBike");    	
    }
    
    /**
     * Collects the name of every installed package and checks membership; if the package manager
     * returns null, the list stays empty and the result is false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {    
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    pName.add(pn);
                }
            }
            return pName.contains(packagename);
       }
    
    private void startGame(){
    	// Three outcomes: no bike game installed gives an install prompt; installed and
    	// "viewMarked" equal to 1 launches its main activity by explicit component; any other
    	// stored value asks for login.
    	if(!hasBikeGame(getApplicationContext())){     		 		
  			toast("请安装健身车游戏");  			
  		}else{  		
  			if(helper.getInt("viewMarked") == 1){
  				ComponentName cName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");  
  		       	Intent intent = new Intent();  
  		       	intent.setComponent(cName);  
  		       	intent.setAction("android.intent.action.MAIN");  
  		       	startActivity(intent);
  			}
  			else{			
  				toast("请先完成登录");
  			}		          	
  		}
    }
	
	//检查健身车游戏版本
	public void updateBikeGame(){		
			
        SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);

        // Calendar.DATE is the day of the month (1 to 31); MONTH_GYM adds the year and month, so a
        // check stored on the 5th does not skip the check on the 5th of the next month. The
        // default of -1 never matches, so the first call always checks.
        int date1 = Calendar.getInstance().get(Calendar.DATE);
        int month1 = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
        
        int date2 = settings.getInt("DATE_GYM", -1);
        int month2 = settings.getInt("MONTH_GYM", -1);
		
		// An installed game whose version code is below 4 gets the uninstall prompt before any
		// other check, even if a check already ran today.
		if(isAppInstalled(getApplicationContext(), "com.rensaRio.rensaRioBike") && getAppVersionCode(getApplicationContext()) < 4) {
			showDialog();
		}else if(date1 == date2 && month1 == month2 && hasBikeGame(getApplicationContext())){
			startGame();			
		}else{			
			// Otherwise the update check runs; whatever it answers, today's day and month key are
			// stored so that later calls that day take the shortcut above.
			UpdateUtil updateUtil = new UpdateUtil(this, "PAC_G1", PathUtil.getBikeGamePackageName());
			updateUtil.Update(new UpdateManager.CheckVersionResult(){

		            @Override
				    public void OnReturn(boolean isNeedUpdate,long patchSize,String changes,String lastVersionName,int lastVersionCode){
		            	SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);
		                  
		                int date1 = Calendar.getInstance().get(Calendar.DATE);
		                
		                SharedPreferences.Editor editor = settings.edit();
		                editor.putInt("DATE_GYM", date1);
		                editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
		                editor.commit();
		                
		                // When an update is needed, the game is not launched here; that case is
		                // left to UpdateUtil.
		                if(!isNeedUpdate){
		                	startGame();
		                }	                
		            }
		            @Override
					public void OnFailed(int errorCode){
		            	// A failed check still launches the game if it is installed, so a network
		            	// error does not block play.
		            	if(hasBikeGame(getApplicationContext())){
		            		startGame();		            		
		            	}		            	
		            }
		        });
		}		 
	}
	
	// 弹出更新提醒框
	protected void showDialog() {

		// The dialog asks the user to remove the old version of the interactive game and upgrade;
		// its only button dismisses it and opens the system uninstall screen for the game package
		// if the game is still installed.
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage("发现虚拟互动游戏有最新版本，请删除旧版本虚拟互动并升级到最新版本");
		build.setTitle("提示");
		build.setNegativeButton("确认删除旧版本并升级",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
						if (isAppInstalled(GuideActivity.this.getApplicationContext(), "com.rensaRio.rensaRioBike")){
							Intent uninstall_intent = new Intent();  
						    uninstall_intent.setAction(Intent.ACTION_DELETE);  
						    uninstall_intent.setData(Uri.parse("package:" + "com.rensaRio.rensaRioBike"));  
						    startActivity(uninstall_intent); 
						}							
					}
				});

		build.show();
	}
	
	/**
	 * Returns 0 when the package lookup throws, for example when the game is not installed, and 0
	 * counts as below the minimum in updateBikeGame.
	 */
	public static int getAppVersionCode(Context context) {		
	    int versionCode = 0;
	    try {
	        //获取软件版本号，对应AndroidManifest.xml下android:versionCode
	    	PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(PathUtil.getBikeGamePackageName(), 0);
            versionCode = pi.versionCode;
            Log.i(TAG, "VersionInfo of bike game is: " + versionCode);
	    } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }   
	    return versionCode;
	}
	
	private void switchNoDrawBridgeVersion() {
        //设置移动边框
        EffectNoDrawBridge bridge = new EffectNoDrawBridge();
        // Uses a 200 ms frame transition and a white light drawable with 25/25/23/23 pixel padding
        // around the focused view.
        bridge.setTranDurAnimTime(200);
        mainUpView.setEffectBridge(bridge);
        mainUpView.setUpRectResource(R.drawable.white_light_10);//边框图片素材.
        mainUpView.setDrawUpRectPadding(new Rect(25, 25, 23, 23));
        
    }
	
	private void toast(String s){
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs on the news executor thread: it wraps the index modulo the image count, so with three
	 * images index 2 becomes 0, then posts message 12 for the main thread to apply.
	 */
	private class SlideShowTask implements Runnable{

		@Override
		public void run() {
			synchronized (ad_viewPager){
				currentNewsItem = (currentNewsItem + 1)%imageViewNewsList.size();
				handler.sendEmptyMessage(12);
			}
		}
		
	}
	
	/**
	 * Same pattern for the tip line: it advances currentTipsItem modulo the tip count and posts
	 * message 16.
	 */
	private class TipsShowTask implements Runnable{

		@Override
		public void run() {
			synchronized (lodo_img){
				currentTipsItem = (currentTipsItem + 1)%textTipsList.length;
				handler.sendEmptyMessage(16);
			}
		}
		
	}
	/**
	 * Pages are the prebuilt ImageViews: each view is added on instantiate and used as its own
	 * key, which is why isViewFromObject compares references.
	 */
	private class MyPageAdapter extends PagerAdapter{
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViewNewsList.get(position));
			return imageViewNewsList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(imageViewNewsList.get(position));
		}

		@Override
		public int getCount() {
			return imageViewNewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * States follow ViewPager's constants: 1 dragging pauses auto play, 2 settling resumes it,
		 * and 0 idle wraps between the first and last page only if auto play is still off, which
		 * happens when a drag ends with no settle phase, such as pulling past an end page.
		 */
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 1:
				isNewsAutoPlay = false;
				break;
			case 2:
				isNewsAutoPlay = true;
				break;
			case 0:
                // 滚动停止时，在首尾之间循环
                if (ad_viewPager.getCurrentItem() == ad_viewPager
                        .getAdapter().getCount() - 1
                        && !isNewsAutoPlay) {
                	ad_viewPager.setCurrentItem(0);
                } else if (ad_viewPager.getCurrentItem() == 0
                        && !isNewsAutoPlay) {
                	ad_viewPager.setCurrentItem(ad_viewPager.getAdapter()
                            .getCount() - 1);
                }
                break;
			}			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the shared index in step with manual swipes, so the next automatic tick
			// continues from the page the user chose.
			currentNewsItem = arg0;
		}		
	}
	
	private void startPlayNews(){
		if(newsScheduledExecutorService == null)
			newsScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes 1 second after start and then every 6 seconds; an executor that
		// already exists is reused.
		newsScheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 6, TimeUnit.SECONDS);
	}
	
	private void stopPlayNews(){
		// shutdown lets no new ticks be scheduled; onDestroy calls this only when the executor was
		// created.
		newsScheduledExecutorService.shutdown();
	}
	
	private void startPlayTips(){
		if(tipsScheduledExecutorService == null)
			tipsScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Same timing as the carousel, 1 second to the first tip change and then every 6 seconds.
		tipsScheduledExecutorService.scheduleAtFixedRate(new TipsShowTask(), 1, 6, TimeUnit.SECONDS);
	}
	
	private void stopPlayTips(){
		tipsScheduledExecutorService.shutdown();
	}
}
