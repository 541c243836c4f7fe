/*
 * Shows the login choices: account login, WeChat login and skip. onCreate registers the activity
 * with the application so finishAll can close it, turns Bluetooth on when an adapter exists and is
 * off, and reads the way and back extras that decide what the buttons do. When way is "second",
 * skip runs the same Wi-Fi-gated, once-a-day update check as IndexActivity and then launches the
 * bike game. Otherwise skip opens GuideActivity as a guest. back is only passed on to the
 * account-login screen.
 */
package com.selvilix.ledongym.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;

import java.util.Calendar;

@SuppressLint("ResourceAsColor")
public class LoginSelectActivity extends Activity implements View.OnClickListener {

	private ImageButton zhLoginButton;
	private ImageButton wxLoginButton;
	private ImageButton skipButton;

	private DataStorageUtils helper;
	private MineApplication mineApplication;
	
	//是从哪儿点击登录的（1，第二个界面的跳过 2，点击用户中心控件）
	private String way = " ";
	
	/**
	 * Holds the back extra, which IndexActivity's logout and Back set to "1". It is passed
	 * unchanged to Login2Activity.
	 */
	private String back = " ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_select);

		mineApplication = (MineApplication) getApplication();
		helper = new DataStorageUtils(getApplicationContext());
		initView();
		mineApplication.addActivity(this);
		
		//开启蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() is only requested when the device has an adapter and it is off;
        // getDefaultAdapter returns null on devices without Bluetooth.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // Bluetooth is not enabled :)
    	    mBluetoothAdapter.enable();
        }
        
       	Intent intent=getIntent();
		// getStringExtra gives null when an extra is absent, so way and back may be null. onClick
		// checks way for null before comparing it.
		way = intent.getStringExtra("way");	
		
		back = intent.getStringExtra("back");
		  
	}

	/** 初始化当前布局文件授权控件变量 */
	private void initView() {
		wxLoginButton = (ImageButton) findViewById(R.id.login_wx);
		wxLoginButton.setOnClickListener(this);
		skipButton = (ImageButton) findViewById(R.id.login_skip);
		skipButton.setOnClickListener(this);
		zhLoginButton = (ImageButton) findViewById(R.id.login_zh);
		zhLoginButton.setOnClickListener(this);
		wxLoginButton.requestFocus();
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.login_skip: {//跳过										
								if (way != null && way.equals("second")) {//(2,点击用户中心图标和游戏图标过来的)	
										// As in IndexActivity, the worker thread only posts
										// message 10, so updateBikeGame runs through the
										// main-thread handler. Without Wi-Fi the game starts
										// directly.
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
								}else//1，第二个界面的跳过
								{
									Intent intentMain = new Intent(this, GuideActivity.class);
									startActivity(intentMain);
									// The skip path enters the guide as a guest by setting the
									// shared user id to "0".
									SpinningActivity.userId = "0";																								
								}
								break;
							}
							
						case R.id.login_wx: {//微信登录授权界面	
				
								Intent intent = new Intent();
								intent.setClass(this, WeixinLoginActivity.class);
								startActivity(intent);
								break;
							}
						case R.id.login_zh: {
								Intent intentI = new Intent(this, Login2Activity.class);
								// back is passed on as received, possibly null, to the account
								// login screen.
								intentI.putExtra("back", back);
								startActivity(intentI);
								break;
							}
	
		}
	}

    //启动健身车游戏
    private void startGame() {
        // Installation is checked through GuideActivity.hasBikeGame, and viewMarked must also be 1
        // before the game's component is started explicitly.
        if(GuideActivity.hasBikeGame(getApplicationContext()))
        {
        	if(helper.getInt("viewMarked")==1){
	        	ComponentName cName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");
	            Intent intent = new Intent();
	            intent.setComponent(cName);
	            startActivity(intent);
        	}
        	else{
        		Toast.makeText(getApplicationContext(),"请先完成登录",Toast.LENGTH_LONG).show();
        	}
        	
        }
        else
        {
        	Toast.makeText(getApplicationContext(),"请安装健身车游戏",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only message 10 starts the update check; other codes go only to the base handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    updateBikeGame();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void updateBikeGame() {
        SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);
        // The check runs once per day, as in IndexActivity. The shared DATE_GYM and MONTH_GYM
        // keys mean a check made on either screen skips the other's check that day.
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int date2 = settings.getInt("DATE_GYM",-1);
        int month = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
        // Starts the game at once only when both stored values match today and the game is
        // installed. With nothing stored, the -1 defaults can never equal a day (1–31) or a
        // year-month value, so the first run always checks.
        if(date == date2 && month == settings.getInt("MONTH_GYM",-1) && GuideActivity.hasBikeGame(getApplicationContext())) {
            startGame();
        } else {
            UpdateUtil updateUtil = new UpdateUtil(LoginSelectActivity.this, "PAC_G1", PathUtil.getBikeGamePackageName());
            updateUtil.Update(new UpdateManager.CheckVersionResult() {
                @Override
                public void OnReturn(boolean haveNewVersion, long nNewVersionFileSize, String sVersionDescription, String sVersionName, int nVersionCode) {
                    // Today's values are stored after any answer. Because both screens share these
                    // keys, neither repeats the check for the rest of the day, and a reported new
                    // version launches nothing here.
                    SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", MODE_PRIVATE);
                    int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("DATE_GYM", date);
                    editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
                    editor.commit();

                    if (haveNewVersion) {
                    } else {
                        //没有版本更新，直接启动游戏
                        startGame();
                    }
                }

                @Override
                public void OnFailed(int nErrorCode) {
                    // 升级过程失败，如果有版本则跳过
                    if (GuideActivity.hasBikeGame(getApplicationContext())) {
                        startGame();
                    }

                    return;
                }
            });
        }
    }
	
}
