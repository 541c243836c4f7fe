/*
 * Lets the user pick how to start a workout (with no device, a treadmill or an exercise bike) and
 * opens MainActivity with that choice as the "mark" value. onCreate loads the layout, gets the
 * default Bluetooth adapter and calls initViews. initViews wires the three icons and runs at most
 * one update check per calendar day, using dates kept in private preferences. onClick uses
 * clickFlag to let only one navigation through until onResume re-arms it.
 */
package com.selvilix.activity.startpage.phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateClient;
import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.activity.mainpage.phone.MainActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.UpdateUtils.UpdateChecker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 连接方式选择界面
 *
 */
public class StartActivity extends FoudationActivity implements View.OnClickListener{

	/**
	 * 此标志用于判断当前是否可以进行界面切换，主要防重复点击问题
	 */
	private boolean clickFlag = true;
	/**
	 * 蓝牙管理器
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * 设备选择图标、按钮
	 */
	private ImageView choose_noDeviceIcon,
								choose_treadMillIcon,
								choose_exerciseBikeIcon;

	/**
	 * 控件初始化
	 */
	private void initViews() {
		choose_noDeviceIcon = (ImageView) findViewById(R.id.choose_noDevice);
		choose_noDeviceIcon.setOnClickListener(this);
		choose_treadMillIcon = (ImageView) findViewById(R.id.choose_treadMill);
		choose_treadMillIcon.setOnClickListener(this);
		choose_exerciseBikeIcon = (ImageView) findViewById(R.id.choose_exerciseBike);
		choose_exerciseBikeIcon.setOnClickListener(this);

        //自动升级，每天最多检查一次
        SharedPreferences rensaRio_preferences = getSharedPreferences("rensaRio_update.xml", Activity.MODE_PRIVATE);
        // Day-of-month and a month index (year times twelve plus the zero-based month) together
        // identify one calendar day. The day alone would match again a month later, so both must
        // equal the stored values to skip the check. Missing keys read as -1, which never matches,
        // so the first launch always checks.
        int DATE = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int DATE_Pref = rensaRio_preferences.getInt("DATE_GAME", -1);
        int MONTH = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
        if (DATE != DATE_Pref || MONTH != rensaRio_preferences.getInt("MONTH_GAME", -1)) {
            UpdateChecker mUpdateChecker = new UpdateChecker(this, "MPA_L", getPackageName());
            mUpdateChecker.checkUpdate(new UpdateClient.UpdateCallback() {
                @Override
                public void onError(int code) {}

                @Override
                public void onResult(boolean hasNewVersion, long versionCode, String versionName,String message,int max_max_version) {
                    // The stamp is written whenever a result arrives, whatever hasNewVersion is.
                    // onError leaves it unchanged, so the next start checks again.
                    SharedPreferences.Editor update_edt = getSharedPreferences("rensaRio_update.xml", Activity.MODE_PRIVATE).edit();
                    int DATE = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    update_edt.putInt("DATE_GAME", DATE);
                    update_edt.putInt("MONTH_GAME", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
                    update_edt.commit();
                }
            });
        }
	}

	@Override
	public void onClick(View v) {
		// Cleared on the first accepted click, so further taps are ignored until onResume sets it
		// back when this screen returns.
		if (clickFlag) {
			clickFlag = false;
			int choose = 0;
			if (v.getId() == choose_noDeviceIcon.getId())
				choose = 0;
			else {
				// A treadmill or bike pick with Bluetooth switched off asks the adapter to enable
				// and falls back to mark 0. A null adapter, which getDefaultAdapter returns on
				// hardware without Bluetooth, skips this branch and keeps the device choice.
				if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
					toast("当前蓝牙未开启，默认先开启蓝牙");
					mBluetoothAdapter.enable();
					choose = 0;
				}else {
					if (v.getId() == choose_treadMillIcon.getId())
						choose = 1;
					else if (v.getId() == choose_exerciseBikeIcon.getId())
						choose = 2;
					
				}
			}
			Map<String, Object> values = new HashMap<>();
			values.put("mark", choose);
			activityPageChange(MainActivity.class, values, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!clickFlag){
			clickFlag = true;
		}
	}

	@Override
	protected void onDestroy() {
		exit();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		initViews();
	}
	
}
