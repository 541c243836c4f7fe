/*
 * Plays a workout video on the phone while polling a connected fitness device, starting playback
 * when the device reports a positive speed and pausing it at zero. onCreate reads the intent
 * extras, builds a MediaLogic with its loading view shown, then calls setupPlayer. setupPlayer
 * fills MediaLogic's video lists and download mark, binds the speed, distance and time views, and
 * stores three polling runnables and the surface callback in MediaLogic. The runnables repost
 * themselves every refreshDelay ms through messageHandler, whose messages 6 and 7 start or pause
 * the player. The lifecycle callbacks forward to MediaLogic when it exists.
 */
package com.selvilix.activity.mainpage.phone;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.MediaLogic;

import java.text.DecimalFormat;

public class VideoActivity extends NetworkRequestActivity {
	/**
	 * Stays true until setTreadmillRun first runs, so the first play command sent is 3 and every
	 * later one is 5.
	 */
	private boolean initialPlay = true;
	private BluetoothAdapter bluetoothAdapter;
	private DecimalFormat speedFormat = new DecimalFormat("0.0");
	private DecimalFormat distanceFormat = new DecimalFormat("0.00");
	/**
	 * Read from the extras and passed to every TransportData connection check and data request; 0
	 * skips the connection checks in onCreate and onRestart, and 1 shows the data layout.
	 */
	private int activityMark;
	/**
	 * Poll interval in milliseconds shared by all three runnables: 100 ms gives about ten polls a
	 * second.
	 */
	private static int refreshDelay = 100;

	private MediaLogic mediaLogic;

	/**
	 * Message 6 starts the player and 7 pauses it. Both check Bluetooth first and then the device
	 * link, and return right after destroyActivity so the player is not touched once the screen is
	 * closing.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 6:
				if (!bluetoothAdapter.isEnabled()) {
					toast("蓝牙已关闭");
					destroyActivity();
					return;
				}
				if (!TransportData.isConnected(activityMark)) {
					toast("连接已断开");
					destroyActivity();
					return;
				}
				if (mediaLogic.mediaPlayer != null) {
					mediaLogic.mediaPlayer.start();
				}
				break;
			case 7:
				if (!bluetoothAdapter.isEnabled()) {
					toast("蓝牙已关闭");
					destroyActivity();
					return;
				}
				if (!TransportData.isConnected(activityMark)) {
					toast("连接已断开");
					destroyActivity();
					return;
				}
				// Pausing only while playing matters because message 7 arrives on every poll where
				// the reported speed is zero.
				if (mediaLogic.mediaPlayer != null && mediaLogic.mediaPlayer.isPlaying()) {
					mediaLogic.mediaPlayer.pause();
				}
				break;
			default:
				break;
			}
		}
	};
	private int itemId;
	private int intentId;
	private TextView speedView;
	private TextView distanceView;
	private TextView timeView;
	private LinearLayout videoDataLayout;

	/**
	 * The lists are chosen by intentId 1, or by intentId 0 with itemId 1 to 3; any other value
	 * leaves MediaLogic's lists unchanged. videoAddress and video are parallel, each name being
	 * the tail of the URL at the same index. downMark appends videoId to a prefix, e.g.
	 * "lose_weight" + 2 gives "lose_weight2".
	 */
	private void setupPlayer() {
        if(intentId==1){
        	mediaLogic.videoAddress=new String[]{"http://vod.example/1792_a813021a636011e5bb4f518266f06828.f30.mp4",
        			"http://vod.example/1792_ab179ffc636011e5acd9f354fc8f4081.f30.mp4",
        			"http://vod.example/1792_ae031228636011e5bb4f518266f06828.f30.mp4",
        			"http://vod.example/1792_b1601312636011e5acd9f354fc8f4081.f30.mp4",
        			"http://vod.example/1792_bc804348636011e5acd9f354fc8f4081.f30.mp4"};
        	mediaLogic.video=new String[]{"1792_a813021a636011e5bb4f518266f06828.f30.mp4",
        			"1792_ab179ffc636011e5acd9f354fc8f4081.f30.mp4",
        			"1792_ae031228636011e5bb4f518266f06828.f30.mp4",
        			"1792_b1601312636011e5acd9f354fc8f4081.f30.mp4",
        			"1792_bc804348636011e5acd9f354fc8f4081.f30.mp4"};
        	mediaLogic.downMark="cruise_video"+mediaLogic.videoId;
        }else if(intentId==0){
        	if(itemId==1){//减肥
        		mediaLogic.videoAddress=new String[]{"http://vod.example/1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
        				"http://vod.example/1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_714779ba760111e5a270ad711e79a022.f30.mp4",
        				"http://vod.example/1792_61bab786760711e5a270ad711e79a022.f30.mp4",
        				"http://vod.example/1792_dddedec4737211e5a98b830711eda894.f30.mp4"};
        		mediaLogic.video=new String[]{"1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
        				"1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_714779ba760111e5a270ad711e79a022.f30.mp4",
        				"1792_61bab786760711e5a270ad711e79a022.f30.mp4",
        				"1792_dddedec4737211e5a98b830711eda894.f30.mp4"};
            mediaLogic.downMark="lose_weight"+mediaLogic.videoId;
        	}else if(itemId==2){//塑型
        		mediaLogic.videoAddress=new String[]{"http://vod.example/1792_6524924e730e11e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_72e2c680730e11e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_85f6d356730e11e5a98b830711eda894.f30.mp4",
        				"http://vod.example/1792_e6c7b1d2731311e5a98b830711eda894.f30.mp4",
        				"http://vod.example/1792_34122d08732511e59c7edf33bbe2f3b0.f30.mp4"};
        		mediaLogic.video=new String[]{"1792_6524924e730e11e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_72e2c680730e11e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_85f6d356730e11e5a98b830711eda894.f30.mp4",
        				"1792_e6c7b1d2731311e5a98b830711eda894.f30.mp4",
        				"1792_34122d08732511e59c7edf33bbe2f3b0.f30.mp4"};
            mediaLogic.downMark="nice_body"+mediaLogic.videoId;
        	}else if(itemId==3){//肌肉
        		mediaLogic.videoAddress=new String[]{"http://vod.example/1792_20bb35e2730211e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_1b2ed89a730211e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_28ce0cf4730d11e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_132dec9a72de11e59c7edf33bbe2f3b0.f30.mp4",
        				"http://vod.example/1792_76ec53e872f211e59c7edf33bbe2f3b0.f30.mp4"};
        		mediaLogic.video=new String[]{"1792_20bb35e2730211e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_1b2ed89a730211e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_28ce0cf4730d11e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_132dec9a72de11e59c7edf33bbe2f3b0.f30.mp4",
        				"1792_76ec53e872f211e59c7edf33bbe2f3b0.f30.mp4"};
            mediaLogic.downMark="musle_exercise"+mediaLogic.videoId;
        	}
        }
		videoDataLayout = (LinearLayout) findViewById(R.id.videodata_item);
		speedView = (TextView) findViewById(R.id.video_speed);
		distanceView = (TextView) findViewById(R.id.video_distance);
		timeView = (TextView) findViewById(R.id.video_time);
		// The speed, distance and time readouts are shown only for activityMark 1.
		if (activityMark == 1) {
			videoDataLayout.setVisibility(View.VISIBLE);
		}

		// Reposts itself only while mediaPlayer is non-null, so the loop ends on its own once the
		// player is released.
		mediaLogic.setTreadmillRun = new Runnable() {
			@Override
			public void run() {
				if (mediaLogic.mediaPlayer != null) {
					sendPlayCommand();
					if (initialPlay) {
						initialPlay = false;
					}
					messageHandler.postDelayed(this, refreshDelay);
				}
			}
		};
		mediaLogic.getTreadmillRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mediaLogic.mediaPlayer != null) {
						// The repost happens inside the callback, so the next poll starts only
						// after the device replies. An exception thrown in this run is swallowed
						// and no repost is made, which ends the loop.
						TransportData.getDeviceData(activityMark, new TransportData.DeviceDataCallback() {
							@Override
							public void onDeviceData(int s, String t, int d, int c, int p) {
								// Raw values are scaled: s = 125 gives 12.5, shown as "12.5"; d =
								// 1234 gives 1.234, shown as "1.23".
								double speed = s / 10.0;
								double distance = d / 1000.0;
								// While the loading view is up, no start or pause is sent, so the
								// device cannot override buffering.
								if (!mediaLogic.mLoadingView.isShowing()) {
									if (speed > 0) {
										messageHandler.sendEmptyMessage(6);
									} else {
										messageHandler.sendEmptyMessage(7);
									}
								}
								speedView.setText(speedFormat.format(speed));
								distanceView.setText(distanceFormat.format(distance));
								timeView.setText(t);
								messageHandler.postDelayed(mediaLogic.getTreadmillRunnable, refreshDelay);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};

		mediaLogic.getBikeRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mediaLogic.mediaPlayer != null) {
						TransportData.getDeviceData(activityMark, new TransportData.DeviceDataCallback() {
							@Override
							public void onDeviceData(int v, String t, int d, int c, int p) {
								// The bike speed is scaled by 100 (v = 250 gives 2.5) and only
								// decides start or pause; no readouts are updated here.
								double speed = v / 100.0;
								if (!mediaLogic.mLoadingView.isShowing()) {
									if (speed > 0) {
										messageHandler.sendEmptyMessage(6);
									} else {
										messageHandler.sendEmptyMessage(7);
									}
								}
								messageHandler.postDelayed(mediaLogic.getBikeRunnable, refreshDelay);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		// The surface comes from the layout, and MediaLogic receives its holder callbacks.
		mediaLogic.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mediaLogic.surfaceHolder = mediaLogic.surfaceView.getHolder();
		mediaLogic.surfaceHolder.addCallback(mediaLogic);
	}

	/**
	 * The device argument is fixed at 1, and the command is 3 on the first call and 5 after that.
	 */
	private void sendPlayCommand() {
		TransportData.sendDeviceData(1,
				initialPlay ? 3 : 5, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// When the check fails, nothing is set up and mediaLogic stays null, which is why each
		// lifecycle method tests it.
		if (verifyVersion()) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			activityMark = getIntent().getExtras().getInt("activityMark");
			if (activityMark != 0) {
				if (!TransportData.isConnected(activityMark)) {
					toast("当前连接已断开");
					destroyActivity();
				}
			}
			mediaLogic = new MediaLogic(this, 3);

			mediaLogic.mLoadingView.show();
			mediaLogic.show_playUrl = (TextView) findViewById(R.id.show_playUrl);
			mediaLogic.show_download = (TextView) findViewById(R.id.show_download);
			// itemId is read only for intentId 0, so for other intents it keeps its default of 0.
			intentId = getIntent().getExtras().getInt("intentId");
			if(intentId==0){
				itemId = getIntent().getExtras().getInt("itemId");
			}
			// videoId must be set before setupPlayer, because downMark is built from it there.
			mediaLogic.videoId=getIntent().getExtras().getInt("videoId");
			setupPlayer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaLogic != null) {
			mediaLogic.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaLogic != null) {
			mediaLogic.onPause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The device link may have dropped while the activity was stopped, so the check is
		// repeated on return.
		if (activityMark != 0)
		{
			if (!TransportData.isConnected(activityMark)) {
				toast("连接已断开");
				destroyActivity();
			}
		}

		if (mediaLogic != null) {
			mediaLogic.onRestart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaLogic != null) {
			mediaLogic.onStop();
		}
	}

}
