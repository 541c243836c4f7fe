/*
 * Runs the home screen after login. It copies the logged-in user's profile from the launching
 * Intent into static fields of MainActivity and SpinningActivity, fills the profile views and
 * sends tile clicks to other screens. initView must run before the profile views are filled,
 * because it resets MainActivity.userId to "0" and then replaces it with the Intent's user id. The
 * value "0" means nobody is logged in and blocks the data-centre and personal-info screens. The
 * game tile goes through a Wi-Fi check and a worker thread that posts message 10 to handler, then
 * a once-a-day update check, before startGame launches the external game.
 */
package com.selvilix.ledongym.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.personcenter.EditPersonInfoActivity;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.OptionActivity;
import com.selvilix.page.VirtualRoaming2Activity;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;
import com.selvilix.video.TeachDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.Calendar;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

// 个人中心主页
public class IndexActivity extends BaseActivity {
    private String tag = "MainActivity";
    private DataStorageUtils helper;
	private View bicycle;
	private View paobuji;
	private View nomachine;
	private View option;
	private View cruise;
	private TextView  nickNameTx,sexTx,birthdayTx;	
	
	private int isHidConnect = 1;
	private ProgressDialog progressDialog;
    private ProgressDialog loadingProgressDialog;

    private MineApplication mapp;
    private Camera camera;
	private int numCamera;

    private boolean isBluetoothConnect;

	private int[] imagIds = {R.drawable.personalmessage,R.drawable.cruisebg,
			R.drawable.bicyclebg,R.drawable.teachmode_normal,R.drawable.inventedbg,R.drawable.datacenterbg,R.drawable.optionbg};
	private int[] imagFocus = { R.drawable.personalchoosed, R.drawable.cruisechoosed,
			R.drawable.bikechoosed, R.drawable.teachmodechoosed, R.drawable.inventedchoosed, R.drawable.datacenterchoosed,
			R.drawable.optionchoosed };

	private static final int SCANNIN_GREQUEST_CODE = 1;

	private boolean isDebug = true;


	/**
	 * Built-in avatars. A head-image value made only of digits is an index into this array, so "0"
	 * picks person_head1 and "7" picks person_head8.
	 */
	private int[] mThumbIds =
        {
        		
                R.drawable.person_head1, R.drawable.person_head2,
                R.drawable.person_head3, R.drawable.person_head4,
                R.drawable.person_head5, R.drawable.person_head6,
                R.drawable.person_head7, R.drawable.person_head8,

        };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

        // initView runs first because it sets MainActivity.userId and the other profile fields
        // that the code below reads.
        initView();
        mapp = (MineApplication) getApplication();
        helper = new DataStorageUtils(getApplicationContext());
        // A stored viewMarked of -1 is replaced by 1, and startGame and the settings tile only go
        // ahead when the value is 1.
        if(helper.getInt("viewMarked")==-1){
        	helper.putInt("viewMarked", 1);
        }
        mapp.addActivity(this);
        
		findViewById(R.id.paging_cruise).requestFocus();
		
		nickNameTx = (TextView) findViewById(R.id.nice_name);
		sexTx = (TextView) findViewById(R.id.sex);
		birthdayTx = (TextView) findViewById(R.id.birthday);
		// Only a logged-in user (id not "0") gets profile text; otherwise the views keep the text
		// from the layout.
		if(!MainActivity.userId.equals("0")){
			if(TextUtils.isEmpty(MainActivity.userNickName)){
				MainActivity.userNickName = "未设置";
			}
			if(TextUtils.isEmpty(MainActivity.userSex)){
				MainActivity.userSex = "未设置";
			}
			if(TextUtils.isEmpty(MainActivity.userbirth)){
				MainActivity.userbirth = "1970/00/00";
			}
			// A literal "null" string from the sender is treated the same as an empty birthday.
			if(MainActivity.userbirth.equals("null")){
				MainActivity.userbirth = "1970/00/00";
			}
			nickNameTx.setText(MainActivity.userNickName);			
			// Sex code "0" shows 女 and any other value shows 男. Because initView turns an empty
			// sex into "0", a missing sex shows 女.
			if(MainActivity.userSex.equals("0")){
				sexTx.setText("女");
			}else{
				sexTx.setText("男");
			}						
			birthdayTx.setText(MainActivity.userbirth);	
		}
		
	}

	private void initView() {					
		
		// The treadmill tile opens teaching video 1 of type 1. SINGLE_TOP reuses a
		// TeachDetailActivity already on top of the stack instead of stacking another one.
		findViewById(R.id.paging_paobuji).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, TeachDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("videoId", 1);
				bundle.putInt("typeId", 1);		
				intent.putExtras(bundle);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				IndexActivity.this.startActivity(intent);
			}
		});
		
		findViewById(R.id.paging_nomachine).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, VirtualRoaming2Activity.class);
				Bundle  tBundle = new Bundle();
				tBundle.putInt("id", 1);
				intent.putExtras(tBundle);			
				IndexActivity.this.startActivity(intent);
			}
		});
		
		connect_type_Img = (ImageView)findViewById(R.id.connnect_type);
		findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, ConnectHelpActivity.class);
				IndexActivity.this.startActivity(intent);
			}
		});
		
		// The id is reset to the not-logged-in value first, so an Intent without userinforUserId
		// leaves this screen logged out even if an earlier screen had set an id.
		MainActivity.userId = "0";

        //接收上一个界面传递过来的用户信息
        Intent intent = getIntent();
        if(intent != null)
        {
        	if(intent.hasExtra("userinforUserId")){
        		MainActivity.userId = intent.getStringExtra("userinforUserId");
        	}
            if(!MainActivity.userId.equals("0"))
            {
            	if(intent.hasExtra("username")){
            		MainActivity.userAccount = intent.getStringExtra("username");
            	}
            	MainActivity.userNickName = intent.getStringExtra("nickname");
            	MainActivity.mobile = intent.getStringExtra("mobile");
            	MainActivity.userWeight = intent.getStringExtra("weight");
            	MainActivity.userHeight = intent.getStringExtra("height");
            	MainActivity.userheadimagesURL = intent.getStringExtra("headimagesURL");
            	MainActivity.userSex = intent.getStringExtra("sex");
            	MainActivity.userbirth = intent.getStringExtra("birth");
            	// getStringExtra returns null for absent extras. Each field is given a default
            	// here, so the equals, contains and isDigitsOnly calls that follow always have a
            	// string to work on.
            	if(TextUtils.isEmpty(MainActivity.userAccount)){
            		MainActivity.userAccount = "";
            	}
            	if(TextUtils.isEmpty(MainActivity.userNickName)){
            		MainActivity.userNickName = "";
            	}
            	if(TextUtils.isEmpty(MainActivity.userSex)){
            		MainActivity.userSex = "0";
            	}
            	if(TextUtils.isEmpty(MainActivity.userWeight)){
            		MainActivity.userWeight = "0";
            	}
            	if(TextUtils.isEmpty(MainActivity.userHeight)){
            		MainActivity.userHeight = "0";
            	}
            	if(TextUtils.isEmpty(MainActivity.userheadimagesURL)){
            		MainActivity.userheadimagesURL = "0";
            	}
            	if(TextUtils.isEmpty(MainActivity.userbirth)){
            		MainActivity.userbirth = "1970/00/00";
            	}
            	// 数据中心、资料编辑和运动记录读取的是 SpinningActivity 中的登录信息
            	SpinningActivity.userId = MainActivity.userId;
            	SpinningActivity.userAccount = MainActivity.userAccount;
            	SpinningActivity.userNickName = MainActivity.userNickName;
            	SpinningActivity.userSex = MainActivity.userSex;
            	SpinningActivity.userWeight = MainActivity.userWeight;
            	SpinningActivity.userHeight = MainActivity.userHeight;
            	SpinningActivity.userheadimagesURL = MainActivity.userheadimagesURL;
            	SpinningActivity.userbirth = MainActivity.userbirth;

            	
            	// The head value picks the image source. An http or https URL is loaded into the
            	// avatar view by xUtils BitmapUtils, and a digits-only value picks a built-in
            	// drawable: "2" shows person_head3, and the default "0" set above shows
            	// person_head1. Any other value leaves the layout's image in place.
            	if(MainActivity.userheadimagesURL.contains("http://") || MainActivity.userheadimagesURL.contains("https://"))
            	{
            		//头像
            		BitmapUtils bitmapUtils = new BitmapUtils(this);
                	bitmapUtils.display((ImageView)findViewById(R.id.personal_imageView), MainActivity.userheadimagesURL);                    	                	
            	}
            	else if(TextUtils.isDigitsOnly(MainActivity.userheadimagesURL))
            	{
            		((ImageView) findViewById(R.id.personal_imageView))
            		.setImageResource(mThumbIds[Integer.valueOf(MainActivity.userheadimagesURL)]);
            	}
         
            }		
        }
        
    	bicycle = findViewById(R.id.paging_bicycle);
    	paobuji = findViewById(R.id.paging_paobuji);
    	nomachine = findViewById(R.id.paging_nomachine);   
		
	}

	/**
	 * Click handler shared by the tiles. Cases that need a login compare MainActivity.userId with
	 * "0" and show a toast instead of opening the screen; ids not listed here do nothing.
	 */
	public void clickPage(View v) {
		Intent intent = new Intent();
		
		switch(v.getId())
		{
		case R.id.paging_datacenter:
			if(!MainActivity.userId.equals("0")){
				intent.setClass(this, DataCenterActivity.class);
				startActivity(intent);
			}	
			else{
				toast("请先完成登录");
			}						
			break;
		case R.id.paging_personal://个人中心页按钮点击
			if(!MainActivity.userId.equals("0")){
				intent.setClass(this, EditPersonInfoActivity.class);
				startActivity(intent);
			}else{
				toast("请先完成登录");
			}
			break;
		case R.id.logout:
			intent.setClass(this, LoginSelectActivity.class);
			intent.putExtra("back", "1");
			startActivity(intent);
			// finishAll closes the activities registered through addActivity, this one included,
			// after the login chooser has been started.
			mapp.finishAll();
			break;
		case R.id.paging_cruise:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;

		case R.id.personal_center:
			if(!MainActivity.userId.equals("0")){
				intent.setClass(this, EditPersonInfoActivity.class);
				startActivity(intent);
			}else{
				toast("请先完成登录");
			}		
			break;			
		case R.id.paging_aboutus:
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;	
		case R.id.personal_setting:	
			// Settings are gated on the viewMarked flag, not on the user id, so they open whenever
			// the stored value is 1.
			if(helper.getInt("viewMarked")==1){
				intent.setClass(this, OptionActivity.class);
				startActivity(intent);
			}else{
				toast("请先完成登录");
			}
			break;		
		case R.id.paging_invented:		
			// On Wi-Fi, a worker thread only posts message 10, and handler then runs
			// updateBikeGame on the main thread. Without Wi-Fi the update check is skipped and the
			// game is started directly.
			if(HttpHelper.isWifiConnected(this)){
				Thread thread = new Thread() {

	                public void run() {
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
		}
	}

    /**
     * Starts the external game's activity by explicit component, but only when hasBikeGame finds
     * the package and viewMarked is 1. Otherwise a toast names the condition that failed.
     */
    private void startGame() {
        if(hasBikeGame())
        {
        	if(helper.getInt("viewMarked")==1){
	        	ComponentName cName = new ComponentName("com.ledong", "com.ledong.MainActivity");
	            Intent intent = new Intent();
	            intent.setComponent(cName);
	            startActivity(intent);
        	}
        	else{
        		toast("请先完成登录");
        	}
        	
        }
        else
        {
            toast("请安装健身车游戏");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void updateBikeGame() {
        // isDebug is set to true and never changed in this class, so the body always runs.
        if (isDebug) {

            //检查更新
                SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);
                // DAY_OF_MONTH is 1–31 and MONTH_GYM holds the year and month, so the online check
                // runs at most once per day. The default -1 never matches.
                int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                int date2 = settings.getInt("DATE_GYM",-1);
                int month = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
                // The game starts without asking the server only when today's day and year-month
                // both match the stored values and the game is installed. For example, a check on
                // the 15th of one month and then on the 15th of the next gives equal days but
                // month values one apart, so the check runs again.
                if (date == date2 && month == settings.getInt("MONTH_GYM",-1) && hasBikeGame()) {
                    startGame();
                } else {

                    UpdateUtil updateUtil = new UpdateUtil(IndexActivity.this, "PAC_G1", PathUtil.getBikeGamePackageName());
                    updateUtil.Update(new UpdateManager.CheckVersionResult() {
                        @Override
                        public void OnReturn(boolean haveNewVersion, long nNewVersionFileSize, String sVersionDescription, String sVersionName, int nVersionCode) {
                            // Today's day and year-month are saved after any answer, with or
                            // without a new version, so later taps on the same day skip the server
                            // check.
                            SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);
                            int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("DATE_GYM", date);
                            editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
                            editor.commit();

                            // When a newer version is reported, this callback launches nothing.
                            if (haveNewVersion) {
                            } else {
                                //没有版本更新，直接启动游戏
                                startGame();
                            }
                        }

                        @Override
                        public void OnFailed(int nErrorCode) {
                            // 升级过程失败，如果有版本则跳过
                            if (hasBikeGame()) {
                                startGame();
                            }

                            return;
                        }
                    });
                }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(loadingProgressDialog != null && loadingProgressDialog.isShowing())
        {
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * Static, so it can be called without an instance. It asks the application's PackageManager
     * for a launch Intent for the game package and returns whether one exists, so an uninstalled
     * or non-launchable package gives false.
     */
    public static boolean hasBikeGame() {

        MineApplication mainApplication = MineApplication.getMainApplication();
        Intent intent = mainApplication.getPackageManager()
                .getLaunchIntentForPackage("com.ledong");
        if(intent != null) {
            return true;
        } else {
            return false;
        }
    }

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Back works like the logout tile: it opens the login chooser with back="1" and closes every
	 * registered activity instead of returning to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, LoginSelectActivity.class);
		intent.putExtra("back", "1");
		startActivity(intent);
		mapp.finishAll();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For a logged-in user, the id is saved as the account and the fixed string "pwd" as the
		// password, using the save methods inherited from BaseActivity.
		if(! MainActivity.userId.equals("0"))
		{
			Log.i(tag, "MainActivity.userId"+MainActivity.userId);
			this.SaveAccount("" + MainActivity.userId); //记住登录名
			this.SavePassword("pwd"); //记住密码
		}
	}

    /**
     * Handles only message 10, which the game tile's worker thread posts. Running updateBikeGame
     * here keeps the update check and any game launch on the main thread that created this
     * handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                updateBikeGame();

                if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.dismiss();
                }

            }
        }
    };

}
