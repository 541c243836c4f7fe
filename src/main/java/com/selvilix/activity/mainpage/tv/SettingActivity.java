/*
 * Builds a settings page with a title bar, a two-choice radio group that stores the changeSpeed
 * preference as 1 or 0, and two text actions for a saved Bluetooth device name. onCreate keeps the
 * screen on, inflates the layout and calls initViews. initViews reads the stored value to
 * preselect a radio button before it attaches the change listener. clickTextView clears the
 * bluetoothName entry or opens InputBluetoothActivity, while onClick handles only the back button.
 */
package com.selvilix.activity.mainpage.tv;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.ledongym.R;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends FoudationActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton connectHelpButton;
    private ImageView logoImage;
    private ImageView connectTypeImage;
    private RadioButton sureRadio;
    private RadioButton refuseRadio;
    private RadioGroup speedGroup;

    /**
     * T is inferred from the call site's target type, so a wrong type fails with
     * ClassCastException at that assignment rather than inside this method.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    public void initViews() {
        // Uses the shared basetitle_* header ids; on this page the help and connection-type icons
        // are hidden and only back is clickable.
        logoImage = (ImageView) findViewById(R.id.basetitle_logo);
        connectTypeImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        connectHelpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);

        logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        titleText.setText(R.string.ld_setting_title);
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        connectHelpButton.setVisibility(View.INVISIBLE);
        connectTypeImage.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);

        // 是否允许系统自动加速
        sureRadio = findView(R.id.set_sure);
        refuseRadio = findView(R.id.set_refuse);

        // Only a stored 1 selects sure; 0 or any other value getInt returns, including for a
        // missing key, selects refuse.
        if (getInt("changeSpeed") == 1) {
            sureRadio.setChecked(true);
        } else {
            refuseRadio.setChecked(true);
        }

        // The listener is attached after the initial setChecked call, so preselecting a button
        // does not write the preference back.
        speedGroup = findView(R.id.control_change_speed);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sure stores 1 and refuse stores 0; any other checked id leaves the preference
                // unchanged.
                if (checkedId == sureRadio.getId()) {
                    putInt("changeSpeed", 1);
                } else if (checkedId == refuseRadio.getId()) {
                    putInt("changeSpeed", 0);
                }
            }
        });
    }

    public void clickTextView(View view) {
        switch (view.getId()) {
            case R.id.set_bluetooth_clear:
                // TextUtils.isEmpty treats both null and an empty string as no saved name, so
                // remove is tried only when a name exists.
                if (TextUtils.isEmpty(getString("bluetoothName"))) {
                    toast("尚未保存任何蓝牙设备名");
                } else {
                    // The toast depends on the boolean returned by remove.
                    if (remove("bluetoothName")) {
                        toast("蓝牙设备名已成功清除");
                    } else {
                        toast("蓝牙设备名清除失败");
                    }
                }
                break;
            case R.id.set_bluetooth_bind:
                // Opens InputBluetoothActivity with backMark 0 in its map.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("backMark", 0);
                activityPageChange(InputBluetoothActivity.class, map, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basetitle_back:
                destroyActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initViews needs the inflated layout, so it runs after setContentView.
        setContentView(R.layout.activity_setting);
        initViews();
    }
}
