/*
 * Base activity that gives its subclasses shared services: navigation and the activity stack
 * through MineApplication, key-value storage through DataStorageUtils, HTTP and download calls
 * through HttpHelper, and game launch or update through GameLauncher. onCreate creates mineApp and
 * dataStorage, so every wrapper depends on it having run. onDestroy sets both to null, after which
 * those wrappers would throw a NullPointerException. statusHandler swaps the connection icon in
 * statusImage and runs game updates. The empty On… methods are hooks that subclasses override to
 * react to connection, login and discovery events.
 */
package com.selvilix.activity.base;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.activity.customview.ConfirmDialog;
import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.GameLauncher;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.LogUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.Map;

/**
 * 父类中要定义一些公共的变量，重用比较多的函数之类的。
 * 此页面responseMsg是方法的返回信息
 */
public class ConnectStatus extends rensaRioBaseActivity
{
	/**
	 * May stay null; every statusHandler case checks it before setting the icon.
	 */
	protected ImageView statusImage;
	public MineApplication mineApp;
	/**
	 * Static, so one flag is shared by all instances of this class and its subclasses.
	 */
	public static boolean isUploadSuccess = false;
	/** 数据缓存实例 */
	public DataStorageUtils dataStorage;
	public View parentView;
	/**
	 * getClass() gives the runtime subclass, so log lines are tagged with the concrete activity's
	 * name.
	 */
	private String tag = getClass().getName();
	private boolean isUploading = false;
	public ConfirmDialog.DialogBuilder builder,builder1;
	int connectState =0;
	Runnable checkConnectionTask=new Runnable() {
		
		@Override
		public void run() {
		}
	};
	/**
	 * Created in a field initializer while the activity is constructed on the main thread. It
	 * therefore handles its messages there, even those sent from the worker threads in
	 * startBikeGame and startRunGame.
	 */
	private Handler statusHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 300 checks the live link. A connection shows connect_ok and removes
			// checkConnectionTask; otherwise connect_error is shown and the task is posted.
			case 300:
				if (IsConnected()) {
					if (statusImage!=null) {
						statusImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.connect_ok));
					}
					statusHandler.removeCallbacks(checkConnectionTask);
				}else {
					if (statusImage!=null) {
						statusImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.connect_error));
					}
					statusHandler.post(checkConnectionTask);
				}
				
				break;
			case 10:
				GameLauncher.forceBikeUpdate(ConnectStatus.this);
				break;
			// 400 shows connect_ok without checking the link.
			case 400:
					if (statusImage!=null) {
						statusImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.connect_ok));
					}
					statusHandler.removeCallbacks(checkConnectionTask);
				break;
			case 11:
				GameLauncher.forceTvUpdate(ConnectStatus.this);
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Activity装载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every subclass keeps the screen on, and fullscreen is added only when verifyVersion
		// reports a non-phone build.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.mineApp = MineApplication.getMineApplication();
		this.dataStorage = new DataStorageUtils(this);
		if (!verifyVersion()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}
	
	/**
	 * 连接结果
	 */
	protected void OnConnected(boolean result, String responseMsg) {
	};

	/**
	 * 返回了初始化情况
	 */
	protected void OnConnectionInit(boolean result, String responseMsg)
	{
		log("OnConnectionInit : " + result);
	};

	/**
	 * 断开连接
	 */
	protected void OnDisconnected() {
	};

	/**
	 * 获取蓝牙设备名称超时
	 */
	protected void OnGetBluetoothNameTimeout() {
	};

	/**
	 * 登陆结果
	 */
	protected void OnLoginInit(boolean result, String responseMsg) {
	};
	
	protected void OnRequestBluetoothName() {
	};
	
	/**
	 * 搜索设备
	 */
	protected void onDiscoveryBluetoothDevices(String[] deviceArray) {
	};
	
	/**
	 * The three overloads differ only in what they forward. This one passes the caller's request
	 * code, true and the animation id; the next passes false and 0; the shortest also uses -1 as
	 * the request code.
	 */
	public void activityPageChange(Class<?> cls, Map<String, Object> mapData,
			int requestCode, int animation,
			boolean isFinished) {
		this.mineApp.activityPageChange(this, cls, mapData, requestCode, true,
				animation, isFinished);
	}

	public void activityPageChange(Class<?> cls, Map<String, Object> mapData,
			int requestCode, boolean isFinished) {
		this.mineApp.activityPageChange(this, cls, mapData, requestCode, false,
				0, isFinished);
	}

	public void activityPageChange(Class<?> cls, Map<String, Object> mapData,
			boolean isFinished) {
		this.mineApp.activityPageChange(this, cls, mapData, -1, false, 0,
				isFinished);
	}

	/**
	 * 添加Activity
	 */
	public void addActivity() {
		this.mineApp.addActivity(this);
	}

	/** 下载文件 */
	public void applyDownloadFile(String url, String filename,
			boolean showNotification, boolean isLogEnabled,
			HttpHelper.Callback downloadCallback) {
		HttpHelper.download2(url, filename, showNotification, isLogEnabled,
				downloadCallback);
	}

	/** 提交一条网络请求 */
	public void applyHttpRequest(final String url,
			Map<String, String> paramMap, final HttpHelper.Callback callBack) {
		HttpHelper.send(url, paramMap, callBack);
	}

	/** 网络监测 */
	public boolean checkNetWork() {
		return HttpHelper.isNetworkAvailable(this);
	}

	public void destroyActivity() {
		this.mineApp.destroyActivity(this);
	}

	public void exit() {
		this.mineApp.exit();
	}

	public void finishAll() {
		this.mineApp.finishAll();

	}

	public int getInt(String key) {
		return this.dataStorage.getInt(key);
	}

	public Object getMapData(String key) {
		return this.mineApp.getMapData(key);
	}

	public String getString(String key) {
		return this.dataStorage.getString(key);
	}

	/**
	 * Returns true at once when a default adapter exists. Otherwise it shows a dialog and returns
	 * false without waiting for the dialog to close.
	 */
	public boolean isSupportBluetooth()
	{
		boolean booleanValue = true;
		if (BluetoothAdapter.getDefaultAdapter() != null)
		{
			return booleanValue;
		}
		else
		{
			final ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(this);
			builder.setMessage("当前设备不支持蓝牙，无法使用对应模块的功能");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
			booleanValue = false;
		}
		return booleanValue;
	}

	/** 网络监测 */
	public boolean isWifiConnect() {
		return HttpHelper.isWifiConnected(this);
	}

	public void log(String message) {
		LogUtils.logInfo(this.tag, message);
	}

	public void loginDialog() {
		ConfirmDialog.DialogBuilder localDialogBuilder = new ConfirmDialog.DialogBuilder(
				this);
		localDialogBuilder.setMessage("当前是游客身份，请使用微信或者账号登录");
		localDialogBuilder.setTitle("提示");
		// Only this button leaves the page: it opens the login selection page with isFinished set,
		// then calls finishAll. The negative button just closes the dialog.
		localDialogBuilder.setPositiveButton("去登录",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activityPageChange(LoginSelectActivity.class, null,
								true);
						finishAll();
					}
				});
		localDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ConfirmDialog localConfirmDialog = localDialogBuilder
				.create();
		localConfirmDialog.show();
	}
	protected void onDestroy()
	{
		super.onDestroy();
		this.mineApp = null;
		this.dataStorage = null;
		builder=null;
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	public boolean putInt(String key, int value) {
		return this.dataStorage.putInt(key, value);
	}

	public boolean putString(String key, String value) {
		return this.dataStorage.putString(key, value);
	}

	public boolean remove(String key) {
		return this.dataStorage.remove(key);
	}

	public void removeActivity() {
		this.mineApp.removeActivity(this);

	}

	/**
	 * 启动单车游戏
	 */
	public void startBikeGame()
	{
		// Four cases. Not installed with network checks for an update; not installed without
		// network only warns. Installed with network sends message 10 so forceBikeUpdate runs on
		// the handler's thread; installed without network launches straight away.
		if (!GameLauncher.isBikeInstalled(this))
		{
			if (checkNetWork())
			{
			  GameLauncher.checkBikeUpdate(this);
			}
			else
			{
				// 网络不可用
				toast("当前网络连接存在问题，无法下载游戏,请在网络良好环境下尝试");
			}
		}
		else
		{
			if (checkNetWork())
			{
				// The thread only posts message 10, so the update call itself still runs on
				// statusHandler's thread.
				final Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						statusHandler.sendEmptyMessage(10);
					}
				};
				thread.start();
			}
			else
			{
				GameLauncher.launchBike(this);
			}
		}
	}

	/**
	 * 启动跑步游戏
	 */
	public void startRunGame()
	{
		// Same four cases as startBikeGame, using isRunInstalled, checkTvUpdate, message 11 and
		// launchRun.
		if (!GameLauncher.isRunInstalled(this))
		{
			if (checkNetWork())
			{
				GameLauncher.checkTvUpdate(this);
			}
			else
			{
				// 网络不可用
				toast("当前网络连接存在问题，无法下载游戏,请在网络良好环境下尝试");
			}

		}
		else
		{
			if (checkNetWork())
			{
				final Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						statusHandler.sendEmptyMessage(11);
					}
				};
				thread.start();
			}
			else
			{
				GameLauncher.launchRun(this);
			}
		}
	}

	/**
	 * toast提示
	 */
	public void toast(String str)
	{
		Toast.makeText(this, str, 200).show();
	}
	
	/**
	 * 取消下载
	 */
	public static void cancelDownload() {
		HttpHelper.cancelDownload();
	}
	/**
	 * 加载联网动画
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		layout.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(
				context, R.drawable.loading_bg)));
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		spaceshipImage.setImageBitmap(BitmapUtils.loadRawBitmap(context,
				R.drawable.publicloading));
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		// 创建自定义样式的Dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
		// 设置布局
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;
	}
	
	/**
	 * True for the phone build; FlashActivity and ConnectActivity use it to choose between phone
	 * and TV paths.
	 */
	public boolean verifyVersion()
	{
		return ValidatorUtils.isPhoneVersion();
	}

	public boolean verifyTvVersion()
	{
		return ValidatorUtils.isTvVersion();
	}
	
	/**
	 * 转换一个图片资源为Bitmap对象
	 */
	public Bitmap transformResourceIdToBitmap(int resourceId)
	{
		// Each call goes to BitmapUtils.loadRawBitmap with this activity as context; statusHandler
		// calls it on every icon change.
		return BitmapUtils.loadRawBitmap(this, resourceId);
	}

	/** sd卡是否可用 */
	public static boolean isSDCardExist() {
		return DataStorageUtils.isSDCardExist();
	}

	/** sd卡剩余容量 */
	public static long getSDFreeSize() {
		return DataStorageUtils.getSDFreeSize();
	}
}
