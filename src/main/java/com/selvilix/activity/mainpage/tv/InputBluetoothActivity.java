/*
 * Lets the user enter the name of the Bluetooth device to pair with, and hands that name back to
 * the screen that opened it. onCreate sets up the layout. initViews then wires the title bar,
 * reads the caller's backMark extra and checks the default Bluetooth adapter. If there is no
 * adapter the screen closes; if Bluetooth is off it is switched on and the input box is prefilled
 * from the value stored under "bluetoothName". On save, a non-empty name is returned as the
 * "result" extra with RESULT_OK. While the input box has focus, onKeyDown and onKeyUp offer key
 * events to it first.
 */
package com.selvilix.activity.mainpage.tv;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;

public class InputBluetoothActivity extends ConnectStatus implements View.OnClickListener {
    
    private CustomEditText bluetoothNameInput;
    private ImageButton connectHelpButton, backButton;
    private TextView titleView;
    private ImageView logoView;
    /**
     * Read once from the launching Intent; 0 makes a save also store the name, and any other value
     * only returns it through the result Intent.
     */
    private int backMark;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from popping up on entry even though the screen contains an edit
        // box.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_input_bluetooth);
        // Assigned before initViews so the inherited parentView field refers to this layout's
        // root.
        parentView = findViewById(R.id.input_bluetooth_main);
        initViews();
    }
    
    private void initViews() {
        statusImage = (ImageView) findViewById(R.id.basetitle_connnect_type);
        backButton = (ImageButton) findViewById(R.id.basetitle_back);
        backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
        backButton.setOnClickListener(this);
        
        connectHelpButton = (ImageButton) findViewById(R.id.basetitle_connnect_he);
        connectHelpButton.setOnClickListener(this);
        
        Bundle b = getIntent().getExtras();
        // getInt returns 0 when the key is absent, which selects the store-on-save path.
        backMark = b.getInt("backMark");
        
        titleView = (TextView) findViewById(R.id.basetitle_logo_text);
        logoView = (ImageView) findViewById(R.id.basetitle_logo);
        logoView.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.logos)));
        titleView.setText(R.string.ld_input_bluetooth_title);
        
        
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the screen closes before bluetoothNameInput is looked up, so it stays
        // null; that is why the key handlers check it for null.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            toast("本机没有找到蓝牙硬件或驱动！");
            destroyActivity();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() only requests the change and returns at once, so entry continues while
                // the radio turns on.
                mBluetoothAdapter.enable();
            }
            
            bluetoothNameInput = (CustomEditText) findViewById(R.id.getBluetoothName);
            findViewById(R.id.saveTheBluetooth).setOnClickListener(this);
            // Prefills only when a non-empty name was stored earlier; otherwise the box keeps its
            // layout default.
            if (!TextUtils.isEmpty(getString("bluetoothName"))) {
                bluetoothNameInput.setText(getString("bluetoothName"));
            }
            toast("请在输入框中输入你想配对的设备蓝牙名，点击保存之后退出当前页面即可生效");
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.basetitle_connnect_he:
                intent = new Intent();
                intent.setClass(this, ConnectHelpActivity.class);
                startActivity(intent);
                break;
            
            case R.id.saveTheBluetooth:
                String b = bluetoothNameInput.getText().toString();
                // An empty name is neither stored nor returned; the help screen is opened and this
                // screen stays open.
                if (TextUtils.isEmpty(b)) {
                    toast("蓝牙名为空，请重新输入");
                    intent = new Intent();
                    intent.setClass(this, ConnectHelpActivity.class);
                    startActivity(intent);
                } else {
                    // Hides the keyboard before the screen closes so it does not linger over the
                    // next screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(bluetoothNameInput.getWindowToken(), 0);
                    }
                    
                    if (backMark == 0) { // 从设置页打开时直接保存
                        putString("bluetoothName", b);
                    }
                    // The name goes back under "result" whatever backMark is, so a caller using
                    // startActivityForResult always receives it.
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", b);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    destroyActivity();
                }
                break;
            // Closes without calling setResult, so the caller gets no name.
            case R.id.basetitle_back:
                destroyActivity();
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // A key the focused input box handles stops here; anything it declines, or any key while
        // it lacks focus, falls through to the default activity handling.
        if (bluetoothNameInput != null && bluetoothNameInput.isFocused()
                && bluetoothNameInput.onKeyDown(keyCode, event)) {
            result = true;
            log("getBluetoothName.onKeyDown");
        } else {
            log("onKeyDown");
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        
        // Uses the same focus test as onKeyDown, so a key's press and release normally reach the
        // same handler.
        if (bluetoothNameInput != null && bluetoothNameInput.isFocused()
                && bluetoothNameInput.onKeyUp(keyCode, event)) {
            result = true;
            log("et.onKeyUp");
        } else {
            log("onKeyUp");
            result = super.onKeyUp(keyCode, event);
        }
        
        return result;
    }
}
