/*
 * Shows a screen with three ways to choose a Bluetooth device: scanning a code with the camera,
 * typing a name, or picking from a device list. Each button starts a child activity for a result,
 * with request codes 1, 2 and 3. onActivityResult saves the returned "result" string under the key
 * bluetoothName, then calls destroyActivity. Leaving through the back button or the back key saves
 * "error" under that key instead. onCreate builds the views and then checks the default Bluetooth
 * adapter, asking it to turn on if it is off.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalix.zxing.activity.CaptureActivity;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

public class ConnectBluetoothActivity extends ConnectStatus implements OnClickListener {
	
	private ImageButton backButton;
	private ImageButton searchButton;
	private ImageButton inputButton;
	private ImageButton scanButton;
	private TextView titleText;
	private ImageButton helpButton;
	private ProgressDialog progressDialog;	
	
	/**
	 * These icon fields look up the same view ids as searchButton, inputButton and scanButton, so
	 * each pair points at one view: the icon field sets the image and the button field sets the
	 * listener.
	 */
	private ImageView logoView;
	private ImageButton searchIcon;
	private ImageButton inputIcon;
	private ImageButton scanIcon;
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		// Runs before the listeners are bound, so the images are in place whatever happens in the
		// steps below.
		loadButtonImages();
		
		backButton = (ImageButton)this.findViewById(R.id.basetitle_back);
		backButton.setOnClickListener(this);
		backButton.setBackground(new BitmapDrawable(transformResourceIdToBitmap(R.drawable.newc_back_normal)));
	
		statusImage = (ImageView)findViewById(R.id.basetitle_connnect_type);
		helpButton = (ImageButton)findViewById(R.id.basetitle_connnect_he);
	
		titleText = (TextView)findViewById(R.id.basetitle_logo_text);
		titleText.setText(R.string.ld_bluetooth_search);
		
		boolean bo = helpButton.isFocusable();
		System.out.println("*****"+bo);
		
		helpButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(ConnectBluetoothActivity.this, ConnectHelpActivity.class);
				ConnectBluetoothActivity.this.startActivity(intent);
		}});
		

		inputButton = (ImageButton)findViewById(R.id.input_bluetooth);
		inputButton.setOnClickListener(this);
	
		scanButton = (ImageButton)findViewById(R.id.scan_Bluetooth);
		scanButton.setOnClickListener(this);
	
		searchButton = (ImageButton)findViewById(R.id.search_bluetooth);
		searchButton.setOnClickListener(this);
		// Gives the device-list button the first focus, so pressing select right away opens the
		// list.
		searchButton.requestFocus();
	
		// A cancelable spinner dialog, set up once here so it can be reused.
		progressDialog = new ProgressDialog(this); 
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在连接蓝牙设备"); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
	}
	
	private void loadButtonImages(){
	
		logoView = (ImageView)this.findViewById(R.id.basetitle_logo);
		logoView.setImageBitmap(BitmapUtils.loadRawBitmap(this, R.drawable.logos));
	
		searchIcon = (ImageButton)this.findViewById(R.id.search_bluetooth);
		searchIcon.setImageBitmap(BitmapUtils.loadRawBitmap(this, R.drawable.search_bluetooth_name));
	
		inputIcon = (ImageButton)this.findViewById(R.id.input_bluetooth);
		inputIcon.setImageBitmap(BitmapUtils.loadRawBitmap(this, R.drawable.input_bluetooth_name));
	
		scanIcon = (ImageButton)this.findViewById(R.id.scan_Bluetooth);
		scanIcon.setImageBitmap(BitmapUtils.loadRawBitmap(this, R.drawable.scan_bluetooth_name));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1 :
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				putString("bluetoothName",  bundle.getString("result"));
				// Any result other than "error" sets RESULT_OK for the caller. On "error", the
				// value is still saved, but no result is set, so the caller gets Android's default
				// RESULT_CANCELED.
				if(!"error".equals(result)){
					setResult(RESULT_OK, new Intent());
				}
				destroyActivity();
			}
			break;
		case 2:
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				putString("bluetoothName", result);
				if(!"error".equals(result)){
					setResult(RESULT_OK, new Intent());				
				}
				destroyActivity();
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				putString("bluetoothName", result);
				if(!"error".equals(result)){
					setResult(RESULT_OK, new Intent());				
				}
				destroyActivity();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed (){
		super.onBackPressed();
		putString("bluetoothName", "error");
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.scan_Bluetooth:
			 // With no camera, a click on the scan button does nothing.
			 int numberOfCameras = Camera.getNumberOfCameras();
			 if(numberOfCameras > 0){
				intent =  new Intent();
				intent.setClass(this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			 }
			break;
		case R.id.basetitle_back:
			putString("bluetoothName", "error");
			destroyActivity();
			break;
		case R.id.input_bluetooth:
			intent = new Intent(this, InputBluetoothActivity.class);
			Bundle bundle = new Bundle();
            // Passes backMark 1 to InputBluetoothActivity.
            bundle.putInt("backMark", 1);
            intent.putExtras(bundle);			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 2);
			break;
		case R.id.search_bluetooth:
			intent = new Intent(this, BluetoothDevListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3);
		}		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_connect);
		initViews();
		// This check runs after initViews, so the buttons are shown even on a device without
		// Bluetooth.
		BluetoothAdapter btAdapt=BluetoothAdapter.getDefaultAdapter();   //获取默认的蓝牙适配器
	    if(btAdapt==null) {     //null表明当前设备不支持蓝牙功能
	    	toast("当前设备不支持蓝牙");
	        return ; 
	    }else{
	       if(!btAdapt.isEnabled()&&btAdapt!=null){ //检查蓝牙功能是否打开
	        // enable() only starts switching Bluetooth on, so the adapter may still be off when
	        // the user first picks an option.
	        btAdapt.enable();  //异步操作，打开蓝牙功能
	      }
	    }
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
