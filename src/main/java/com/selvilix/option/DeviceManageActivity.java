/*
 * Settings screen for device management with two actions: clearing the stored Bluetooth device
 * name, and opening InputBluetoothActivity so the name can be typed in. Both go through
 * clickTextView, which switches on the clicked view's id. The name lives in DataStorageUtils under
 * the key "bluetoothName", the same key InputBluetoothActivity reads and writes. onCreate must
 * create helper before any click is handled, since the clear action reads it.
 */
package com.selvilix.option;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;

/**
 * 设备管理的设置--绑定蓝牙
 */
public class DeviceManageActivity extends Activity {

    private TextView bindBikeTh;
    private TextView keepbluetooth;
    private static String bindState;
    private static String markState;
    private TextView bindBikeT;
    private TextView bindBikeO;
    private boolean bluetoothFlag;
    private DataStorageUtils helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // Built from the application context. clickTextView relies on it being set here.
        helper = new DataStorageUtils(getApplicationContext());
        bindState = "未绑定";
        markState = "未开启";

        initView();
    }

    private void initView() {
        bindBikeTh = (TextView) findViewById(R.id.bindBikeTh);
        keepbluetooth = (TextView) findViewById(R.id.keepbluetooth);
    }

    /**
     * Ids other than the two handled reach the default branch and do nothing.
     */
    public void clickTextView(View v) {
        switch (v.getId()) {
            case R.id.bindBikeTh:
                // Emptiness is checked first so the user gets a separate message when nothing is
                // stored. remove's boolean result then picks the success or failure toast.
                if (TextUtils.isEmpty(helper.getString("bluetoothName"))) {
                    toast("尚未保存任何蓝牙设备名");

                } else {
                    boolean b = helper.remove("bluetoothName");
                    if (b) {
                        toast("蓝牙设备名已成功清除");
                    } else {
                        toast("蓝牙设备名清除失败");
                    }
                }
                break;
            case R.id.keepbluetooth:
                Intent intent3 = new Intent(DeviceManageActivity.this, InputBluetoothActivity.class);
                Bundle bundle3 = new Bundle();
                // With backMark 0, InputBluetoothActivity's back-key check never calls finishAll;
                // only 1 does.
                bundle3.putInt("backMark", 0);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    private void toast(String s) {
        Toast.makeText(DeviceManageActivity.this, s, Toast.LENGTH_SHORT).show();
    }
}
