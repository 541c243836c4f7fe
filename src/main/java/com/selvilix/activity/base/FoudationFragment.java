/*
 * Base fragment that gives subclasses the same shortcuts as the activity base class, using the
 * host activity from getActivity() wherever a Context or caller is needed. The shared application
 * object and the storage helper are set in onCreateView rather than onCreate and cleared in
 * onDetach, so the storage, map-data and page-change helpers work only between those two
 * callbacks, and a subclass overriding onCreateView must call super to get them. It adds network
 * and Wi-Fi checks through HttpHelper, and unlike the activity base class it never changes the
 * window to fullscreen.
 */
package com.selvilix.activity.base;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FoudationFragment extends Fragment {

	public MineApplication mineApplication;
	public DataStorageUtils dataStorageUtils;
	
	/**
	 * Uses the runtime class name, so each fragment subclass logs under its own name.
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
		// getActivity() is null when the fragment is detached, and that null is what
		// mineApplication would receive as the caller.
		mineApplication.activityPageChange(getActivity(), clazz, parameters, -1, false, 0, savaCurrentPage);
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
		mineApplication.activityPageChange(getActivity(), clazz, parameters, queueID, false, 0, savaCurrentPage);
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
		// The five-argument form is the only one that passes true for the notification switch; the
		// others pass false with flag 0, and the shortest also passes queueID -1.
		mineApplication.activityPageChange(getActivity(), clazz, parameters, queueID, true, notificationFlag, savaCurrentPage);
	}

	/**
	 * 检查网络
	 * 
	 * @return 网络可用返回true;否则false
	 */
	public boolean checkNetWork() {
		// Uses the host activity as the context, unlike the fragment-activity base class, which
		// passes the application object.
		return HttpHelper.isNetworkAvailable(getActivity());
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
		// Inflated with no parent, so the dialog's size comes from the MATCH_PARENT params passed
		// to setContentView.
		View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		// Returned unshown; the caller decides when to show and dismiss it.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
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
		// Reads from the application-wide map held by the shared application object, not from this
		// fragment's storage.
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
	 * Wifi是否已连接
	 * 
	 * @return 当前设备已连接Wifi返回true;否则false
	 */
	public boolean isWifiConnect() {
		return HttpHelper.isWifiConnected(getActivity());
	}

	/**
	 * 日志打印
	 * @param logInfo
	 */
	public void log(String logInfo) {
		LogUtils.logInfo(logTag, logInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here, not in onCreate, so a storage helper called from a subclass's onCreate would
		// find these fields still null.
		mineApplication = MineApplication.getMineApplication();
		dataStorageUtils = new DataStorageUtils(getActivity());
		// The base Fragment implementation returns null, so this class itself supplies no view;
		// subclasses return their own after calling super.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, helpers that use these fields throw NullPointerException until onCreateView
		// runs again.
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
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将R.raw.资源转换成Bitmap
	 * 
	 * @param resourceId
	 */
	public void transformResourceIdToBitmap(int resourceId) {
		BitmapUtils.loadRawBitmap(getActivity(), resourceId);
	}

	/**
	 * 判断当前设备是否为手机版本
	 * 
	 * @return 为手机返回true;否则返回false
	 */
	public boolean verifyVersion() {
		// Provided only for subclasses; nothing in this class calls it.
		return ValidatorUtils.isPhoneVersion();
	}
}
