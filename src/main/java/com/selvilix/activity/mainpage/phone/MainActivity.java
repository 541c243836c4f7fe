/*
 * Hosts the main tabs as fragments swapped in one container, plus a popup menu for two more pages,
 * and passes device readings to the device-info fragment. onCreate reads the "mark" extra, builds
 * views and listeners in isModeValid, then picks the visible tab buttons and checks one, which
 * makes the RadioGroup listener add or show its fragment. currentPage holds the shown page (1, 2,
 * 3 and 6 from tabs, 4 and 5 from the popup) and steers the back button and the popup entries. A
 * polling runnable converts each reading, keeps a running total and, once a minute, averages its
 * samples into a five-slot history for dataListener.
 */
package com.selvilix.activity.mainpage.phone;

import android.app.FragmentTransaction;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilix.activity.base.ConnectActivity;
import com.selvilix.activity.fragment.treadmill.AboutUsFragment;
import com.selvilix.activity.fragment.treadmill.AttentionFragment;
import com.selvilix.activity.fragment.treadmill.DeviceInfoFragment;
import com.selvilix.activity.fragment.treadmill.PersonalInfoFragment;
import com.selvilix.activity.fragment.treadmill.PrescriptionFragment;
import com.selvilix.activity.fragment.treadmill.TreadmillPrescriptionFragment;
import com.selvilix.activity.fragment.treadmill.VideoCategoryFragment;
import com.selvilix.application.MineApplication;
import com.selvilix.application.connector.DataCallback;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends ConnectActivity {
	private int mark; 
	public static final int ON_CONNECT_SUCCESS=1,ON_CONNECT_FAILED=2,DISCOVERY_COMPLETE=5,ON_DISCONNECT=6;
	
	private DataCallback dataListener;
	private RadioGroup itemGroup;
	private RadioButton toachButton,deviceInfoButton,prescriptionButton,attentionButton,replaceButton;
	private RelativeLayout titleContainer;
	
	/**
	 * Readings gathered since the last minute average; created only for mark 2, together with
	 * history, and cleared after each average.
	 */
	private List<Float> samples;
	/**
	 * The five most recent minute averages, oldest first; historyIndex is the next free slot until
	 * all five are filled.
	 */
	private float[] history;
	/**
	 * accumulatedValue grows by increment on each reading and is shown with one decimal; onDestroy
	 * resets it to 0.
	 */
	private	float accumulatedValue,increment;
	private int historyIndex;
	private static int REFRESH_INTERVAL = 100;
	
	private TextView personCenterText,centerLine,aboutUsText;
	private View popupView2;
	private DecimalFormat oneDecimalFormat,twoDecimalFormat;
	private PopupWindow morePopup;
	private LayoutInflater inflater;
	
	//Fragment视图
	private VideoCategoryFragment homeFragment;
	private DeviceInfoFragment deviceInfoFragment;
	private PrescriptionFragment prescriptionFragment;
	private TreadmillPrescriptionFragment programFragment;
	private AttentionFragment attentionFragment;
	private PersonalInfoFragment personCenterFragment;
	private AboutUsFragment aboutUsFragment;
	private int currentPage;
	private File videoDir;
	/**
	 * Blocks a second CruiseActivity launch from repeated taps; it is cleared on the first click
	 * and set again when this activity restarts.
	 */
	private boolean cruiseAvailable=true;
	
	private boolean ready=true;
	private float lastAverage=0;
	private boolean firstSample=true;
	

	public void clickButton(View view){
		switch(view.getId()){
		// The start page depends on mark: when toachButton is hidden (mark 1 or 2) page 3 is the
		// start page, otherwise page 1. Back on the start page closes the activity; elsewhere it
		// shows the tab bar again and checks the start tab, whose listener swaps the fragment.
		case R.id.main_comeback:
			//如果6个页面中，只有homeFrgment视图时，返回退出程序，否则切换回来，并显示上方RadioGroup
			if(toachButton.getVisibility()==View.GONE){
				if(currentPage==3){
					destroyActivity();
				}else{
					if(itemGroup.getVisibility()==View.INVISIBLE){
						itemGroup.setVisibility(View.VISIBLE);
					}
					attentionButton.setChecked(true);
				}
			}else{
				if(currentPage!=1){
					if(itemGroup.getVisibility()==View.INVISIBLE){
						itemGroup.setVisibility(View.VISIBLE);
					}
					toachButton.setChecked(true);
				}else{
					// On the start page, u_id 1 makes back rebuild the home fragment from scratch
					// instead of closing, then resets u_id to 0, so the next back closes the
					// activity.
					if(MineApplication.u_id==1){
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						if(homeFragment!=null){
							ft.remove(homeFragment);
						}
						homeFragment = new VideoCategoryFragment();
						ft.add(R.id.layout_container, homeFragment);
						ft.commit();
						MineApplication.u_id=0;
					}else{
						destroyActivity(); 
					}
				}
			}
			break;
		case R.id.main_more:
			// The popup hides the entry for the page already shown, together with the divider, and
			// restores both otherwise; e.g. on page 4 the personal-centre entry and its line are
			// hidden while the about-us entry stays.
			if(currentPage==4){
				if(personCenterText.getVisibility()==View.VISIBLE && centerLine.getVisibility()==View.VISIBLE){
					personCenterText.setVisibility(View.GONE);
					centerLine.setVisibility(View.GONE);
				}
			}      
			else{    
				if(personCenterText.getVisibility()==View.GONE && centerLine.getVisibility()==View.GONE){
					personCenterText.setVisibility(View.VISIBLE);
					centerLine.setVisibility(View.VISIBLE);
				}
			}
			if(currentPage==5){
				if(aboutUsText.getVisibility()==View.VISIBLE && centerLine.getVisibility()==View.VISIBLE){
					aboutUsText.setVisibility(View.GONE);
					centerLine.setVisibility(View.GONE);
				}
			}else{    
				if(aboutUsText.getVisibility()==View.GONE && centerLine.getVisibility()==View.GONE){
					aboutUsText.setVisibility(View.VISIBLE);
					centerLine.setVisibility(View.VISIBLE);
				}
			}
			// The popup is anchored top-right on the main view, 74 px below the bottom edge of the
			// title bar.
			morePopup.showAtLocation(main,Gravity.TOP|Gravity.RIGHT, 0, titleContainer.getBottom()+74);
			break;
		case R.id.main_cruise:
			if(cruiseAvailable){
				cruiseAvailable=false;
				Map<String, Object> map = new HashMap<>();
				map.put("mark", mark);
				activityPageChange(CruiseActivity.class, map, false);
			}
			break;
		}
	}

	/**隐藏所有已添加的Fragment*/	
	private void hideFragments(FragmentTransaction transaction){
		// Fragments that were never created are still null and are skipped; callers hide every
		// page before adding or showing one, so only one page is visible.
		if(homeFragment!=null){
			transaction.hide(homeFragment);
		}
		if(prescriptionFragment!=null){
			transaction.hide(prescriptionFragment);
		}
		if(programFragment!=null){
			transaction.hide(programFragment);
		}
		if(attentionFragment!=null){
			transaction.hide(attentionFragment);
		}
		if(deviceInfoFragment!=null){
			transaction.hide(deviceInfoFragment);
		}
		if(aboutUsFragment!=null){
			transaction.hide(aboutUsFragment);
		}
		if(personCenterFragment!=null){
			transaction.hide(personCenterFragment);
		}
	}
	/**
	 * Binds the title bar, tab buttons and popup, installs the tab and popup listeners, and
	 * creates the number formats and the polling runnable; onCreate calls it before checking any
	 * tab, because the listener needs these fields.
	 */
	private void isModeValid(){
		inflater = LayoutInflater.from(this);
		titleContainer = (RelativeLayout)findViewById(R.id.title_container);
		itemGroup = (RadioGroup)findViewById(R.id.main_itemChoose);
		toachButton = (RadioButton)findViewById(R.id.main_buttonToach);
		deviceInfoButton = (RadioButton)findViewById(R.id.main_deviceInfo);
		prescriptionButton = (RadioButton)findViewById(R.id.main_myprescription);
		attentionButton = (RadioButton)findViewById(R.id.main_attention);
		replaceButton=(RadioButton)findViewById(R.id.main_replace);
		
		itemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The hiding only takes effect when a branch below commits; a repeat tap on the
				// current page, replaceButton, or prescription with a mark other than 0, 1 or 2
				// leaves the transaction uncommitted and the page unchanged.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				hideFragments(transaction);
				if(checkedId == toachButton.getId() && currentPage != 1){
					currentPage=1; 
					if(homeFragment == null){
						homeFragment = new VideoCategoryFragment();
						transaction.add(R.id.layout_container, homeFragment);
					}else{
						transaction.show(homeFragment);
					}
					transaction.commit();
				}else if(checkedId == prescriptionButton.getId() && currentPage != 2){
					// Marks 0 and 2 use PrescriptionFragment, which is given the mark as
					// activityMark; mark 1 uses TreadmillPrescriptionFragment instead.
					if(mark==0 || mark==2){
						currentPage=2;
						if(prescriptionFragment == null){
							prescriptionFragment = new PrescriptionFragment();
							//打包传递当前界面标记参数
							Bundle bundle = new Bundle();
							bundle.putInt("activityMark", mark);
							prescriptionFragment.setArguments(bundle);
							transaction.add(R.id.layout_container, prescriptionFragment);
						}else{
							transaction.show(prescriptionFragment);
						}
						transaction.commit();
					}else if(mark==1){
						currentPage=2;
						if(programFragment == null){
							programFragment = new TreadmillPrescriptionFragment();
							transaction.add(R.id.layout_container, programFragment);
						}else{
							transaction.show(programFragment);
						}
						transaction.commit();
					}
				}else if(checkedId == attentionButton.getId() && currentPage != 3){
					currentPage=3;
					if(attentionFragment == null){
						attentionFragment = new AttentionFragment();
						//打包传递当前界面标记参数
						Bundle bundle = new Bundle();
						bundle.putInt("activityMark", mark);
						attentionFragment.setArguments(bundle);
						transaction.add(R.id.layout_container, attentionFragment);
					}else{
						transaction.show(attentionFragment);
					}
					transaction.commit();
				}else if(checkedId == deviceInfoButton.getId() && currentPage != 6){
					currentPage=6;
					if(deviceInfoFragment == null){
						deviceInfoFragment = new DeviceInfoFragment();
						//打包传递当前界面标记参数
						Bundle bundle = new Bundle();
						bundle.putInt("activityMark", mark);
						deviceInfoFragment.setArguments(bundle);
						transaction.add(R.id.layout_container, deviceInfoFragment);
					}else{
						transaction.show(deviceInfoFragment);
					}
					// For mark 2 the device-info fragment becomes dataListener, so live readings
					// and minute averages reach it only after this tab has been opened once.
					if(mark==2 && deviceInfoFragment!=null){
						if(deviceInfoFragment instanceof DataCallback){
							dataListener = deviceInfoFragment;
						}
					}
					transaction.commit();
				}
			}
		});//end of toachRadioListener
		
		//个人中心弹折叠窗口
		popupView2 = inflater.inflate(R.layout.popupwindow_more, null);
		// Every child of the popup container gets the same listener; children other than the two
		// entries only dismiss the popup, since position stays 0.
		for(int i=0,parentCount =((LinearLayout)popupView2.findViewById(R.id.pop_container)).getChildCount();i<parentCount;i++){
			((LinearLayout)popupView2.findViewById(R.id.pop_container)).getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(morePopup.isShowing()){
						morePopup.dismiss();
					}
					int position=0;
					if(v.getId()==R.id.more_personCenter){
						position = 4;
					}else if(v.getId()==R.id.more_aboutUs){
						position = 5;
					}
					if(position!=0){
						if(currentPage!=position){
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							hideFragments(transaction);
							if(currentPage==1 || currentPage==2
									|| currentPage==3 || currentPage==6){
								// Leaving a tab page checks replaceButton, which matches no branch
								// in the tab listener, so a tab checked later fires the listener
								// again; the tab bar is hidden until the back button shows it.
								replaceButton.setChecked(true);
								if(itemGroup.getVisibility()==View.VISIBLE){
									itemGroup.setVisibility(View.INVISIBLE);
								}
							}
							currentPage=position;
							if(v.getId()==R.id.more_personCenter){
								if(personCenterFragment==null){
									personCenterFragment = new PersonalInfoFragment();
									transaction.add(R.id.layout_container, personCenterFragment);
								}else{
									transaction.show(personCenterFragment);
								}
							}else if(v.getId()==R.id.more_aboutUs){ 
								if(aboutUsFragment==null){
									aboutUsFragment = new AboutUsFragment();
									transaction.add(R.id.layout_container, aboutUsFragment);
								}else{
									transaction.show(aboutUsFragment);
								}
							} 
							transaction.commit();
						}
					}
				}
			});
		}
		personCenterText = (TextView)popupView2.findViewById(R.id.more_personCenter);
		centerLine = (TextView)popupView2.findViewById(R.id.more_centerline);
		aboutUsText = (TextView)popupView2.findViewById(R.id.more_aboutUs);
		morePopup = new PopupWindow(popupView2, 350, LayoutParams.WRAP_CONTENT, true);
		morePopup.setBackgroundDrawable(new PaintDrawable());
		
		// Locale.US keeps '.' as the decimal separator, which Float.parseFloat needs when these
		// formatted values are read back; twoDecimalFormat only produces display text.
		oneDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		twoDecimalFormat = new DecimalFormat("0.00");
		//周期性读取设备数据并通知监听者
		runnable = new Runnable() {
			public void run() {
				try{
					TransportData.getDeviceData(mark, new TransportData.DeviceDataCallback() {
						@Override
						public void onDeviceData(int satiety, String satStatus, int pace, int duration, int expenditure) {
							// satiety arrives in hundredths, is rounded to one decimal and capped
							// at 50; e.g. 1234 gives 12.3.
							float receiveValue = Float.parseFloat(oneDecimalFormat.format(satiety / 100d));
							if (receiveValue > 50) {
								receiveValue = 50;
							}
							
							samples.add(receiveValue);
							// The first sample of a window schedules message 6 one minute later,
							// so every average covers at least one sample.
							if (firstSample && averageHandler != null) {
								firstSample = false;
								averageHandler.sendEmptyMessageDelayed(6, 60000L);
							}
							
							// pace also arrives in hundredths; e.g. 550 is shown as "5.50".
							String pace_s = twoDecimalFormat.format(pace/100D);
							// increment rises with the reading in bands; e.g. 12.3 falls in (10,
							// 15], so each such reading adds 0.03 to accumulatedValue.
							if(receiveValue ==0){
								increment=0;
							}else if(receiveValue>0 && receiveValue<=10){
								increment=0.02f;
							}else if(receiveValue>10 && receiveValue<=15){
								increment=0.03f;
							}else if(receiveValue>15 && receiveValue<=19){
								increment=0.04f;
							}else if(receiveValue>19 && receiveValue<=23){
								increment=0.05f;
							}else if(receiveValue>23 && receiveValue<=27){
								increment=0.06f;
							}else if(receiveValue>27 && receiveValue<=31){
								increment=0.07f;
							}else if(receiveValue>31 && receiveValue<=36){
								increment=0.08f;
							}else if(receiveValue>36){
								increment=0.09f;
							}
							accumulatedValue+=increment;
							if(dataListener !=null) {
								dataListener.onSportData(receiveValue, satStatus, pace_s, oneDecimalFormat.format(accumulatedValue), duration);
							}
							//REFRESH_INTERVAL毫秒后再次执行本线程(runnable)
							averageHandler.postDelayed(runnable, REFRESH_INTERVAL);
						}
					});
				}//end of try
				catch(Exception e){
					// A failed poll is retried after the same interval unless onDestroy has
					// already cleared the handler.
					if(averageHandler!=null){
						averageHandler.postDelayed(runnable, REFRESH_INTERVAL);
					}
				}
			}
		};
	}
	
	private Handler averageHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 6:
					if (averageHandler != null) {
						float sumValue = 0;
						for (int i = 0; i < samples.size(); i++) {
							sumValue+=samples.get(i);
						}
						lastAverage = Float.parseFloat(oneDecimalFormat.format(sumValue / samples.size()));
						
						// history fills from the start; once it is full, every entry shifts one
						// slot toward the start and the new average takes the last slot, e.g.
						// [a1..a5] becomes [a2..a5, a6].
						if(historyIndex<=(history.length-1)){
							history[historyIndex]=lastAverage;
							historyIndex++;
						}else if(historyIndex>(history.length-1)){
							for(int i=0;i<history.length;i++){
								if(i==(history.length-1)){
									history[i]=lastAverage;
								}else{
									history[i]=history[i+1];
								}
							}
						}
						if (dataListener != null) {
							dataListener.onValuesReceived(history);
						}
						// Clearing samples and resetting firstSample lets the next reading open a
						// new one-minute window.
						samples.clear();
						if (!firstSample) {
							firstSample = true;
						}
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mark = getIntent().getIntExtra("mark", -1);
		main = findViewById(R.id.main);
		videoDir  = new File(Environment.getExternalStorageDirectory()+ "/Acmefit/Gym/Video");
		if(!videoDir.exists()){
			videoDir.mkdirs(); 
		}
		//加载视图
		isModeValid();
		// mark 0 hides the device-info button and checks toachButton; marks 1 and 2 hide
		// toachButton and check attention; checking a button here is what shows the first
		// fragment.
		if(mark==0){
			deviceInfoButton.setVisibility(View.GONE);
			toachButton.setChecked(true);
		}else if(mark==1 || mark==2){
			toachButton.setVisibility(View.GONE);
			attentionButton.setChecked(true);
			if(mark==2){
				samples = new ArrayList<Float>();
				history =  new float[5];
			}
		}else if(mark==-1){
			destroyActivity();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another activity enables the cruise button again.
		if(!cruiseAvailable){
			cruiseAvailable=true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		accumulatedValue=0;
		if(!ready){
			ready = true;
		}
		if(history!=null){
			history=null;
		}
		if(samples!=null){
			samples=null;
		}
		// Removing all callbacks and messages stops the polling runnable and any pending average,
		// and the null handler stops the posts guarded by null checks.
		if(averageHandler!=null){
			averageHandler.removeCallbacksAndMessages(null);
			averageHandler=null;
		}
	}
}
