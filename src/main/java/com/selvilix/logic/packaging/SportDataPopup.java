/*
 * Shows a centered popup summarising a finished workout: weekday, date, time, duration, distances,
 * calories, the user's avatar and name, and a QR code built from the shown figures. The
 * constructor inflates the layout, finds its views, sizes the window from the screen and sets up
 * dismissal. show() displays the window, and showData() fills the views and starts an animated
 * percentage. The percentage steps up one per tick through progressRunnable and progressHandler
 * until it reaches targetProgress. setDismissCallback must be called before the popup can be
 * dismissed, since dismissal calls the callback directly.
 */
package com.selvilix.logic.packaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallalix.zxing.utils.QrCodeUtils;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.DateUtils;

public class SportDataPopup {
	private Activity activity;
	private DataStorageUtils storage;

	private View contentView;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;

	private ImageView starView;
	private ImageView qrCodeView;
	private TextView whatDayView;
	private TextView detailTimeView;
	private TextView accountTimeView;
	private TextView distanceView;
	private TextView caloriesView;
	private DismissCallback dismissCallback;
	private View anchorView;
	private int anchorState;
	private ImageView avatarView;
	private TextView nameView;
	private TextView infoNumberView;
	private String aDistance;
	private String distance;
	private String calories;
	private String detailTime;
	private String accountTime;
	private String whatDay;
	private String timeLabel;
	private TextView timeView;
	private ImageView companyLogoView;
	private ImageView companyInfoView;
	private int screenWidth;
	private int screenHeight;
	/**
	 * The percentage the animation stops at, chosen in showData from the workout length; a value
	 * outside 0 to 100 stops the animation at once.
	 */
	private int targetProgress = 0;
	/**
	 * The counter shown as the percentage, raised by one on each animation tick.
	 */
	private int currentProgress = 0;
	private TextView aDistanceView;
	/**
	 * Milliseconds between animation ticks; at 35 ms, a target of 65 takes about 2.3 seconds.
	 */
	private static int progressDelay = 35;

	public SportDataPopup(Activity activity) {
		// With a null activity nothing is built, and show, showData and updateQrCode then find
		// null views or a null window and do nothing.
		if (activity != null) {
			this.activity = activity;

			inflater = LayoutInflater.from(activity);
			contentView = inflater.inflate(R.layout.popupwindow_sportdata4,
					null);

			whatDayView = (TextView) contentView.findViewById(R.id.data_what_day);
			detailTimeView = (TextView) contentView.findViewById(R.id.data_detail_time);
			accountTimeView = (TextView) contentView.findViewById(R.id.data_acount_time);
			distanceView = (TextView) contentView
					.findViewById(R.id.data_acount_distance);
			aDistanceView = (TextView) contentView
					.findViewById(R.id.data_acount_aDistance);
			caloriesView = (TextView) contentView
					.findViewById(R.id.data_acount_calories);
			timeView = (TextView) contentView.findViewById(R.id.tv_time3);
			
			companyLogoView = (ImageView) contentView.findViewById(R.id.settlement_logo);
			Bitmap bm = BitmapUtils.loadRawBitmap(activity,
					R.drawable.cacu_companylogo);
			companyLogoView.setImageBitmap(bm);
			
			companyInfoView = (ImageView) contentView.findViewById(R.id.cacucompany_info);
			Bitmap bm2 = BitmapUtils.loadRawBitmap(activity,
					R.drawable.cacu_company_info);
			companyInfoView.setImageBitmap(bm2);
			
			nameView = (TextView) contentView
					.findViewById(R.id.popupwindow_personName);
			Typeface typeFace = Typeface.createFromAsset(
					activity.getAssets(), "numberfont.ttf");
			infoNumberView = (TextView) contentView
					.findViewById(R.id.tv_infonumber);
			infoNumberView.setTypeface(typeFace);
			starView = (ImageView) contentView.findViewById(R.id.img_xinxin);
			qrCodeView = (ImageView) contentView
					.findViewById(R.id.imag_erweima); // 二维码
			avatarView = (ImageView) contentView
					.findViewById(R.id.popupwindow_img);

			measureScreen();
			// A 1280x720 display gets a 950x600 popup; any other size gets 1392x745.
			if (screenWidth == 1280 && screenHeight == 720) {
				popupWindow = new PopupWindow(contentView, 950, 600, true);
			} else {
				popupWindow = new PopupWindow(contentView, 1392, 745, true);
			}
			// A background drawable is set so that touches outside the window can dismiss the
			// popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (!TextUtils.isEmpty(whatDay)) {
						whatDay = null;
					}

					if (!TextUtils.isEmpty(detailTime)) {
						detailTime = null;
					}

					if (!TextUtils.isEmpty(accountTime)) {
						accountTime = null;
					}

					if (!TextUtils.isEmpty(distance)) {
						distance = null;
					}

					if (!TextUtils.isEmpty(aDistance)) {
						aDistance = null;
					}

					if (!TextUtils.isEmpty(calories)) {
						calories = null;
					}

					if (anchorState == 0) {
						if (anchorView != null) {
							anchorView = null;
						}
					}
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissal passes true to the registered DismissCallback.
					dismissCallback.onDismissed(true);
				}
			});

			storage = new DataStorageUtils(this.activity);
		}
	}

	private void measureScreen() {
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Sizes are raw pixels of the default display and are used only for the popup size choice.
		screenWidth = Math.round(dm.widthPixels);
		screenHeight = Math.round(dm.heightPixels);
	}

	/**
	 * Builds the QR from what the three views show, not from the stored fields, so it must run
	 * after showData has set their text.
	 */
	public void updateQrCode() {
		if (accountTimeView != null && distanceView != null && caloriesView != null) {
			String strAccountTime = accountTimeView.getText().toString();
			// Strips CJK ideograph characters from the distance text before it goes into the share
			// URL.
			String strDistance = distanceView.getText().toString()
					.replaceAll("[\u4e00-\u9fa5]", "");
			String strCalories = caloriesView.getText()
					.toString();
			String url = ConstantUrl.getWeixinShare(strAccountTime,
					strDistance, strCalories);
			// The built URL is stripped of CJK ideographs again, so the encoded text holds none.
			url = url.replaceAll("[\u4e00-\u9fa5]", "");
			// The QR bitmap is 2000x2000 pixels whatever the size of the view.
			int QR_WIDTH = 2000;
			int QR_HEIGHT = 2000;
			Bitmap bitmap;
			bitmap = QrCodeUtils.createQrCode(url, QR_WIDTH, QR_HEIGHT);
			qrCodeView.setImageBitmap(bitmap);
		}
	}

	
	/**
	 * A Handler made without a looper binds to the looper of the thread that creates this object.
	 * The popup must therefore be built on a thread with a looper, normally the UI thread.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick shows the current percentage and restarts the star frame animation from
			// its animation resource.
			case 0x50:
				infoNumberView.setText(currentProgress + "%");
				starView.setBackgroundResource(R.anim.pop_animation);
				AnimationDrawable animation = (AnimationDrawable) starView
						.getBackground();
				animation.start();
				break;
			}
		}
	};
	
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			// An out-of-range target ends the run without posting again.
			if (targetProgress < 0 || targetProgress > 100) {
				return;
			}
			currentProgress++;
			// Posts itself again every progressDelay ms until currentProgress passes
			// targetProgress, then removes any pending copy.
			if (currentProgress <= targetProgress) {
				progressHandler.sendEmptyMessage(0x50);
				progressHandler.postDelayed(this, progressDelay);
			} else {
				progressHandler.removeCallbacks(progressRunnable);
			}

		}
	};

	public void show(View anchorView) {
		// Shows only when both the window and the anchor exist; the window is centered with no
		// offset, so the anchor serves only to attach it.
		if (popupWindow != null && anchorView != null) {
			Log.i("TAG", "******show****");
			this.anchorView = anchorView;
			popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
	}

	public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	public interface DismissCallback {
		public void onDismissed(boolean b);
	}

	public void setAccountTime(String accountTime) {
		this.accountTime = accountTime;
	}

	/**
	 * Does nothing unless all six views exist and all four strings are non-empty; duration is in
	 * seconds.
	 */
	public void showData(String accountTime, String distance,
						 String aDistance, String calories, View anchorView, int duration) {

		if (whatDayView != null && detailTimeView != null && accountTimeView != null
				&& distanceView != null && aDistanceView != null
				&& caloriesView != null && !TextUtils.isEmpty(accountTime)
				&& !TextUtils.isEmpty(distance)
				&& !TextUtils.isEmpty(aDistance)
				&& !TextUtils.isEmpty(calories)) {

			// 获取当前星期
			whatDay = DateUtils.getCurrentWeekday();
			whatDayView.setText(whatDay);

			// 获取当前日期
			detailTime = DateUtils.getCurrentDate();
			detailTimeView.setText(detailTime);

			// 获取当前时间
			timeLabel = DateUtils.getCurrentTime();
			timeView.setText(timeLabel);

			accountTimeView.setText(accountTime); 
			setAccountTime(accountTime);

			// Whole minutes pick the target: 400 s gives 6 min and a target of 35. Up to 5 min
			// gives 15 (negative durations included), up to 10 gives 35, up to 30 gives 65 and
			// more gives 85. One branch always runs.
			int min = duration / 60;
			if (min <= 5) {
				targetProgress = 15; 
				progressHandler.post(progressRunnable);
			} else if (min > 5 && min <= 10) {
				targetProgress = 35;
				progressHandler.post(progressRunnable);
			} else if (min > 10 && min <= 30) {
				targetProgress = 65;
				progressHandler.post(progressRunnable);
			} else if (min > 30) {
				targetProgress = 85;
				progressHandler.post(progressRunnable);
			}

			distanceView.setText(distance); 
			setDistance(distance);

			aDistanceView.setText(aDistance);
			setADistance(aDistance);

			caloriesView.setText(calories); 
			setCalories(calories);
			
			if (!TextUtils.isEmpty(storage.getString("headimagesURL"))
					&&(storage.getString("headimagesURL").contains("http://") || storage.getString("headimagesURL").contains("https://"))
					&& storage.getInt("loginMark") == 1) {
				new com.selvilix.utils.BitmapUtils(
						activity).display(avatarView,
						storage.getString("headimagesURL"));
				
				// The nickname is set only when one is stored; otherwise the name view keeps its
				// current text.
				if (!TextUtils.isEmpty(storage.getString("nickname"))) {
					nameView.setText(storage
							.getString("nickname"));
				}
				
			} else {
				Bitmap bm = BitmapUtils.loadRawBitmap(
						activity, R.drawable.personalimageview);
				avatarView.setImageBitmap(bm);
				nameView.setVisibility(View.INVISIBLE);
			}
			
			// Runs last so the QR reflects the texts set just above.
			updateQrCode();
		}
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setADistance(String aDistance) {
		this.aDistance = aDistance;
	}

	public void setCalories(String calories) {
		this.calories = calories;
	}
}
