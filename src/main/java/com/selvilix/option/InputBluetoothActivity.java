/*
 * Lets the user type the Bluetooth name of the device to pair with, and stores it in
 * DataStorageUtils under "bluetoothName". onCreate prefills the field from that key. clickButton
 * saves a non-empty name, returns it to the caller as RESULT_OK, and finishes. The backMark extra
 * sent by the launcher decides what the back key does. With backMark 1 and no stored name, the
 * application's finishAll is called as well.
 */
package com.selvilix.option;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;

/**
 * 设备管理的设置--手动输设备蓝牙名
 */
public class InputBluetoothActivity extends Activity {

    private MineApplication mapp;
    private EditText getBluetoothName;
    private ProgressDialog progressDialog;
    private int backMark;
    private ImageView connect_type_Img;
    private DataStorageUtils helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_bluetooth_old);
        //接收启动该页面的状态标识，用来判断是从哪里启动的当前页面
        backMark = this.getIntent().getExtras().getInt("backMark");
        mapp = (MineApplication) getApplication(); // 获得应用程序实例
        mapp.addActivity(this); // 在Activity管理器中添加活动
        // With no adapter the screen shows a message and finishes. Because of that, helper and the
        // text field are only set up on the else branch.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(InputBluetoothActivity.this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            InputBluetoothActivity.this.finish();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() is called only when the adapter is off. Its return value is not
                // checked.
                mBluetoothAdapter.enable();
            }
            helper = new DataStorageUtils(getApplicationContext());

            getBluetoothName = (EditText) findViewById(R.id.getBluetoothName);
            // Prefilling lets the user edit the current name instead of retyping it.
            if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
                getBluetoothName.setText(helper.getString("bluetoothName"));
            }
            toast("请在输入框中输入你想配对的设备蓝牙名，点击保存之后退出当前页面即可生效");
        }
        connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
        //=============返回键============
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputBluetoothActivity.this.finish();
            }
        });
    }

    public void clickButton(View v) {
        String bluetoothName = getBluetoothName.getText().toString();
        // Empty input is rejected with a toast, and the screen stays open.
        if (TextUtils.isEmpty(bluetoothName)) {
            toast("蓝牙名为空，请重新输入");
        } else {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getBluetoothName.getWindowToken(), 0);
            }
            // The name is persisted for later reads and also sent back as the "result" extra, for
            // a caller that used startActivityForResult.
            helper.putString("bluetoothName", bluetoothName);
            Intent resultIntent = new Intent();
            Bundle bund = new Bundle();
            bund.putString("result", bluetoothName);
            resultIntent.putExtras(bund);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * 回退事件--判断当前是从哪里启动的
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is still returned, so back keeps its default handling. Example: launched with
        // backMark 1, nothing saved, back pressed → finishAll runs, then default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backMark == 1) {
                if (TextUtils.isEmpty(helper.getString("bluetoothName"))) {
                    mapp.finishAll();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
