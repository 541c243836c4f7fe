/*
 * Shows the equipment menu of a TV-style screen, where a MainUpView frame follows and enlarges
 * whichever tile has focus, and routes tile clicks to help, scenery, teaching, ranking, statistics
 * or the external bike game. Login is judged two ways: the viewMarked value stored through
 * DataStorageUtils gates the scenery tile and the game, while the static userId gates the
 * statistics tile. Launching the game goes through updateBikeGame, which may ask to uninstall an
 * old game version, reuse a check already answered that day, or query UpdateUtil and start the
 * game when no update is reported or the query fails. Public static fields hold user details and
 * the isInstallGame flag read in onResume.
 */
package com.selvilix.ledongym.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.ExpertActivity;
import com.selvilix.page.VirtualRoamingActivity;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.PathUtil;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.UpdateUtil;
import com.selvilix.video.TeachDetailActivity;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainLayout;
import com.open.androidtvwidget.view.MainUpView;

import java.util.Calendar;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

/**
 * 描述：器材页面 
 *
 */
public class SpinningActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SpinningActivity";
	private View spinning_back; //返回
	private View spinning_con_he; //连接帮助
	private View spinning_SceneryCruise; //虚拟泡吧
	private View spinning_teach; //单车教学
	private View spinning_inventBike; //虚拟骑行
	private View spinning_rankOfExpert; //英雄榜
	private View spinning_dataCount; //数据统计
	private View mOldFocus;
	private MineApplication mapp;   
	private DataStorageUtils helper;
	private MainUpView spin_mainUpView;
	private OpenEffectBridge mOpenEffectBridge;
	
	/**
	 * userId "0" means no logged-in user; the statistics tile refuses to open while it holds that
	 * value.
	 */
	public static String userId = "0";
	public static String userPassword;
	public static String userAccount;
	public static String mobile;
	public static String userheadimagesURL;
	public static String userSex;
	public static String userNickName;
	public static String userHeight;
	public static String userWeight;
	public static String userbirth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spinning_old);
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		initView();
		mapp = (MineApplication)getApplication();
		mapp.addActivity(this);
		helper = new DataStorageUtils(getApplicationContext());
		// When the stored marker reads -1 it is set to 1, the value the scenery tile and startGame
		// treat as logged in.
		if(helper.getInt("viewMarked") == -1) {
			helper.putInt("viewMarked", 1);
		}
		spin_mainUpView = (MainUpView) findViewById(R.id.spin_mainUpView);
		mOpenEffectBridge = (OpenEffectBridge) spin_mainUpView.getEffectBridge();
		
		//设置启动效果。
		if(Utils.getSDKVersion() == 17) {
			switchNoDrawBridgeVersion();
		} else {
			spin_mainUpView.setUpRectResource(R.drawable.test_rectangle);
			spin_mainUpView.setShadowResource(R.drawable.item_shadow);
		}
		
		MainLayout main_lay = (MainLayout) findViewById(R.id.spinning_cont);
		main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				// The back and help tiles start unfocusable (see initView) and are made focusable
				// on the first global focus change, so neither can take focus before another tile
				// does; the back tile is restored even when focus is cleared.
				if(newFocus != null) {
					if(!spinning_con_he.isFocusable()) {
						spinning_con_he.setFocusable(true);
						Log.i(TAG, "after spinning_con_he是否获取了焦点"+spinning_con_he.isFocusable());
					}
				}
				if(!spinning_back.isFocusable()) {
					spinning_back.setFocusable(true);
					Log.i(TAG, "after spinning_back是否获取了焦点"+spinning_back.isFocusable());
				}
				// 焦点被清除时没有新的焦点视图
				if(newFocus == null) {
					return;
				}
				// The focused tile is drawn above its siblings and the frame moves from the
				// previous tile to it at 1.2 times its size; mOldFocus keeps the tile the next
				// move starts from.
				newFocus.bringToFront();
				float scale = 1.2f;
				spin_mainUpView.setFocusView(newFocus, mOldFocus, scale);
				mOldFocus = newFocus;
			}
		});
	}

	private void initView() {
		spinning_back = (View) findViewById(R.id.spinning_back); //返回
		spinning_back.setFocusable(false);
		spinning_back.setOnClickListener(this);
		Log.i(TAG, "spinning_back是否获取了焦点"+spinning_back.isFocusable());
		spinning_con_he = (View) findViewById(R.id.spinning_con_he); //连接帮助
		spinning_con_he.setFocusable(false);
		spinning_con_he.setOnClickListener(this);
		Log.i(TAG, "spinning_con_he是否获取了焦点"+spinning_con_he.isFocusable());
		spinning_SceneryCruise = (View) findViewById(R.id.spinning_SceneryCruise); //虚拟泡吧
		spinning_SceneryCruise.setOnClickListener(this);
		spinning_teach = (View) findViewById(R.id.spinning_teach); //单车教学
		spinning_teach.setOnClickListener(this);
		spinning_inventBike = (View) findViewById(R.id.spinning_inventBike); //虚拟骑行
		spinning_inventBike.setOnClickListener(this);
		spinning_rankOfExpert = (View) findViewById(R.id.spinning_rankOfExpert); //英雄榜
		spinning_rankOfExpert.setOnClickListener(this);
		spinning_dataCount = (View) findViewById(R.id.spinning_dataCount); //数据统计
		spinning_dataCount.setOnClickListener(this);
		// An empty head-image URL is stored as "0".
		if(TextUtils.isEmpty(userheadimagesURL)){userheadimagesURL = "0";}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinning_back: //返回
			finish();
			break;
		case R.id.spinning_con_he: //连接帮助
			Intent intent = new Intent();
			intent.setClass(this, ConnectHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.spinning_SceneryCruise: //虚拟泡吧
			// Opens roaming with id 0 only when the login marker is 1.
			if(helper.getInt("viewMarked") == 1) {
				Intent intentT = new Intent(this,VirtualRoamingActivity.class);
				Bundle cBundle = new Bundle();
				cBundle.putInt("id", 0);
                intentT.putExtras(cBundle);
                startActivity(intentT);
			} else {
				toast("请先完成登录");
			}
			break;
		case R.id.spinning_teach: //单车教学
			Intent intentTh = new Intent();
			intentTh.setClass(this, TeachDetailActivity.class);
			Bundle bundle = new Bundle();
			// Opens the teaching video with videoId and typeId both 4; FLAG_ACTIVITY_SINGLE_TOP
			// reuses the activity when it is already on top of the task.
			bundle.putInt("videoId", 4);
			bundle.putInt("typeId", 4);
			intentTh.putExtras(bundle);
			intentTh.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentTh);
			break;
		case R.id.spinning_inventBike: //虚拟骑行
			// With Wi-Fi connected the update check runs through message 10, which handler
			// processes on the main thread; without Wi-Fi the check is skipped and startGame tries
			// to launch the installed game directly.
			if(HttpHelper.isWifiConnected(this)) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						Message message = Message.obtain();
						message.what = 10;
						handler.sendMessage(message);
					}
				};
				thread.start();
			} else {
				startGame();
			}
			
			break;
		case R.id.spinning_rankOfExpert: //英雄榜
			Intent intentSE = new Intent();
			intentSE.setClass(this, ExpertActivity.class);
			startActivity(intentSE);
			break;
		case R.id.spinning_dataCount: //数据统计
			if(!userId.equals("0")) {
				Intent intentFi = new Intent();
				intentFi.setClass(this, DataCenterActivity.class);
				startActivity(intentFi);
			} else {
				toast("请先完成登录");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs only when isInstallGame is false, and the flag is set to true first so
		// later resumes skip it until it is cleared again.
		if(!isInstallGame) {
			isInstallGame = true;
			updateBikeGame();
		}
	}

	public static boolean isInstallGame = true;
	
	private void switchNoDrawBridgeVersion(){
		EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
		effectNoDrawBridge.setTranDurAnimTime(200);
		spin_mainUpView.setEffectBridge(effectNoDrawBridge);
		
		spin_mainUpView.setUpRectResource(R.drawable.white_light_10);// 移动边框的图片.
		spin_mainUpView.setDrawUpRectPadding(new Rect(25,25,23,23));
	}
	
	private void startGame() {
		// Needs the game present and the login marker at 1; the game's main activity is then
		// launched through an explicit component with ACTION_MAIN.
		if(GuideActivity.hasBikeGame(getApplicationContext())) {
			if(helper.getInt("viewMarked") == 1) {
				ComponentName cName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(cName);
                intent.setAction(intent.ACTION_MAIN);
                startActivity(intent);
			} else {
				toast("请先完成登录");
			}
		} else {
			toast("请安装健身车游戏");
		}
	}
	//查看骑行软件更新
	public void updateBikeGame() {
		// DATE_GYM holds the Calendar.DATE and MONTH_GYM the year and month of the last answered
		// check. On a match of both with the game installed, it starts without asking the server.
		SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
		Calendar cal = Calendar.getInstance();
		int date1 = cal.get(Calendar.DATE);
		int date2 = settings.getInt("DATE_GYM", -1);
		// Year times twelve plus the zero-based month gives one number per calendar month: months
		// of one year differ by 1 and the same month a year apart by 12, so together with the day
		// of month the pair matches only on the same day.
		int month1 = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
		int month2 = settings.getInt("MONTH_GYM", -1);
		// An installed game with a version code below 4, say 3, gets the uninstall dialog and is
		// neither checked nor launched.
		if(GuideActivity.isAppInstalled(getApplicationContext(), "com.rensaRio.rensaRioBike")&&getAppVersionCode(getApplicationContext()) < 4) {
			showDialog();
		} else {
			// Skips the server when this day's check was already answered and the game is present.
			if(date1 == date2&&month1 == month2&&GuideActivity.hasBikeGame(getApplicationContext())) {
				startGame();
			} else {
				// Asks UpdateUtil about package key "PAC_G1" for the game package named by
				// PathUtil.
				UpdateUtil updateUtil = new UpdateUtil(this, "PAC_G1", PathUtil.getBikeGamePackageName());
				updateUtil.Update(new UpdateManager.CheckVersionResult() {
					
					@Override
					public void OnReturn(boolean UpdateTag, long mPatchSize, final String changelog,
							String version, int versionCode) {
						// The day is recorded on every answer, whether or not an update exists, so
						// further launches that day go straight to startGame.
						SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
						Calendar cal = Calendar.getInstance();
						int date1 = cal.get(Calendar.DATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("DATE_GYM", date1);
						editor.putInt("MONTH_GYM", cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH));
						editor.commit();
						// When an update is reported the game is not started here.
						if(!UpdateTag) {
							startGame();
						}
					}
					
					@Override
					public void OnFailed(int error) {
						// A failed check falls back to launching an installed game; without one
						// nothing happens.
						if(GuideActivity.hasBikeGame(getApplicationContext())) {
							startGame();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Created on the main thread, so message 10 from the Wi-Fi branch runs updateBikeGame there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				updateBikeGame();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a loading dialog whose progress_dialog image runs loading_animation and whose tip
	 * text shows msg; the back key can cancel it, and the caller must show it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
	
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发现虚拟互动游戏有最新版本，请删除旧版本虚拟互动并升级到最新版本");
		builder.setTitle("提示");
		// The only button dismisses the dialog and, if the game is still installed, opens the
		// system uninstall screen for its package.
		builder.setNegativeButton("确认删除旧版本并升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(GuideActivity.isAppInstalled(getApplicationContext(), "com.rensaRio.rensaRioBike")) {
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_DELETE);
					intent2.setData(Uri.parse("package:com.rensaRio.rensaRioBike"));
					startActivity(intent2);
				}
			}
		});
		builder.show();
	}
	/**
	 * Returns the game's versionCode, or 0 when the package lookup throws, for instance when the
	 * game is not installed.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try{//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(PathUtil.getBikeGamePackageName(), 0);
			versionCode = pi.versionCode;
			Log.i("IndexActivity", "VersionInfo of bike game is: " + versionCode);
		}catch(Exception e){
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}
	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}
}
