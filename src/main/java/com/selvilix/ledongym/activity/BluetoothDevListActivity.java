/*
 * Lets the user pick a nearby Bluetooth device that is not yet paired, by its name. onCreate turns
 * the adapter on if needed and registers mReceiver for found devices, adapter state changes and
 * discovery end. It then starts discovery and shows a cancellable search dialog. mReceiver gathers
 * names in deviceList and, when discovery finishes, copies the non-empty ones into bluetooth_list,
 * refreshes the ListView and closes the dialog. Tapping a row saves the name under bluetoothName
 * via DataStorageUtils and returns it as the "result" extra with RESULT_OK.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class BluetoothDevListActivity extends Activity implements View.OnClickListener{
	
	private ImageButton helpBt;
	private ImageView backBt;
	private ImageView connect_type_Img;
	private DataStorageUtils helper;
	private BluetoothAdapter mBluetoothAdapter;  
	private ListView list;  
	String[] bluetoothNameString;
	/**
	 * A set, so a name seen several times during a scan appears once; it is not cleared between
	 * scans, so names found earlier in this activity stay listed.
	 */
	private Set<String> deviceList = new HashSet<String>();  
	Dialog progressDialog;
	private SimpleAdapter mSchedule;
	/**
	 * Backing data of mSchedule; each row map holds ItemTitle (the name) and ItemImg (a drawable
	 * id), matching the adapter's from keys.
	 */
	private ArrayList<HashMap<String, Object>>bluetooth_list = new ArrayList<HashMap<String, Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_dev_list_old);
		findViewById(R.id.back).setOnClickListener(this);
		connect_type_Img = (ImageView)findViewById(R.id.connnect_type);
		connect_type_Img.setOnClickListener(this);
	
		helpBt = (ImageButton)findViewById(R.id.connnect_help);
		helpBt.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
		        Intent intent = new Intent();
				intent.setClass(BluetoothDevListActivity.this, ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
		
	    list = (ListView)findViewById(R.id.bluetooth_listView);
	    helper = new DataStorageUtils(getApplicationContext()); 
		mSchedule = new SimpleAdapter(this, 
				bluetooth_list, R.layout.bluetooth_item, 
				new String[] {"ItemTitle","ItemImg"}, 
				new int[] { R.id.bluetooth_item_name,R.id.bluetooth_item_img} );
		list.setAdapter(mSchedule);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) { 
            	// position indexes bluetooth_list directly because the adapter wraps that same
            	// list.
            	helper.putString("bluetoothName", bluetooth_list.get(position).get("ItemTitle").toString());
    			Intent result = new Intent();
    			Bundle bund = new Bundle();
    			bund.putString("result",bluetooth_list.get(position).get("ItemTitle").toString());
    			result.putExtras(bund);
    			setResult(RESULT_OK,result);
    			finish();
            }
        });
	    
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	        
		if (mBluetoothAdapter==null) {
				Toast.makeText(getApplicationContext(), "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		}
			
		else {
				// When Bluetooth is off, listen for the state change and enable it; the receiver
				// starts discovery once STATE_ON arrives.
				if (!mBluetoothAdapter.isEnabled()&&mBluetoothAdapter!= null) {
					registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
					mBluetoothAdapter.enable();
				}
				IntentFilter mFilter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
				registerReceiver(mReceiver, mFilter);
				
				IntentFilter mFilter1=new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				registerReceiver(mReceiver, mFilter1);
				
				// run() is called directly instead of start(), so this body executes synchronously
				// on the main thread before message 0 is sent.
				new Thread(){   
					public void run(){ 
						if  (mBluetoothAdapter.isDiscovering()){ 
							mBluetoothAdapter.cancelDiscovery();    
						} 
						mBluetoothAdapter.startDiscovery(); 
					} 
				}.run();  
				
				// Message 0 shows the search dialog, and cancelling that dialog stops discovery.
				handler.sendEmptyMessage(0);
				
		  }
		}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered when the device has Bluetooth
		if (mBluetoothAdapter != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cases 3 and 4 dismiss progressDialog without a null check, so one of cases 0 to 2 must have
	 * created it first.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(android.os.Message msg) {
	    	switch (msg.what) {
		    	case 0: 
		    		progressDialog = SpinningActivity.createLoadingDialog(BluetoothDevListActivity.this, "搜索蓝牙中，请等待...");   
		    		progressDialog.show();
		    		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							if (mBluetoothAdapter.isDiscovering()){ 
								mBluetoothAdapter.cancelDiscovery();    
							} 
										
						}
					});
		    		break;
		    	case 1: 
		    		progressDialog = SpinningActivity.createLoadingDialog(BluetoothDevListActivity.this, "连接蓝牙设备中，请等待...");
		    		progressDialog.setCancelable(true);
		    		progressDialog.show();
		    		break;
		    	case 2:
		    		progressDialog = SpinningActivity.createLoadingDialog(BluetoothDevListActivity.this, "搜索蓝牙中，请等待...");
		    		progressDialog.setCancelable(false);
		    		progressDialog.show();
		           break;
		    	case 3: 
		    		progressDialog.dismiss();
		    		Toast.makeText(getApplicationContext(), "连接蓝牙设备成功", Toast.LENGTH_LONG).show(); 
		    		break;
		    	case 4: 
		    		progressDialog.dismiss();
		    		Toast.makeText(getApplicationContext(), "连接蓝牙设备失败", Toast.LENGTH_LONG).show(); 
		    		break;
			 default:
				break;
	    	}
	    	super.handleMessage(msg);
	    };
	};
	
	private BroadcastReceiver mReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction(); 
			if(action.equals(BluetoothDevice.ACTION_FOUND)){                                           //找到设备
				BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);         
				 // Paired devices are skipped; getName() may be null here, which the set accepts
				 // and the discovery-finished branch filters out.
				 if(device.getBondState()!=BluetoothDevice.BOND_BONDED){                                
					deviceList.add(device.getName());                                                            
					Log.i("log1",device.getName()+":"+device.getAddress()+"\n");
			    } 
			}
			else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				// Only the STATE_ON transition starts a scan; the -1 default makes an intent
				// without a state value do nothing.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					mBluetoothAdapter.startDiscovery();
				}
			}
			else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){                      //搜索完成
				// Rebuilds the rows from scratch; their order follows the HashSet's iteration, not
				// the order devices were found.
				bluetooth_list.clear();
				Iterator<String> it=deviceList.iterator();
				while(it.hasNext()){    
					HashMap<String, Object> map = new HashMap<String, Object>();
					String bluetoothName = (String) it.next();
					if(!TextUtils.isEmpty(bluetoothName)){
						map.put("ItemTitle", bluetoothName);
						map.put("ItemImg", R.drawable.car);                                                 
						bluetooth_list.add(map);
					}
				}
				 // Setting the same adapter again makes the ListView redraw from the updated
				 // bluetooth_list.
				 list.setAdapter(mSchedule); 
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
		        return;
		    } 
		}
    };

}
