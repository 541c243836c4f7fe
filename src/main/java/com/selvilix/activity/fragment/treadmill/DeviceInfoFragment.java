/*
 * Shows live readings for a treadmill or an exercise bike, chosen by the activityMark argument,
 * and lets the user step the treadmill's speed and gradient. Checking the start box while
 * connected sets running and posts two chains on one Handler. pollTask sends one command every 200
 * ms, and dataPollTask requests readings and fills the text views. Holding a plus or minus button
 * posts a repeat task that calls adjustValue every 150 ms; adjustValue steps speed or gradient by
 * one from the values on screen and sends command 6. Bike readings arrive instead through the
 * DataCallback methods at the end.
 */
package com.selvilix.activity.fragment.treadmill;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.activity.customview.BarChart;
import com.selvilix.activity.customview.CyclingDashBoardView;
import com.selvilix.activity.customview.TreadmillDashBoardView;
import com.selvilix.application.connector.DataCallback;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现DataCallback，将后台运动数据传递到本类
 *
 */
public class DeviceInfoFragment extends FoudationFragment implements View.OnTouchListener, DataCallback{

	
	private TextView bikeHeartbeatText;										//心率

	private TreadmillDashBoardView treadmillView;							//跑步机仪表盘
	
	private CyclingDashBoardView cyclingView;								//动感单车仪表盘
	
	private LinearLayout treadmillDataLayout;								//数据布局
	
	private LinearLayout bikeDataLayout;									//单车数据布局
	
	private TextView gradientOrTimeLabel;									//角度 &　时间标签


	private TextView gradientOrSpeedText;									//角度 &　秒速
	
	private TextView distanceText;											//里程

	private TextView calorieText;											//卡路里
	

	private TextView timeText;												//时间

	private TextView heartbeatText;											//心率


	/**
	 * 1 selects the treadmill layout and 2 the bike layout; any other value hides neither set of
	 * views.
	 */
	private int activityMark;
	

	/**
	 * Set when the start box is checked and cleared only by sendPendingCommand. Every poll and
	 * repeat task checks it before reposting, so clearing it ends all chains.
	 */
	private boolean running;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; the repeat tasks stop on their next run once it
	 * is false.
	 */
	private boolean touching;
	/**
	 * Mirrors the start box, but is updated only while connected.
	 */
	private boolean startChecked;

	/**
	 * Starts true so the first pollTask run sends command 3; each check of the start box sets it
	 * again.
	 */
	private boolean initPending = true;
	/**
	 * Set by a reading with speed 0 and consumed by the next command, which becomes 4 once.
	 */
	private boolean zeroSpeedSeen;

	private LinearLayout changeDataLayout;
	
	private ImageView addSpeedButton,reduceSpeedButton;
	
	private CheckBox startCheck;
	
	private ImageView addGradientButton,reduceGradientButton;
	
	private DecimalFormat speedFormat;
	
	private DecimalFormat distanceFormat;
	
	private Handler handler = new Handler();
	
	/**
	 * Interval of both poll chains in milliseconds, and also the delay of the first data request
	 * after start.
	 */
	private static int pollDelay = 200;
	/**
	 * Interval in milliseconds between steps while a button is held.
	 */
	private static int repeatDelay = 150;
	
	private BarChart barChart;
	
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = 
				inflater.inflate(R.layout.fragment_treadmillorbike, container, false);

		Bundle args = getArguments();
		// getArguments must not return null here; a missing key gives 0.
		activityMark = args.getInt("activityMark");
		
		//初始化视图
		bindViews(view);
		return view;
	}
	
	/**
	 * 绑定相关视图
	 * @param view
	 */
	private void bindViews(View view){
		speedFormat = new DecimalFormat("0.0");
		distanceFormat = new DecimalFormat("0.00");
		treadmillView = (TreadmillDashBoardView) view.findViewById(R.id.treadmilldashBoardView);
		cyclingView = (CyclingDashBoardView) view.findViewById(R.id.cyclingDashBoardView);
		gradientOrTimeLabel = (TextView) view.findViewById(R.id.device_gradientOrTime);


		gradientOrSpeedText = (TextView) view.findViewById(R.id.data_gradientOrSpeed);
		distanceText = (TextView) view.findViewById(R.id.data_distance);
		calorieText = (TextView) view.findViewById(R.id.data_calorie);



		treadmillDataLayout = (LinearLayout) view.findViewById(R.id.treadmill_device_data);
		

		timeText = (TextView) view.findViewById(R.id.treadmill_data_time);
		heartbeatText = (TextView) view.findViewById(R.id.treadmill_data_heartbeat);
		
		bikeDataLayout = (LinearLayout) view.findViewById(R.id.exerciseBike_device_data);
		bikeHeartbeatText = (TextView) view.findViewById(R.id.exerciseBike_data_heartbeat);

		changeDataLayout = (LinearLayout) view.findViewById(R.id.treadmill_changeData);
		addSpeedButton = (ImageView) view.findViewById(R.id.treadmill_add_speed);
		addSpeedButton.setOnTouchListener(this);
		reduceSpeedButton = (ImageView) view.findViewById(R.id.treadmill_reduce_speed);
		reduceSpeedButton.setOnTouchListener(this);
		startCheck = (CheckBox) view.findViewById(R.id.treadmill_startUp);

		
		addGradientButton = (ImageView) view.findViewById(R.id.treadmill_add_gradient);
		addGradientButton.setOnTouchListener(this);
		reduceGradientButton = (ImageView) view.findViewById(R.id.treadmill_reduce_gradient);
		reduceGradientButton.setOnTouchListener(this);
		
		barChart = (BarChart) view.findViewById(R.id.barChart); 
		
		startCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//判断蓝牙是否连接上
				if(TransportData.isConnected(activityMark)){
					// Unchecking only clears startChecked here; the next pollTask run then sends
					// command 0, which clears running and ends the chains.
					startChecked = isChecked;
					if(isChecked){
          if(!running){
          running = true;}
          if(!initPending){
          initPending = true;}
          // Removing both tasks before posting keeps a repeated check from running two chains of
          // each task.
          handler.removeCallbacks(pollTask);
          handler.removeCallbacks(dataPollTask);
          handler.post(pollTask);
					handler.postDelayed(dataPollTask, pollDelay);
					}
				}else{
					toast("当前蓝牙未连接");
				}
			}
		});

		// Treadmill mode hides the bike dial, bike data and bar chart, and labels the shared field
		// as gradient. Bike mode hides the treadmill dial, data and buttons, and labels that field
		// as time.
		if(activityMark == 1){
			cyclingView.setVisibility(View.GONE);
			gradientOrTimeLabel.setText(R.string.device_data_gradient);

			bikeDataLayout.setVisibility(View.INVISIBLE);
			barChart.setVisibility(View.GONE);
			
		}else if(activityMark == 2){
			treadmillView.setVisibility(View.GONE);
			gradientOrTimeLabel.setText(R.string.video_data_time);
		
			treadmillDataLayout.setVisibility(View.INVISIBLE);
			changeDataLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Picks one command per poll by priority: 3 while initPending, then 4 once after a zero-speed
	 * reading, then 5 while the box is checked, otherwise 0. For example, after unchecking with no
	 * zero reading pending, it sends 0 and clears running.
	 */
	private void sendPendingCommand() {
		int command;
		if (initPending) {
			command = 3;
		} else if (zeroSpeedSeen) {
			command = 4;
			zeroSpeedSeen = false;
		} else if (startChecked) {
			command = 5;
		} else {
			if (running){
				running = false;
			}
			command = 0;
		}
		TransportData.sendDeviceData(1, command, null);
	}
	
	/**
	 * Runs as soon as ACTION_DOWN posts it, so a tap steps one unit. While the touch lasts it
	 * reposts itself every repeatDelay; the first run after touching, running or the connection
	 * ends does nothing, which ends the chain.
	 */
	Runnable speedUpTask = new Runnable() {
		public void run() {
			if (TransportData.isConnected(activityMark)&&running && touching) {
				adjustValue(1);
				handler.postDelayed(this, repeatDelay);
			}
		}
	};
	
	Runnable speedDownTask = new Runnable() {
		public void run() {
			if (TransportData.isConnected(activityMark)&&running && touching) {
				adjustValue(-1);
				handler.postDelayed(this, repeatDelay);
			}
		}
	};
	
	/**
	 * Same loop as the speed tasks, stepping the gradient instead.
	 */
	Runnable gradientUpTask = new Runnable() {
		public void run() {
			if (TransportData.isConnected(activityMark)&&running && touching) {
				adjustValue(2);
				handler.postDelayed(this, repeatDelay);
			}
		}
	};
	
	Runnable gradientDownTask = new Runnable() {
		public void run() {
			if (TransportData.isConnected(activityMark)&&running && touching) {
				adjustValue(-2);
				handler.postDelayed(this, repeatDelay);
			}
		}
	};
	
	/**
	 * 角度,秒速点击事件
	 * @param type 1:加速 -1:减速 2:加角度 -2:减角度
	 */
	private void adjustValue(int type) {
		// Connected but not running only warns; not connected falls through to the warning at the
		// end.
		if (TransportData.isConnected(activityMark)&&!running) {
			toast("当前并未控制跑步机");
			return;
		}
		if (TransportData.isConnected(activityMark)) {
			byte gradientNum = 0;
			byte speedNum = 0;
			int curSpeed = 0;
			int curGradient = 0;
			boolean isExecute = false;
			// Gradient text must be a whole number once "°" is removed, as with "3°". Empty text,
			// as set when polling stops, returns without sending.
			if (!gradientOrSpeedText.getText().toString().replace("°", "").matches("-?\\d+")) {
				return;
			}
			if (type == 2 || type == -2) {
				// The dial holds tenths scaled down, so 5.5 becomes 55; speed is sent unchanged
				// when only the gradient steps.
				curSpeed = (int) (treadmillView.getSpeed() * 10);
				speedNum = (byte) curSpeed;
				curGradient = Integer.parseInt(gradientOrSpeedText.getText().toString().replace("°", ""));
				// Gradient steps within 0 to 12; at a limit isExecute stays false.
				if (type == 2) {
					if (curGradient != 12) {
						gradientNum = (byte) (curGradient + 1);
						isExecute = true;
					} 
				} else {
					if (curGradient != 0) {
						gradientNum = (byte) (curGradient - 1);
						isExecute = true;
					} 
				}
			} else if (type == 1 || type == -1) {
				curSpeed = (int) (treadmillView.getSpeed() * 10);
				curGradient = Integer.parseInt(gradientOrSpeedText.getText().toString().replace("°", ""));
				gradientNum = (byte) curGradient;
				if (type == 1) {
					// Speed steps between 8 and 160 tenths, that is 0.8 to 16.0 on the dial,
					// matching the 16 cap in dataPollTask.
					if (curSpeed != 160) {
						speedNum = (byte) (curSpeed + 1);
						isExecute = true;
					} 
				} else {
					if (curSpeed != 8) {
						speedNum = (byte) (curSpeed - 1);
						isExecute = true;
					} 
				}
			} else {
				curGradient = Integer.parseInt(gradientOrSpeedText.getText().toString().replace("°", ""));
				gradientNum = (byte) curGradient;
				isExecute = true;
			}
			if (isExecute) {
				// The checksum is the byte-wrapped sum of positions 2 to 17; for speed 55 and
				// gradient 3 it is 1 + 55 + 3 = 59. The array serves only to compute it; the map
				// carries speed, gradient and checksum with command 6.
				byte verify = (byte) 0;
				byte[] bs = new byte[20];
				bs[0] = (byte) 170;
				bs[1] = (byte) 6;
				bs[2] = (byte) 0;
				bs[3] = (byte) 1;
				bs[5] = speedNum;
				bs[7] = gradientNum;
				bs[19] = (byte) 187;
				for (int i = 2; i < bs.length - 2; i++) {
					verify = (byte) (verify + bs[i]);
				}
				bs[18] = verify;
				
				Map<String, Byte> map = new HashMap<String, Byte>();
				map.put("speedNumber", speedNum);
				map.put("gradientNumber", gradientNum);
				map.put("verifyNumber", verify);
				TransportData.sendDeviceData(activityMark, 6, map);
			} else {
				// At a limit the warning shows at most once per five seconds, because r sets
				// isDone back after 5000 ms.
				if (isDone) {
					isDone = false;
					toast("当前数值已达到边界值");
					handler.postDelayed(r, 5000);
				}
			}
		} else {
			toast("蓝牙尚未连接");
		}
	}
	
	private boolean isDone = true;
	Runnable r = new Runnable() {
		public void run() {
			if (!isDone) {
				isDone = true;
			}
		}
	};
	
	/**
	 * Sends only while connected and running, then reposts itself every pollDelay. Clearing
	 * initPending after the first send makes later commands 4, 5 or 0.
	 */
	Runnable pollTask = new Runnable() {
		public void run() {
			if (TransportData.isConnected(activityMark)&&running) {
				sendPendingCommand();
				if (initPending) {
					initPending = false;
				}
				handler.postDelayed(this, pollDelay);
			}
		}	
	};
	

	/**
	 * The next request is scheduled only inside the reply callback, so each new request follows a
	 * reading rather than a fixed clock.
	 */
	Runnable dataPollTask = new Runnable() {
		public void run() {
			try {
				if (TransportData.isConnected(activityMark)&&running) {
					TransportData.getDeviceData(activityMark, new TransportData.DeviceDataCallback() {

						@Override
						public void onDeviceData(int speed, String time,
								int distance, int heartbeat, int gradient) {
							// A zero speed arms one command 4 for a later pollTask run, after any
							// pending command 3.
							if ((speed == 0) && (!zeroSpeedSeen)) {
								zeroSpeedSeen = true;
							}
							// Integer division of a distance in metres, as the km conversion
							// shows: 2450 gives 153 Cal and "2.45km".
							int calCalorie = distance/16;
							

							// Raw speed is in tenths: 125 shows 12.5, and 170 is capped at 16.0.
							float curSpeed = speed/10f;
							if (curSpeed>16) {
								curSpeed = (float) 16;
							}
							double curDistance = distance/1000.0;
							
							treadmillView.setSpeed(curSpeed);
							gradientOrSpeedText.setText(gradient + "°");
							distanceText.setText(distanceFormat.format(curDistance) + "km");
							calorieText.setText(calCalorie + "Cal");

							timeText.setText(time);
							heartbeatText.setText(heartbeat + "次/分");
							handler.postDelayed(dataPollTask, pollDelay);
						}
					});
				} else {
					// When disconnected or stopped, the display is cleared, which also blocks
					// adjustValue's number check, and the chain is not reposted.
					treadmillView.setSpeed(0);
					gradientOrSpeedText.setText(null);
					distanceText.setText(null);
					calorieText.setText(null);

					timeText.setText(null);
					heartbeatText.setText(null);
				}
			} catch (Exception localException) {
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unchecking fires onCheckedChanged with false, so while connected the next poll sends 0
		// and clears running.
		if (startCheck.isChecked()) {
			startCheck.setChecked(false);
		}
	}
	
	/**
	 *  长按控制数值
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches pass through unless the device is connected and running. Only DOWN, UP and CANCEL
		// are consumed.
		if (!TransportData.isConnected(activityMark)||!running) {
			return false;
		}	
		// The matching repeat task is picked by comparing view ids.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!touching) {
				touching = true;
			}
			if (view.getId() == this.addSpeedButton.getId()) {
				this.handler.post(this.speedUpTask);
			} else if (view.getId() == this.reduceSpeedButton.getId()) {
				this.handler.post(this.speedDownTask);
			} else if (view.getId() == this.addGradientButton.getId()) {
				this.handler.post(this.gradientUpTask);
			} else if (view.getId() == this.reduceGradientButton.getId()) {
				this.handler.post(this.gradientDownTask);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ending the touch lets the running repeat task stop on its next run.
			if (touching) {
				touching = false;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onSportData(float speed, String speedText, String distance,
			String calorie, int heartbeat) {
		// The views stay null until onCreateView has bound them, so earlier callbacks are dropped.
		if(cyclingView==null||gradientOrSpeedText==null||distanceText==null||calorieText==null||bikeHeartbeatText==null){
			return; 
		}
		cyclingView.setSpeed(speed);
		// Bike data reuses the same speed, distance and calorie views as the treadmill readings.
		gradientOrSpeedText.setText(speedText);
		distanceText.setText(distance+"km");
		calorieText.setText(calorie+"Cal");
		bikeHeartbeatText.setText(heartbeat+"");
		
	}

	@Override
	public void onValuesReceived(float[] values) {
			if (barChart != null){
				// The chart is hidden in treadmill mode but still receives values.
				barChart.setActualSpeed(values);
			}
		
	}
	
}
