/*
 * Shows a centred popup with finish, switch-scene and abandon buttons for a cruise workout, and
 * turns a confirmed finish into a saved record and a result summary. setCruiseData puts the
 * workout figures into static fields of DataCentebean, where saveRecord, showResult and the log
 * lines read them. showAt must run before any button is used, since it supplies the anchor for the
 * summary and the callback the buttons invoke. The finish button leads to a confirm dialog whose
 * positive button stops the sport, sets up the number format, saves and shows the summary. When
 * the summary closes with forceFinished true, the activity ends and the cruise data is cleared.
 */
package com.selvilix.logic.packaging;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.activity.customview.dialog.ConfirmDialog;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.LogUtils;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ViewBackgroundUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 描述：巡航运动操作弹窗（完成运动、切换场景、放弃运动）
 */
public class ExerciseResultPopup implements android.view.View.OnClickListener {

	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View popupView;
	private Button finishButton;// 完成运动
	private Button switchSceneButton;// 切换场景
	private Button abrogateButton;// 放弃运动
	private DataStorageUtils storage;

	private Activity activity;
	private MineApplication app;
	/**
	 * 1 disables the switch-scene button; in showResult, 0 also sets RESULT_OK before the activity
	 * is destroyed, while 1 only destroys it.
	 */
	private int mode;

	/**
	 * Stored by showAt; the finish confirm and switch scene call onSportStopped, and abandon calls
	 * onSportAbrogated.
	 */
	private SportCallback callback;// 运动过程中点击按钮时的回调

	/**
	 * Set by showAt; showResult shows nothing while it is null.
	 */
	private View anchorView;
	
	/**
	 * Created only in the confirm dialog's positive handler; saveRecord and showResult format with
	 * it, so they depend on that handler having run first.
	 */
	private DecimalFormat decimalFormat;

	@SuppressWarnings("deprecation")
	public ExerciseResultPopup(final Activity activity, int mode) {
		// With a null activity nothing is built and popupWindow stays null, so showAt, isShowing
		// and dismiss do nothing.
		if (activity != null) {
			this.app = MineApplication.getMineApplication();
			this.activity = activity;
			this.mode = mode;

			inflater = LayoutInflater.from(activity);
			storage = new DataStorageUtils(this.activity);

			popupView = inflater.inflate(R.layout.popupwindow_change, null);

			// 初始化按钮
			finishButton = (Button) popupView.findViewById(R.id.finishSport);
			finishButton.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(activity, R.drawable.finish_sport)));
			// A focused button is drawn with its chosen image at the px150/y150 size and goes back
			// to px130/y130 when focus leaves; the other two buttons follow the same pattern.
			finishButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 获得焦点
						ViewBackgroundUtils.setSizedBackground(finishButton, activity, R.drawable.finish_sport_choosed,
								R.dimen.px150, R.dimen.y150);
					} else {
						// 失去焦点
						ViewBackgroundUtils.setSizedBackgroundVariant(finishButton, activity, R.drawable.finish_sport,
								R.dimen.px130, R.dimen.y130);
					}
				}
			});
			finishButton.setOnClickListener(this);

			switchSceneButton = (Button) popupView.findViewById(R.id.switchScene);
			switchSceneButton.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(activity, R.drawable.switch_scene)));
			switchSceneButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 获得焦点
						ViewBackgroundUtils.setSizedBackground(switchSceneButton, activity,
								R.drawable.switch_scene_choosed, R.dimen.px150, R.dimen.y150);
					} else {
						// 失去焦点
						ViewBackgroundUtils.setSizedBackgroundVariant(switchSceneButton, activity,
								R.drawable.switch_scene, R.dimen.px130, R.dimen.y130);
					}
				}
			});
			switchSceneButton.setOnClickListener(this);
			// Mode 1 swaps in the disabled image and takes the button out of focus and clicks; any
			// other mode gives switch scene the first focus.
			if (this.mode == 1) {
				// mode为1时不可切换场景
				ViewBackgroundUtils.setBackgroundDefaultSize(switchSceneButton, activity,
						R.drawable.switch_scene_enabledfalse);
				switchSceneButton.setFocusable(false);
				switchSceneButton.setEnabled(false);
			} else {
				switchSceneButton.setFocusable(true);
				switchSceneButton.setEnabled(true);
				switchSceneButton.requestFocus();
			}
			abrogateButton = (Button) popupView.findViewById(R.id.abrogateSport);
			abrogateButton.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(activity, R.drawable.abrogate_sport)));
			abrogateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 获得焦点
						ViewBackgroundUtils.setSizedBackground(abrogateButton, activity,
								R.drawable.abrogate_sport_choosed, R.dimen.px150, R.dimen.y150);
					} else {
						// 失去焦点
						ViewBackgroundUtils.setSizedBackgroundVariant(abrogateButton, activity,
								R.drawable.abrogate_sport, R.dimen.px130, R.dimen.y130);
					}
				}
			});
			abrogateButton.setOnClickListener(this);

			// The final true makes the popup focusable, so its buttons can take focus and key
			// input.
			popupWindow = new PopupWindow(popupView, MiscUtils.getPixelResource(R.dimen.px759, activity),
					MiscUtils.getPixelResource(R.dimen.y403, activity), true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});
		}
	}

	private void showExitConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("   是否确认退出实景漫游?");
		dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback runs before anything is read from DataCentebean, so the record and
				// summary use the values present after it returns.
				callback.onSportStopped();
				// Locale.US symbols give a '.' decimal separator, which Double.valueOf in
				// saveRecord needs to parse the text; the pattern keeps exactly two decimals, so
				// 3.456 becomes "3.46".
				decimalFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));//精度控制 保留两位小数
				saveRecord();
				LogUtils.logInfo(ExerciseResultPopup.this.getClass().getName(), "cruiseSportTime:" + DataCentebean.cruiseSportTime);
				showResult();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	public void dismiss() {
		// Does nothing when the popup was never built or is already closed.
		if (popupWindow != null && isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 设置巡航运动数据
	 * @param cruiseSportTime
	 * @param cruiseDistance
	 * @param cruiseConsume
	 * @param cruiseSportBeginTime
	 * @param cruiseSportDataType
	 * @param cruiseSportHeartbeat
	 * @param cruiseSportMaxSpeed
	 * @param cruiseSportMaxHeartbeat
	 */
	public void setCruiseData(int cruiseSportTime, double cruiseDistance, double cruiseConsume,
			long cruiseSportBeginTime, 	int cruiseSportDataType, double cruiseSportHeartbeat,
			double cruiseSportMaxSpeed, double cruiseSportMaxHeartbeat) {
		// Writes shared static fields rather than fields of this instance, so any code reading
		// DataCentebean sees these values.
		DataCentebean.cruiseSportTime = cruiseSportTime;
		DataCentebean.cruiseDistance = cruiseDistance;
		DataCentebean.cruiseConsume = cruiseConsume;
		DataCentebean.cruiseSportBeginTime = cruiseSportBeginTime;
		DataCentebean.cruiseSportDataType = cruiseSportDataType;
		DataCentebean.cruiseSportHeartbeat = cruiseSportHeartbeat;
		DataCentebean.cruiseSportMaxSpeed = cruiseSportMaxSpeed;
		DataCentebean.cruiseSportMaxHeartbeat = cruiseSportMaxHeartbeat;
	}

	public void showAt(View anchor, SportCallback callback) {
		if (popupWindow != null && anchor != null) {
			anchorView = anchor;
			this.callback = callback;

			// Centred in the anchor's window with no offset.
			popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}

		return false;
	}
	
	public void saveRecord() {
				
				// A zero sport time stops here, which also keeps the average-heartbeat division
				// below from dividing by zero.
				if (DataCentebean.cruiseSportTime == 0) {
					return;
				}

				if (storage == null) {
					return;
				}

				// Only a stored loginMark of 1 lets the record be saved.
				if (storage.getInt("loginMark") != 1) {
					return;
				}

				// 保存运动记录
				double cruiseAverageHeartbeat = Double.valueOf(decimalFormat.format(DataCentebean.cruiseSportHeartbeat
						/ DataCentebean.cruiseSportTime));
				// The average above is cruiseSportHeartbeat divided by cruiseSportTime, rounded to
				// two decimals: 36000 over 300 gives "120.00", parsed back to 120.0. The data type
				// and the values after it are passed as strings, with saveType as "1".
				final int saveType = 1;
				SportDataHandler.saveSportRecord(activity, DataCentebean.cruiseSportBeginTime, DataCentebean.cruiseDistance,
						DataCentebean.cruiseSportTime, DataCentebean.cruiseConsume, DataCentebean.cruiseSportDataType + "",
						DataCentebean.cruiseSportMaxSpeed + "", DataCentebean.cruiseSportMaxHeartbeat + "",
						cruiseAverageHeartbeat + "", MiscUtils.getUmengChannel(activity), saveType + "");
	}

	public void showResult() {
		if(anchorView != null) {
			SportDataPopup popup = new SportDataPopup(activity);
			
			// Pace in whole seconds per kilometre, truncated: 1500 seconds over 4.0 km gives 375.
			// A zero distance makes the double quotient infinite, which the int cast turns into
			// Integer.MAX_VALUE; if the time is also zero the quotient is NaN and the cast gives
			// 0.
			int timeInt = (int) (DataCentebean.cruiseSportTime / DataCentebean.cruiseDistance);
			String timerStr;
			// 375 seconds skips the first two cases and reaches the minutes case, giving
			// "6分15秒/公里".
			if (timeInt < 60) {
				timerStr = timeInt + "秒/公里";
			} else if (timeInt == 60) {
				timerStr = "1分/公里";
			} else if (timeInt < 3600) {
				timerStr = timeInt / 60 + "分" + timeInt % 60 + "秒/公里";
			} else if (timeInt == 3600) {
				timerStr = "1小时/公里";
			} else {
				// 3725 seconds gives 3725 / 3600 = 1 hour, then 125 / 60 = 2 minutes and 125 % 60
				// = 5 seconds, so the text is "1小时2分5秒/公里".
				timerStr = timeInt / 3600 + "小时" + timeInt % 3600 / 60 + "分" + timeInt % 3600 % 60 + "秒/公里";
			}
			
			// Distance and calories use the two-decimal format, so a distance of 4.0 shows as
			// "4.00公里".
			popup.showData(MiscUtils.formatDuration(DataCentebean.cruiseSportTime), decimalFormat.format(DataCentebean.cruiseDistance) + "公里", timerStr,
					decimalFormat.format(DataCentebean.cruiseConsume) + "卡路里",
					anchorView, DataCentebean.cruiseSportTime);
			popup.show(anchorView);
			
			// Registered after show; a dismissal with forceFinished false leaves the activity and
			// the cruise data in place.
			popup.setDismissCallback(new SportDataPopup.DismissCallback() {
				
				@Override
				public void onDismissed(boolean forceFinished) {
					if(forceFinished) {
						// Any other mode value still clears the data but does not destroy the
						// activity.
						if(mode == 0) {
							Intent data = new Intent();
							activity.setResult(Activity.RESULT_OK, data);
							app.destroyActivity(activity);
						} else if(mode == 1) {
							app.destroyActivity(activity);
						}
						DataCentebean.clearCruiseData();
					}
				}
			});
		}
	}

	/**
	 * 描述：巡航运动过程中点击按钮时的回调
	 */
	public interface SportCallback {
		/**
		 * Called after the finish confirm, and on switch scene before the activity is destroyed
		 * there.
		 */
		void onSportStopped();
		/**
		 * Called by the abandon button; the popup then closes without a saved record or a summary.
		 */
		void onSportAbrogated();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finishSport:
			// The popup closes before the confirm dialog opens, so choosing the negative button
			// leaves both closed.
			popupWindow.dismiss();
			showExitConfirm();
			break;
		case R.id.switchScene:
			// Without a callback a switch-scene click does nothing at all.
			if (callback != null) {
				callback.onSportStopped();
				popupWindow.dismiss();
				LogUtils.logInfo(getClass().getName(), "cruiseSportTime:" + DataCentebean.cruiseSportTime);
				app.destroyActivity(activity);
			}
			break;
		case R.id.abrogateSport:
			// Needs the callback given to showAt; unlike switch scene, the activity stays open
			// here.
			callback.onSportAbrogated();
			popupWindow.dismiss();
			LogUtils.logInfo(getClass().getName(), "cruiseSportTime:" + DataCentebean.cruiseSportTime);
			break;

		default:
			break;
		}
	}
}
