/*
 * Shows the after-sales device screen from its layout, with no further logic.
 */
package com.selvilix.option;

import android.app.Activity;
import android.os.Bundle;

import com.selvilix.ledongym.R;

/**
 * 设备管理的设置--设备售后
 */
public class DeviceSaleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sale);
    }
}
