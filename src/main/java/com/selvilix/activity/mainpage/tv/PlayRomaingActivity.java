/*
 * Plays a scenic video whose playback follows the speed read each second from a Bluetooth exercise
 * device, and adds up time, distance, calories and heart rate for the session. Device callbacks
 * move connectStep from 0 through 2 and 3 to 4. Message 4 on uiHandler starts tickRunnable, which
 * reads the device, updates the totals and posts message 80. Message 80 refreshes the views, sets
 * the video speed and pauses playback at zero speed. In changeSpeed mode a separate looping audio
 * track plays, and both players start together only once both are prepared. Message 1, sent on
 * disconnect, errors and network loss, saves the record, clears the cruise data in DataCentebean
 * and closes the page.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.andplayer.ILDMediaPlayerEvent;
import com.rensario.andplayer.LDMediaPlayer;
import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.customview.ConfirmDialog;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.ExerciseResultPopup;
import com.selvilix.logic.packaging.SportDataHandler;
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.text.DecimalFormat;

public class PlayRomaingActivity extends ConnectStatus implements SurfaceHolder.Callback, ILDMediaPlayerEvent {

	private SurfaceView videoSurface;
	private LDMediaPlayer mediaPlayer;
	private MediaPlayer audioPlayer;

	/**
	 * Set in OnPrepared and cleared in surfaceDestroyed; audioSynced becomes true only once both
	 * players are prepared in changeSpeed mode, and it gates the joint start in message 80.
	 */
	private boolean videoReady;
	private boolean audioPrepared;
	private boolean audioSynced;
	/**
	 * Set and cleared by the buffering callbacks of either player; while true, message 80 does not
	 * restart playback.
	 */
	private boolean buffering;
	private String videoUrl;
	private String audioUrl;
	/**
	 * Lets surfaceCreated open the video even when no device name is saved.
	 */
	private boolean wasConnected;
	private DecimalFormat twoDecimalFormat;
	private int sportType;
	private double maxSpeed;
	private double maxHeartbeat;
	private double avgHeartbeat;
	/**
	 * Gets one heart reading per moving second, so message 1 divides it by sportSeconds to get the
	 * average, e.g. 3600 / 30 = 120.
	 */
	private double heartbeatSum;
	private String deviceType;
	private String deviceId;
	private LayoutInflater layoutInflater;
	private View loadingView;
	private RelativeLayout itemBgLayout;
	private ImageView itemImage;
	private TextView logoText;
	private ImageView logoImage;
	private TextView itemNameText;
	private TextView itemIntroText;
	private TextView comebackButton;
	private View rootView;
	public PopupWindow show_loading;
	public ConfirmDialog.DialogBuilder builder;
	public ConfirmDialog.DialogBuilder builder2;
	private Dialog bluetoothDialog;
	private Dialog bufferDialog;
	private TextView speedText;
	private TextView distanceText;
	private TextView calorieText;
	private TextView heartbeatText;
	private TextView timeText;
	private TextView speedRateText;
	private ExerciseResultPopup exitPopup;

	private DecimalFormat oneDecimalFormat;
	/**
	 * 0 before the first init, 2 after Connect() was issued, 3 on a confirmed connection, 4 once
	 * message 4 has handled it.
	 */
	private int connectStep = 0;
	/**
	 * Lets message 4 post the first tick only once; onRestart sets it again.
	 */
	private boolean startupPending = true;
	private Long startTime;
	
	private int sportSeconds = 0;
	private double distanceKm=0;
	private double calorieKcal=0;
	private double currentSpeed = 0;
	private int tickCount = 0;
	private double currentHeartbeat = 0;
	/**
	 * Chooses the speed-to-rate mapping and the speed format; the intent extra read in initViews
	 * replaces the value loadData restores.
	 */
	private int sportDataType;
	
	private static int TICK_INTERVAL_MS = 1000;

	
	/**
	 * Builds the popup without showing it, and surfaceCreated shows it. Any null argument returns
	 * early with show_loading left null, which is why every later use checks it for null.
	 */
	private void showLoadingPopup(Context context, String coverUrl, String title, String description) {
		if (coverUrl == null || title == null || description == null) {
			return;
		}

		com.selvilix.utils.BitmapUtils dataLoader = new com.selvilix.utils.BitmapUtils(context);
		layoutInflater = LayoutInflater.from(context);
		loadingView = layoutInflater.inflate(R.layout.popupwindow_showloading, null);

		itemBgLayout = (RelativeLayout) loadingView.findViewById(R.id.loading_itemBg);
		itemBgLayout.setBackground(new BitmapDrawable(BitmapUtils.loadRawBitmap(context, R.drawable.loading_item_bg)));

		itemImage = (ImageView) loadingView.findViewById(R.id.loading_item);
		dataLoader.display(itemImage, coverUrl);

		itemNameText = (TextView) loadingView.findViewById(R.id.loading_itemName);
		itemNameText.setText(title);

		itemIntroText = (TextView) loadingView.findViewById(R.id.loading_itemIntroduce);
		itemIntroText.setText(description);

		logoImage = (ImageView) loadingView.findViewById(R.id.loading_logo);
		logoText = (TextView) loadingView.findViewById(R.id.loading_logo_text);
		logoText.setText("实景漫游 - " + title);

		show_loading = new PopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		show_loading.setBackgroundDrawable(new BitmapDrawable());
		show_loading.setOutsideTouchable(true);
	}
	
	private void initViews() {
		speedRateText = (TextView)findViewById(R.id.show_changeSpeed);
		comebackButton = (TextView) findViewById(R.id.video_comeback);

		comebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sportSeconds > 0) {
					showExitPopup();
				} else {
					destroyActivity();
				}
			}
		});

		twoDecimalFormat = new DecimalFormat("0.00");
		oneDecimalFormat = new DecimalFormat("0.0");

		// Runs before the intent extras are read, so the intent's dataType replaces the restored
		// sportDataType.
		loadData();
		// The record's channel, saved by message 1 as the result popup saves it.
		deviceId = MiscUtils.getUmengChannel(this);

		speedText = (TextView) findViewById(R.id.roamingSpeed);
		distanceText = (TextView) findViewById(R.id.roamingDistance);
		calorieText = (TextView) findViewById(R.id.roamingCalorie);
		heartbeatText = (TextView) findViewById(R.id.roaming_heartbeat);
		timeText = (TextView) findViewById(R.id.roamingTime);

		// Both dialogs must exist before surfaceCreated, because prepareAudioPlayer's info
		// listener and the buffering callbacks use bufferDialog.
		bluetoothDialog = createLoadingDialog(this, "正在连接蓝牙设备---");
		bufferDialog = createLoadingDialog(this, "正在努力加载中---");

		showLoadingPopup(this, getIntent().getExtras().getString("imgurl"),
				getIntent().getExtras().getString("name"),
				getIntent().getExtras().getString("title"));

		String videoSource = getIntent().getExtras().getString("url");
		String cachedVideoPath = HttpHelper.getVideoPath(this, videoSource);
		// With no cached copy the remote URL is streamed and a download is started, which
		// onDestroy cancels.
		if (TextUtils.isEmpty(cachedVideoPath)) {
			videoUrl = videoSource;
			HttpHelper.prefetchVideo(this, videoSource);
		} else {
			videoUrl = cachedVideoPath;
		}

		audioUrl = getIntent().getExtras().getString("audio");
		sportDataType = getIntent().getExtras().getInt("dataType");
		wasConnected = getIntent().getExtras().getBoolean("isConnected");

		// Adding the callback leads to surfaceCreated opening the players, so every field above
		// must already be set.
		if (videoSurface == null) {
			videoSurface = (SurfaceView) findViewById(R.id.video_SurfaceView);
			videoSurface.getHolder().addCallback(this);
		}
	}
	
	/**
	 * Does nothing and leaves audioPlayer null when audioUrl is empty. Any setup exception ends
	 * the session through message 1.
	 */
	private void prepareAudioPlayer() {
		try {
			if (TextUtils.isEmpty(audioUrl)) {
				return;
			}

			audioPlayer = new MediaPlayer();
			audioPlayer.setDataSource(audioUrl);
			audioPlayer.prepareAsync();
			audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					audioPrepared = true;
					// Whichever of audio and video is prepared second dismisses the loading popup;
					// OnPrepared runs the same check.
					if (audioPrepared && videoReady) {
						if (show_loading != null && show_loading.isShowing()) {
							show_loading.dismiss();
						}
						audioSynced = true;
					}
				}
			});

			audioPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							bufferDialog.show();
							buffering = true;
							// Both players are paused only if the video is playing.
							if (mediaPlayer != null && mediaPlayer.IsPlaying()) {
								mediaPlayer.PausePlay();
								audioPlayer.pause();
							}
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							bufferDialog.dismiss();
							buffering = false;
							break;
					}
					return true;
				}
			});
			audioPlayer.setLooping(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			uiHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * These carry the same values as the Activity result constants, so comparing the connect
	 * result with RESULT_OK matches the platform value -1.
	 */
	public static final int RESULT_FIRST_USER = 1;
	public static final int RESULT_CANCELED = 0;

	public static final int RESULT_OK = -1;
	
	/**
	 * The flag allows a single launch of the connection page until message 5 allows another; its
	 * result comes back in onActivityResult under request code 5.
	 */
	private void startBluetoothConnect() {
		if (bluetoothConnectAllowed) {
			try {
				Intent intent = new Intent(this, ConnectBluetoothActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("backMark", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			bluetoothConnectAllowed = false;
		}
	}

	/**
	 * Stopping the sport sets exitRequested and removes the pending tick, so the totals freeze and
	 * are no longer pushed to the popup. Abandoning the stop resets the idle count, so another 61
	 * idle ticks are needed before it pops up by itself.
	 */
	private void showExitPopup() {
		exitRequested = false;
		if (rootView != null) {
			exitPopup = new ExerciseResultPopup(this, 0);
			exitPopup.showAt(rootView, new ExerciseResultPopup.SportCallback() {
				@Override
				public void onSportStopped() {
					exitRequested = true;
					uiHandler.removeCallbacks(tickRunnable);
				}

				@Override
				public void onSportAbrogated() {
					idleTicks = 0;
				}
			});
		}
	}

	@Override
	public void OnCacheBuff(int progress) {
		// Progress 1 marks buffering start and 2 its end. At the end, audio resumes only if the
		// video is already playing; restarting the video is left to message 80.
		if (progress == 1) {
			bufferDialog.show();
			buffering = true;
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				audioPlayer.pause();
			}
		} else if (progress == 2) {
			bufferDialog.dismiss();
			buffering = false;
			if (audioPlayer != null && !audioPlayer.isPlaying() && mediaPlayer.IsPlaying()) {
				audioPlayer.start();
			}
		}
	}

	@Override
	public void OnCompletion() {
		log("OnCompletion");
		if (mediaPlayer != null) {
			// Starts the video again when it ends, so it loops as the looping audio does.
			mediaPlayer.StartPlay(true);
		}
	}

	private boolean bluetoothConnectAllowed = true;
	
	@Override
    protected void OnConnected(boolean success, String address) {
		super.OnConnected(success, address);
		// Success moves to step 3 and sends message 4, which starts the ticks.
		if (success) {
			connectResult = RESULT_FIRST_USER;
			connectStep = 3;
			uiHandler.sendEmptyMessage(4);
		} else {
			// With no saved device, message 1 saves and closes the page showing the text; with
			// one, message 5 drops it and retries.
			if (TextUtils.isEmpty(getString("bluetoothName"))) {
				Message msg = Message.obtain();
				msg.obj = "当前未连接设备,无法使用当前页面的功能";
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} else {
				connectResult = -1;
				uiHandler.sendEmptyMessage(5);
			}
		}
	}

	@Override
    protected void OnConnectionInit(boolean success, String message) {
		super.OnConnectionInit(success, message);
		log("OnConnectionInit");

		// At step 0 an already connected device skips straight to step 3; otherwise Connect() is
		// issued and the step becomes 2.
		if (connectStep == 0) {
			if (!IsConnected()) {
				Connect();
				connectStep = 2;
			} else {
				connectResult = RESULT_FIRST_USER;
				connectStep = 3;
				uiHandler.sendEmptyMessage(4);
			}
		} else if (connectStep == 2) {
			if (IsConnected()) {
				// A device that connects with no saved name jumps to step 4 without message 4, so
				// no tick is posted from here.
				if (TextUtils.isEmpty(getString("bluetoothName")) && connectStep == 2) {
					connectStep = 4;
				}
			} else {
				if (!TextUtils.isEmpty(getString("bluetoothName")) && getString("bluetoothName").equals("error")) {
					remove("bluetoothName");
					SetBluetoothName("error");
				}
			}
		}
	}

	@Override
    protected void OnDisconnected() {
		super.OnDisconnected();
		// Losing the device ends the session through message 1, which shows the text as a toast.
		Message msg = Message.obtain();
		msg.obj = "连接断开";
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void OnError(int errorType, String errorMessage) {
		log("OnError");
		toast("视频播放出错，请检查您的网络环境是否存在问题");
		uiHandler.sendEmptyMessage(1);
	}

	@Override
    protected void OnGetBluetoothNameTimeout() {
		super.OnGetBluetoothNameTimeout();
		// Both this timeout and a name request go to message 2, which reuses a saved device or
		// opens the connection page.
		uiHandler.sendEmptyMessage(2);
	}

	@Override
    protected void OnLoginInit(boolean success, String message) {
		super.OnLoginInit(success, message);
	}
	
	int connectResult = 0;
	
	@Override
	public void OnPrepared(int killed, int result) {
		// Only a first argument of 3 marks the video ready; other values are ignored.
		if (killed != 1) {
			if (killed == 3) {
				videoReady = true;
				// Outside changeSpeed mode the video alone dismisses the loading popup; in it, the
				// audio must be prepared too.
				if (!(getInt("changeSpeed") == 1)) {
					if (show_loading != null && show_loading.isShowing()) {
						show_loading.dismiss();
					}
				} else if (audioPrepared && videoReady) {
					if (show_loading != null && show_loading.isShowing()) {
						show_loading.dismiss();
					}
					audioSynced = true;
				}
			}
		}
	}

	@Override
    protected void OnRequestBluetoothName() {
		super.OnRequestBluetoothName();
		uiHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Restores the session totals kept in DataCentebean statics, so a reopened page continues from
	 * them until message 1 clears them.
	 */
	public void loadData() {
		sportSeconds = DataCentebean.cruiseSportTime;
		distanceKm = DataCentebean.cruiseDistance;
		calorieKcal = DataCentebean.cruiseConsume;
		startTime = DataCentebean.cruiseSportBeginTime;
		sportDataType = DataCentebean.cruiseSportDataType;
		heartbeatSum = DataCentebean.cruiseSportHeartbeat;
		maxSpeed = DataCentebean.cruiseSportMaxSpeed;
		maxHeartbeat = DataCentebean.cruiseSportMaxHeartbeat;
	}
	
	/**
	 * Codes: 1 save and close, 2 connect, 3 and 5 connection failure, 4 connected, 6 exit popup,
	 * 80 per-tick refresh.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:// 保存数据并关闭页面
						// A record is saved only with at least one moving second and a login.
						if (sportSeconds > 0 && getInt("loginMark") == 1) {
							avgHeartbeat = heartbeatSum / sportSeconds;
							SportDataHandler.saveSportRecord(PlayRomaingActivity.this, startTime, distanceKm, sportSeconds, calorieKcal, sportDataType
									+ "", maxSpeed + "", maxHeartbeat + "", avgHeartbeat + "", deviceId, sportType + "");
						}
						// The cruise data is cleared even when nothing was saved.
						DataCentebean.clearCruiseData();

						if (show_loading != null && show_loading.isShowing()) {
							show_loading.dismiss();
						}

						if (videoReady && bufferDialog.isShowing()) {
							mediaPlayer.PausePlay();
							bufferDialog.dismiss();
						}

						if (exitPopup != null && exitPopup.isShowing()) {
							exitPopup.dismiss();
						}
						if (msg.obj != null) {
							String message = (String) msg.obj;
							toast(message);
						}
						destroyActivity();
					break;
				case 2:// 去连接蓝牙

						if (!TextUtils.isEmpty(getString("bluetoothName"))) {
							bluetoothDialog.show();
							SetBluetoothName(getString("bluetoothName"));
						} else {
							startBluetoothConnect();
						}
					break;
				case 3:// 蓝牙连接失败
						if (bluetoothDialog.isShowing())
							bluetoothDialog.dismiss();
						toast("蓝牙连接超时");
					break;

				case 4:// 蓝牙连接成功,请开始骑车

						if (bluetoothDialog.isShowing())
							bluetoothDialog.dismiss();
						// Only step 3 is handled; startupPending keeps a repeated message 4 from
						// posting a second tick chain.
						if (connectStep == 3) {
							connectStep = 4;
							toast("设备连接成功,设备已经保存,请开始骑行");
							if(startupPending){
								startupPending = false;
								this.postDelayed(tickRunnable, TICK_INTERVAL_MS);
						     }
						}
					break;
				case 5:// 蓝牙连接失败
						if (bluetoothDialog.isShowing())
							bluetoothDialog.dismiss();
						// Forgets the saved device, allows the connection page to open again and
						// retries the connection.
						remove("bluetoothName");
						toast("连接失败");
						bluetoothConnectAllowed = true;
						Connect();
					break;
				case 6:// 没有数据的情况下用户停止运动(弹窗)
					showExitPopup();
					break;
				case 80:
						if (checkNetWork()) {
							// A speed of zero or less pauses both players.
							if (currentSpeed <= 0) {
								if(videoReady && mediaPlayer.IsPlaying()){
									mediaPlayer.PausePlay();
									if(audioPlayer!=null && audioPlayer.isPlaying()){
										audioPlayer.pause();
									}
								}
							} else {
								// 运动加载视频播放速度计算
								if(audioPlayer!=null && mediaPlayer!=null){
									float videoSpeedRate = 1;
									// Outside type 1: 5 km/h gives 0.5, 18 gives 0.1 * 18 - 0.5 =
									// 1.3, 30 gives 0.05 * 30 + 0.75 = 2.25, and anything above 35
									// gives 2.5. Both formulas give 2.0 at 25, so the rate has no
									// jump there.
									if(sportDataType!=1){
										if(currentSpeed<=10){
											// 最慢播放速度为0.5倍率播放
											videoSpeedRate = 0.5f;
										}else{
											if(currentSpeed<=25){
												// 车速时速范围为10-25区间内的播放速度大约在0.6-2.0之间
												videoSpeedRate = 0.1f * (float) currentSpeed - 0.5f;
											}else{
												if(currentSpeed<=35){
													// 车速时速范围为25-35区间内的播放速度大约在2倍率2.5倍之间
													videoSpeedRate = 0.05f * (float) currentSpeed + 0.75f;
												}else{
													// 最快的播放速度为2.5倍播放
													videoSpeedRate = 2.5f;
												}
											}
										}
										mediaPlayer.SetSpeed(videoSpeedRate);
									}else{
										// Type 1: 2 km/h gives 0.7, 5 gives 0.1 * 5 + 0.4 = 0.9,
										// and anything above 11 gives 1.5.
										if(currentSpeed<=3){
											// 最慢播放速度为0.7倍率播放
											videoSpeedRate = 0.7f;	
										}else{
											if(currentSpeed<=11){
												// 车速时速范围为3-11区间内的播放速度大约在0.7-1.5之间
												videoSpeedRate = 0.1f * (float) currentSpeed + 0.4f;
											}else{
												// 最快的播放速度为1.5倍播放
												videoSpeedRate = 1.5f;
											}
										}
										mediaPlayer.SetSpeed(videoSpeedRate);
									}
									if(ConstantUrl.DEBUG_MODE){
										speedRateText.setText("当前以" + twoDecimalFormat.format(videoSpeedRate) + "倍速率运动");
									}
								}
								
								// In changeSpeed mode, video and audio start together, and only
								// after both are prepared and no buffering is in progress. This
								// also resumes playback after a buffering pause, since the
								// buffering-end handlers do not restart the video, and starts
								// the audio of a video reopened playing.
								if(getInt("changeSpeed")==1){
									if (audioSynced && !buffering && (!mediaPlayer.IsPlaying() || !audioPlayer.isPlaying())) {
										mediaPlayer.StartPlay(false);
										audioPlayer.start();
									}
								}else{
									// Clears the still frame set in surfaceCreated once the user
									// moves.
									videoSurface.setBackground(null);
									if(videoReady &&!mediaPlayer.IsPlaying()){
										mediaPlayer.StartPlay(false);
									}
								}	
							}

							if (speedText != null) {
								// Type 1 shows one decimal, e.g. 5.0; other types show the raw
								// double, e.g. 18.5.
								if (sportDataType == 1) {
									speedText.setText(oneDecimalFormat.format(currentSpeed));
								} else {
									speedText.setText(currentSpeed + "");
								}
							}

							if (distanceText != null) {
								distanceText.setText(twoDecimalFormat.format(distanceKm) + "");
							}

							if (calorieText != null) {
								calorieText.setText(calorieKcal + "");
							}

							if (heartbeatText != null) {
								heartbeatText.setText(currentHeartbeat + "");
							}

							if (timeText != null) {
								// The local variable hides the field of the same name, hence the
								// qualified reference below.
								String timeText = MiscUtils.formatDuration(sportSeconds);
								PlayRomaingActivity.this.timeText.setText(timeText);
							}
						} else {
							// With the network gone, the session is saved and closed.
							toast("当前网络连接已断开");
							uiHandler.sendEmptyMessage(1);
						}
					break;
			}
		}
	};
	
	/**
	 * Counts idle ticks after movement; only onSportAbrogated resets it.
	 */
	int idleTicks = 0;

	private boolean startTimePending = true;

	/**
	 * Runs on uiHandler's thread and posts itself again only at the end of the connected branch,
	 * so a disconnected device or a thrown exception stops the chain.
	 */
	Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (IsConnected()) {
					// The raw reading is scaled by 100, e.g. 1850 becomes 18.5 km/h.
					currentSpeed = ReadSpeed() / 100.0;
					tickCount++;
					if (currentSpeed > 0) {
						// The start time is taken at the first moving second, only when no start
						// time was restored.
						if (startTimePending && startTime == 0L) {
							startTime = System.currentTimeMillis();
							startTimePending = false;
						}

						// Only seconds with speed above zero count as sport time.
						sportSeconds++;
						currentHeartbeat = (double) ReadHeartBeat();
						if (currentSpeed > maxSpeed) {
							maxSpeed = currentSpeed;
						}

						if (currentHeartbeat > maxHeartbeat) {
							maxHeartbeat = currentHeartbeat;
						}

						heartbeatSum += currentHeartbeat;
						deviceType = ReadDeviceType();
						// km/h 换算为每秒行驶的公里数
						double stepDistance = currentSpeed * 0.2777777777777778 / 1000.0;
						distanceKm += stepDistance;
						// The cap comes after distance and maxSpeed are updated, so only the
						// calorie band and the display see at most 50.
						if (currentSpeed > 50) {
							currentSpeed = 50;
						}

						// Calories per moving second by speed band, e.g. 20 km/h adds 0.05.
						double newCalorie = 0.0D;
						if (currentSpeed == 0) {
							newCalorie = 0.0D;
						} else if (currentSpeed > 0 && currentSpeed <= 10) {
							newCalorie = 0.02D;
						} else if (currentSpeed > 10 && currentSpeed <= 15) {
							newCalorie = 0.03D;
						} else if (currentSpeed > 15 && currentSpeed <= 19) {
							newCalorie = 0.04D;
						} else if (currentSpeed > 19 && currentSpeed <= 23) {
							newCalorie = 0.05D;
						} else if (currentSpeed > 23 && currentSpeed <= 27) {
							newCalorie = 0.06D;
						} else if (currentSpeed > 27 && currentSpeed <= 31) {
							newCalorie = 0.07D;
						} else if (currentSpeed > 31 && currentSpeed <= 36) {
							newCalorie = 0.08D;
						} else if (currentSpeed > 36) {
							newCalorie = 0.09D;
						}

						// Formatting and parsing round the total to two decimals, so double drift
						// from repeated additions is not kept; e.g. 1.23 + 0.05 is stored as 1.28.
						String formattedCalorie = twoDecimalFormat.format(newCalorie + calorieKcal);
						calorieKcal = twoDecimalFormat.parse(formattedCalorie).doubleValue();
					}

					// Idle time counts only after some movement. Past 60 idle ticks, message 6 is
					// sent every tick while the popup object exists and is hidden.
					if (maxSpeed > 0 && currentSpeed == 0) {
						idleTicks++;
						if (idleTicks > 60 && exitPopup != null && !exitPopup.isShowing()) {
							uiHandler.sendEmptyMessage(6);
						}
					}

					if (exitPopup != null && !exitRequested) {
						exitPopup.setCruiseData(sportSeconds, distanceKm, calorieKcal, startTime, sportDataType, heartbeatSum, maxSpeed, maxHeartbeat);
					}

					// The refresh goes out before the next tick is scheduled.
					uiHandler.sendEmptyMessage(80);
					uiHandler.postDelayed(tickRunnable, TICK_INTERVAL_MS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean exitRequested;
	
	@Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		switch (requestCode) {
			case 5:
					if (result == RESULT_OK) {
						if (!TextUtils.isEmpty(getString("bluetoothName"))) {
							SetBluetoothName(getString("bluetoothName"));
						}
						// A fresh dialog is shown only if none is showing already.
						if(!bluetoothDialog.isShowing()){
							bluetoothDialog = createLoadingDialog(this,"正在连接蓝牙设备---");
							bluetoothDialog.show();
						}
					}
					break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Matches the back button on screen: any sport time asks for confirmation first.
		if (sportSeconds > 0) {
			showExitPopup();
		} else {
			destroyActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_romaing_old);
		log("onCreate");
		
		rootView = findViewById(R.id.play_romaing_main);
		// Forces the connection flow to begin at step 0 for this instance.
		connectStep = 0;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHelper.cancelDownload();
	}
	
	@Override
    protected void onDiscoveryBluetoothDevices(String[] strings) {
		super.onDiscoveryBluetoothDevices(strings);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		log("onRestart");
		// onStop removed the tick. Re-arming lets the next step-3 message 4 schedule it again;
		// a connection already at step 4 reschedules it here, unless the session was stopped.
		if(!startupPending){
			startupPending = true;
	     }
		if (connectStep == 4 && !exitRequested) {
			uiHandler.postDelayed(tickRunnable, TICK_INTERVAL_MS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the tick chain while hidden; onRestart posts it again.
		uiHandler.removeCallbacks(tickRunnable);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mediaPlayer != null) {
			mediaPlayer.surfaceChanged(format, width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Shows the loading popup built in initViews once there is a surface to anchor it.
		if (show_loading != null && !show_loading.isShowing()) {
			show_loading.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}

		if (mediaPlayer == null) {
			// The player is created only with a known connection: the intent flag, or a saved
			// device name other than "error".
			if (wasConnected || (!TextUtils.isEmpty(getString("bluetoothName")) && !getString("bluetoothName").equals("error"))) {
				// In changeSpeed mode the player gets false and a separate audio player; otherwise
				// it gets true, and a video frame is shown as background until message 80 clears
				// it.
				if (getInt("changeSpeed") == 1) {
					mediaPlayer = new LDMediaPlayer(holder.getSurface(), this, false);
					prepareAudioPlayer();
				} else {
					mediaPlayer = new LDMediaPlayer(holder.getSurface(), this, true);
					videoSurface.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getVideoFrame(videoUrl, 200, 200)));
				}
				mediaPlayer.OpenDataSource(videoUrl);
			}
		} else {
			// A surface made again reopens the video where it was, and the audio released with
			// the old surface.
			mediaPlayer.ReView();
			if (getInt("changeSpeed") == 1) {
				prepareAudioPlayer();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The video player instance is kept, so surfaceCreated reopens it rather than creating a
		// new one; a closing page closes it for good. The audio player is released here and
		// recreated there.
		if (mediaPlayer != null) {
			if (isFinishing()) {
				mediaPlayer.CloseFile();
			} else {
				mediaPlayer.surfaceDestroyed();
			}
			videoReady = false;
		}
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}
			audioPlayer.release();
			audioPlayer = null;
			audioPrepared = false;
		}
		audioSynced = false;
	}
}
