/*
 * Lets the user pick a Bluetooth device by name and hands the choice back to the calling screen as
 * an activity result. onCreate builds the title bar and the list, and shows a waiting dialog.
 * onStart schedules discovery through the handler, and the inherited discovery code reports names
 * through onDiscoveryBluetoothDevices. That callback fills the shared deviceList and posts message
 * 5 or 6, which the handler turns into either a refreshed list or a toast and exit. The
 * backPressed flag stops late results from acting once the user has left.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothDevListActivity extends ConnectStatus implements View.OnClickListener {
    Dialog loadingDialog;
    private ImageView logoImage;
    private TextView titleText;
    private ImageButton backButton, helpButton;

    private ListView deviceListView;//设备列表
    private SimpleAdapter deviceAdapter;
    /**
     * Rows for the list, each a map with keys ItemTitle (the device name) and ItemImg (an icon
     * resource). The adapter holds this same list object, so it must be cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<HashMap<String, Object>> deviceList;

    private BluetoothAdapter bluetoothAdapter; //蓝牙适配器

    @Override
    protected void OnConnectionInit(boolean z, String str) {
        super.OnConnectionInit(z, str);
    }

    @Override
    protected void OnLoginInit(boolean z, String str) {
        super.OnLoginInit(z, str);
    }

    /**
     * 是否已按下返回键
     */
    private boolean backPressed;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    // 处理搜索蓝牙的消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DiscoveryBluetooth(); //开始搜索蓝牙设备
                    break;
                case 5://找到设备
                    if (!backPressed) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();//删除等待框
                        }
                        // Re-binding the adapter makes the list redraw from deviceList as just
                        // refilled by onDiscoveryBluetoothDevices.
                        deviceListView.setAdapter(deviceAdapter);
                    }
                    break;
                case 6://没有找到设备
                    if (!backPressed) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();//删除等待框
                        }
                        toast("当前并未搜索到蓝牙设备");
                        // With no devices there is nothing to choose, so the screen closes without
                        // setting a result.
                        destroyActivity();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /* 点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basetitle_back://返回键
                destroyActivity();
                break;
        }
    }

    /* 扫描到蓝牙设备 */
    @Override
    protected void onDiscoveryBluetoothDevices(String[] devices) {
        super.onDiscoveryBluetoothDevices(devices);
        // An empty array sends message 6. A non-empty one replaces the old rows and sends message
        // 5, so two names give exactly two rows, each with the car icon.
        if (devices.length > 0) {
            deviceList.clear();
            for (int i = 0; i < devices.length; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("ItemTitle", devices[i]);
                item.put("ItemImg", R.drawable.car);
                if (!backPressed) {
                    deviceList.add(item);
                }
            }
            if (!backPressed) {
                handler.sendEmptyMessage(5);
            }
        } else {
            if (!backPressed) {
                handler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_dev_list);
        logoImage = (ImageView) findViewById(R.id.basetitle_logo);//logo图标
        logoImage.setImageBitmap(BitmapUtils.loadRawBitmap(this, R.drawable.logos));
        titleText = (TextView) findViewById(R.id.basetitle_logo_text);
        titleText.setText(R.string.ld_search_bt_devices);
        backButton = (ImageButton) findViewById(R.id.basetitle_back);//返回键
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        backButton.setOnClickListener(this);
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);//连接类型图标
        statusImage.setOnClickListener(this);
        helpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);//连接帮助按钮
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BluetoothDevListActivity.this, ConnectHelpActivity.class);
                startActivity(intent);
            }
        });

        deviceListView = (ListView) findViewById(R.id.bluetooth_listView);
        deviceList = new ArrayList<HashMap<String, Object>>();

        deviceAdapter = new SimpleAdapter(this, deviceList,
                R.layout.bluetooth_item, new String[]{"ItemTitle",
                "ItemImg"}, new int[]{R.id.bluetooth_item_name,
                R.id.bluetooth_item_img});

        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns the tapped row's name under the key result; position indexes deviceList
                // directly because SimpleAdapter shows the rows in list order.
                bundle.putString("result", deviceList.get(position).get("ItemTitle").toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                destroyActivity();
            }
        });

// 获得BluetoothAdapter对象
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no dialog is created, which is why the handler checks loadingDialog
        // for null; onStart still schedules discovery.
        if (bluetoothAdapter == null) { // 当前设备不支持蓝牙
            toast("当前设备不支持蓝牙");
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.enable();
                }
            }
            loadingDialog = SpinningActivity.createLoadingDialog(BluetoothDevListActivity.this, "搜索蓝牙中，请等待...");
            loadingDialog.show();// 显示等待框
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Discovery is requested 500 ms after every start, so coming back from the help screen
        // also triggers a new scan.
        handler.sendEmptyMessageDelayed(0, 500);
    }
}
