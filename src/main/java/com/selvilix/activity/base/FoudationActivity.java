/*
 * Base activity that gives its subclasses shortcuts to the shared application object, per-activity
 * key-value storage, logging, toasts, a loading dialog and device-type checks. onCreate fills
 * mineApplication from the MineApplication singleton and builds dataStorageUtils on this activity,
 * and onDestroy sets both back to null, so every instance helper that reads them works only
 * between those two callbacks. Page changes, activity bookkeeping, exit and map data go through
 * mineApplication, while the int and string getters and setters go through dataStorageUtils. On
 * any device that ValidatorUtils does not report as a phone, the window is made fullscreen during
 * creation.
 */
package com.selvilix.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.selvilix.utils.LogUtils;
import com.selvilix.utils.ValidatorUtils;

import java.util.Map;

public class FoudationActivity extends Activity {

	public MineApplication mineApplication;
	public DataStorageUtils dataStorageUtils;
	
	/**
	 * Taken from the runtime class, so a subclass logs under its own fully qualified name rather
	 * than this base class's.
	 */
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
		// Passes queueID -1, notification off and flag 0; the other overloads differ only in those
		// three values, e.g. the five-argument form sends its queueID, true and its
		// notificationFlag.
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
	public void activityPageChange(Class<?> clazz, Map<String, Object> parameters, int queueID,
			boolean savaCurrentPage) {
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
		mineApplication.activityPageChange(this, clazz, parameters, queueID, true, notificationFlag, savaCurrentPage);
	}

	/**
	 * 添加Activity信息
	 */
	public void addActivity() {
		mineApplication.addActivity(FoudationActivity.this);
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
		// Inflated with a null root, so the layout's own root params are ignored; the dialog's
		// size comes from the params given to setContentView below.
		View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		// The dialog is only built here; callers must call show() and dismiss it themselves.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		// Only the dialog_view subtree becomes the content, stretched to fill the dialog window in
		// both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;

	}
	/**
	 * 销毁Activity
	 */
	public void destroyActivity() {
		mineApplication.destroyActivity(FoudationActivity.this);
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		mineApplication.exit();
	}

	/**
	 * Finish所有Activity
	 */
	public void finishAll() {
		mineApplication.finishAll();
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
		// Reads from the application-wide map, so the value comes from the shared application
		// object rather than from this activity's dataStorageUtils.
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
		// Must run before any helper that touches mineApplication or dataStorageUtils; subclasses
		// that override onCreate need to call super first.
		mineApplication = MineApplication.getMineApplication();
		dataStorageUtils = new DataStorageUtils(this);
		// 判断当前设备是否为手机
		if (!verifyVersion()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, calls such as putInt or activityPageChange would dereference null and throw
		// NullPointerException.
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
	 * 移除Activity信息
	 */
	public void removeActivity() {
		mineApplication.removeActivity(FoudationActivity.this);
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
		// Unlike verifyVersion, this result is not used by onCreate.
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
