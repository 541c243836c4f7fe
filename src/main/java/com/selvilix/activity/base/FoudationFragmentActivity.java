package com.selvilix.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.LogUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.Map;

/**
 * Same base as FoudationActivity, but built on the support FragmentActivity and with HTTP helpers
 * added. Fields live only from onCreate to onDestroy, and helpers throw NullPointerException
 * outside that span.
 */
public class FoudationFragmentActivity extends FragmentActivity {

	public MineApplication mineApplication;
	public DataStorageUtils dataStorageUtils;
	private String logTag = getClass().getName();

	/**
	 * 获取可用存储块的大小
	 * 
	 * @return
	 */
	public static long getSDFreeSize() {
		return DataStorageUtils.getSDFreeSize();
	}

	/**
	 * 检测SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isSDCardExist() {
		return DataStorageUtils.isSDCardExist();
	}

	/**
	 * 页面跳转
	 * 
	 * @param clazz
	 *            要跳转的类
	 * @param parameters
	 *            要传递的参数集合
	 * @param savaCurrentPage
	 *            是否保存当前页面信息
	 */
	public void activityPageChange(Class<?> clazz, Map<String, Object> parameters, boolean savaCurrentPage) {
		// -1 and false mean no notification handling, and notificationFlag is fixed at 0.
		mineApplication.activityPageChange(this, clazz, parameters, -1, false, 0, savaCurrentPage);
	}

	/**
	 * 页面跳转
	 * 
	 * @param clazz
	 *            要跳转的类
	 * @param parameters
	 *            要传递的参数集合
	 * @param queueID
	 *            消息标识,处理状态栏Notification用
	 * @param savaCurrentPage
	 *            是否保存当前页面信息
	 */
	public void activityPageChange(Class<?> clazz, Map<String, Object> parameters, int queueID, boolean savaCurrentPage) {
		mineApplication.activityPageChange(this, clazz, parameters, queueID, false, 0, savaCurrentPage);
	}

	/**
	 * 页面跳转
	 * 
	 * @param clazz
	 *            要跳转的类
	 * @param parameters
	 *            要传递的参数集合
	 * @param queueID
	 *            消息标识,处理状态栏Notification用
	 * @param notificationFlag
	 *            通知标识符
	 * @param savaCurrentPage
	 *            是否保存当前页面信息
	 */
	public void activityPageChange(Class<?> clazz, Map<String, Object> parameters, int queueID, int notificationFlag,
			boolean savaCurrentPage) {
		// This is the only overload that passes true, so notificationFlag matters only here.
		mineApplication.activityPageChange(this, clazz, parameters, queueID, true, notificationFlag, savaCurrentPage);
	}

	/**
	 * 申请Http请求
	 * 
	 * @param url
	 *            http请求访问地址
	 * @param parameters
	 *            请求所需要的参数
	 * @param callback
	 *            请求任务相关回调函数
	 */
	public void applyHttpRequest(String url, Map<String, String> parameters, HttpHelper.Callback callback) {
		// The network is not checked first, so call checkNetWork beforehand where that matters.
		// Results arrive only through the callback.
		HttpHelper.send(url, parameters, callback);
	}

	/**
	 * 检查网络
	 * 
	 * @return 网络可用返回true;否则false
	 */
	public boolean checkNetWork() {
		// Uses the application object instead of this activity as the context. Because it reads
		// mineApplication, it fails after onDestroy.
		return HttpHelper.isNetworkAvailable(mineApplication);
	}
	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's XML layout params are ignored. The MATCH_PARENT
		// params given to setContentView replace them.
		View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// The back key cancels the dialog, so callers must handle it disappearing before their
		// task ends.
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;

	}
	/**
	 * 获取Integer数据
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return dataStorageUtils.getInt(key);
	}

	/**
	 * 获取map-data
	 * 
	 * @param key
	 * @return
	 */
	public Object getMapData(String key) {
		return mineApplication.getMapData(key);
	}

	/**
	 * 获取String数据
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return dataStorageUtils.getString(key);
	}

	/**
	 * 日志打印
	 * 
	 * @param logInfo
	 */
	public void log(String logInfo) {
		LogUtils.logInfo(logTag, logInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mineApplication = MineApplication.getMineApplication();
		// Set right after super.onCreate, so subclasses can use the helpers once their super call
		// returns.
		dataStorageUtils = new DataStorageUtils(this);
		// 判断当前设备是否为手机
		if (!verifyVersion()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy. From here on, late callbacks that use the helpers throw.
		mineApplication = null;
		dataStorageUtils = null;

	}

	/**
	 * 存入Integer数据
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putInt(String key, int value) {
		return dataStorageUtils.putInt(key, value);
	}

	/**
	 * 存入String数据
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putString(String key, String value) {
		return dataStorageUtils.putString(key, value);
	}

	/**
	 * 删除key对应的value
	 * 
	 * @param key
	 * @return
	 */
	public boolean remove(String key) {
		return dataStorageUtils.remove(key);
	}

	/**
	 * Toast提示信息
	 * 
	 * @param msg
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将R.raw.资源转换成Bitmap
	 * 
	 * @param resourceId
	 * @return
	 */
	public Bitmap transformResourceIdToBitmap(int resourceId) {
		return BitmapUtils.loadRawBitmap(this, resourceId);
	}

	/**
	 * 判断当前设备是否为Tv版本
	 * 
	 * @return 为Tv返回true;否则返回false
	 */
	public boolean verifyTvVersion() {
		return ValidatorUtils.isTvVersion();
	}

	/**
	 * 判断当前设备是否为手机版本
	 * 
	 * @return 为手机返回true;否则返回false
	 */
	public boolean verifyVersion() {
		return ValidatorUtils.isPhoneVersion();
	}
}
