/*
 * Plays a route video whose pace follows the user's exercise speed, and tracks the session's time,
 * distance, calories and peaks. Every second timerTask reads speed and TP from GuideActivity,
 * updates the totals, feeds the result popup, then posts message 80 so the handler pauses or
 * resumes playback, sets the video rate and refreshes the text views. Surface callbacks create,
 * reopen or close the LDMediaPlayer. In changeSpeed mode a looping MediaPlayer carries the audio,
 * and the flags prepared, audioPrepared, audioReady and buffering, set by both players' callbacks,
 * decide when video and audio start together.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvilix.utils.BitmapUtils;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.text.DecimalFormat;

/**
 * 视频巡游页面
 */
public class PlayActivity extends ConnectStatus implements SurfaceHolder.Callback, ILDMediaPlayerEvent {

	// 音频播放器
	private MediaPlayer audioPlayer;

	// 音频是否已准备好
	private boolean audioPrepared;

	// 是否缓冲中
	private boolean buffering;

	// 是否开始播放
	private boolean audioReady;

	/**
	 * Set once the video player reports what 3 and cleared when the surface goes away; together
	 * with audioPrepared it decides when the loading popup closes.
	 */
	private boolean prepared;

	public static final int RESULT_OK = -1;

	public static final int RESULT_CANCELED = 0;

	public static final int RESULT_FIRST_USER = 1;

	private int initState = 0;

	// 间隔更新时间
	private static int updateInterval = 1000;

	private boolean running = true;

	/** 视频解码播放器 */
	private LDMediaPlayer ldPlayer;

	/** 画面输出容器 */
	private SurfaceView surfaceView;

	/** 提供视频播放地址 */
	private String videoUrl;

	/** 提供音频播放地址 */
	private String audioUrl;

	private View loadingView;

	private LayoutInflater inflater;

	private RelativeLayout itemBgLayout;

	private ImageView logoImageView;

	private ImageView itemImageView;

	private TextView itemNameView;

	private TextView introduceView;

	private TextView logoTextView;

	public PopupWindow show_loading;

	// 返回按钮
	private TextView comebackButton;

	/** 缓冲加载对话框 */
	private Dialog loadingDialog;

	/** 记录次数 */
	private int tickCount = 0;

	/** 运动时间 */
	private int sportTime = 0;

	/** 行进距离 */
	private double distance = 0;

	/** 消耗的热量 */
	private double calorie = 0;

	/** 行进速度 */
	private int speed = 0;

	/** 心跳数据 */
	private double heartbeat = 0;

	/** 开始记时 */
	private Long beginTime;

	/** 第一次计时 */
	private boolean firstTick = true;

	/** 速度文本框 */
	private TextView speedView;

	/** 距离文本框 */
	private TextView distanceView;

	/** 热量消耗文本框 */
	private TextView calorieView;

	/** 时间文本框 */
	private TextView timeView;

	/** 心率文本框 */
	private TextView heartbeatView;

	/** 变速提示文本框 */
	private TextView changeSpeedView;

	/** TP文本框 */
	private TextView tpView;

	/** TP数值 */
	private int tpValue = 0;

	/** 数据格式化 */
	private DecimalFormat distanceFormat;

	/** 速度格式化 */
	private DecimalFormat speedFormat;

	/** 最大速度 */
	private double maxSpeed;

	/** 最后速度 */
	private int lastSpeed;

	/** 最高心率 */
	private double maxHeartbeat;

	/** 心率总和 */
	private double totalHeartbeat;

	int offset = 0;

	/** 类型 */
	private String deviceType;

	/** 运动类型 */
	private int dataType;

	/** 运动记录器 */
	private ExerciseResultPopup recorder;

	private boolean enabled = true;

	public ConfirmDialog.DialogBuilder builder;

	public ConfirmDialog.DialogBuilder builder2;

	private View mainView;

	/**
	 * Handles only message 80, which timerTask posts each tick; rate keeps the last computed
	 * playback rate between messages.
	 */
	Handler uiHandler = new Handler() {

		float rate;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 80:
				// With the network lost, the tick stops here, so neither playback nor the text
				// views change on that tick.
				if (!checkNetWork()) {
					toast("当前网络连接已断开");
					sendEmptyMessage(1);
					;
					return;
				}

				// A speed of zero pauses video and audio only once the video is prepared and
				// playing, so the media holds its place until speed returns.
				if (PlayActivity.this.speed <= 0) {
					// 速度为0
					if (prepared && ldPlayer.IsPlaying()) {
						ldPlayer.PausePlay();
						if (audioPlayer != null) {
							if (audioPlayer.isPlaying())
								audioPlayer.pause();
						}
					}

				} else {

					// audioPlayer exists only in changeSpeed mode, so only there is the video rate
					// tied to speed; otherwise the video plays at its own pace.
					if (audioPlayer != null && ldPlayer != null) {
						if (dataType != 1) {
							// The bands join without jumps: speed 20 gives 20*0.1-0.5 = 1.5, speed
							// 25 gives 2.0 by both formulas, speed 30 gives 30*0.05+0.75 = 2.25,
							// and anything above 35 stays at 2.5.
							if (PlayActivity.this.speed <= 10)
								rate = 0.5f;
							else if (PlayActivity.this.speed <= 25)
								rate = PlayActivity.this.speed * 0.1f - 0.5f;
							else if (PlayActivity.this.speed <= 35)
								rate = PlayActivity.this.speed * 0.05f + 0.75f;
							else
								rate = 2.5f;
						} else {
							// For dataType 1 the range is narrower: speed 3 gives 0.7, speed 7
							// gives 7*0.1+0.4 = 1.1, and above 11 the rate stays at 1.5.
							if (PlayActivity.this.speed <= 3)
								rate = 0.7f;
							else if (PlayActivity.this.speed <= 11)
								rate = PlayActivity.this.speed * 0.1f + 0.4f;
							else
								rate = 1.5f;
						}
						ldPlayer.SetSpeed(rate);
						if (ConstantUrl.DEBUG_MODE) {
							changeSpeedView.setText("当前以" + distanceFormat.format(rate)
									+ "倍速率运动");
						}

					}
					if (getInt("changeSpeed") == 1) {
						// In changeSpeed mode, video and audio start together only after both are
						// prepared and neither is buffering. A video reopened playing starts its
						// audio here too.
						if (audioReady && !buffering && (!ldPlayer.IsPlaying() || !audioPlayer.isPlaying())) {
							ldPlayer.StartPlay(false);
							audioPlayer.start();
						}
					} else {
						// Removes the still frame set in surfaceCreated once the user moves, so
						// the video shows through.
						surfaceView.setBackground(null);
						if (prepared && !ldPlayer.IsPlaying()) {
							ldPlayer.StartPlay(false);
						}
					}
				}

				if (speedView != null) {
					// For dataType 1 the whole-number speed goes through the one-decimal format,
					// so 12 shows as 12.0.
					if (dataType == 1) {
						speedView.setText(speedFormat.format(PlayActivity.this.speed));
					} else {
						speedView.setText(PlayActivity.this.speed + "");}
				}

				if (distanceView != null)
					distanceView.setText(distanceFormat.format(distance) + "");

				if (calorieView != null)
					calorieView.setText(calorie + "");

				// Heart rate always shows as dashes, though the tick still sums heartbeat for the
				// popup.
				if (heartbeatView != null)
					heartbeatView.setText("— —");

				if (timeView != null) 
				{
					String text = MiscUtils.formatDuration(sportTime);
					timeView.setText(text);
				}

				if (tpView != null) {
					tpView.setText("" + tpValue);
				}

				break;
			}
		}

	};

	/**
	 * Reads saved totals and intent extras and binds the views; the surface callback added at the
	 * end is what later creates the video player.
	 */
	private void initViews() {

		comebackButton = (TextView) findViewById(R.id.video_comeback);
		comebackButton.setOnClickListener(new View.OnClickListener() {

			/**
			 * 返回主面板
			 */
			@Override
			public void onClick(View v) {
				if (sportTime > 0) {
					initRecorder();

				} else {
					destroyActivity();
				}
			}
		});

		distanceFormat = new DecimalFormat("0.00");// 保留位数
		speedFormat = new DecimalFormat("0.0");// 保留位数

		// loadData runs before dataType is read from the intent, so the intent value replaces the
		// saved one.
		loadData();
		// 初始化视图
		speedView = (TextView) findViewById(R.id.roamingSpeed);
		distanceView = (TextView) findViewById(R.id.roamingDistance);
		calorieView = (TextView) findViewById(R.id.roamingCalorie);
		heartbeatView = (TextView) findViewById(R.id.roaming_heartbeat);
		timeView = (TextView) findViewById(R.id.roamingTime);
		changeSpeedView = (TextView) findViewById(R.id.show_changeSpeed);
		tpView = (TextView) findViewById(R.id.roamingTp);

		loadingDialog = createLoadingDialog(PlayActivity.this, "正在努力加载中---");
		// 初始化加载弹窗
		showLoading(PlayActivity.this, getIntent().getExtras().getString("imgurl"),
						getIntent().getExtras().getString("name"),
						getIntent().getExtras().getString("title"));
		String url=getIntent().getExtras().getString("url");
		// When getVideoPath gives nothing, the remote url is played and handed to prefetchVideo;
		// otherwise the returned name is played.
		String name=HttpHelper.getVideoPath(this, url);
		if(TextUtils.isEmpty(name))
		{
			videoUrl=url;
			HttpHelper.prefetchVideo(this, url);
		}
		else
			videoUrl=name;
		audioUrl = getIntent().getExtras().getString("audio");
		dataType = getIntent().getExtras().getInt("dataType");

		if (surfaceView == null) {
			surfaceView = (SurfaceView) findViewById(R.id.video_SurfaceView);
			surfaceView.getHolder().addCallback(this);
		}
	}

	/**
	 * Builds the full-screen loading popup from the image, name and introduction; if any of the
	 * three is null no popup is made and show_loading stays null, which every dismiss check allows
	 * for.
	 */
	private void showLoading(Context context, String imgurl, String name,
			String introduce) {
		if (imgurl == null || name == null || introduce == null) {
		} else {
			com.selvilix.utils.BitmapUtils http=new com.selvilix.utils.BitmapUtils(context);
			inflater = LayoutInflater.from(context);
			loadingView = inflater.inflate(R.layout.popupwindow_showloading,
					null);
			itemBgLayout = (RelativeLayout) loadingView
					.findViewById(R.id.loading_itemBg);
			itemBgLayout.setBackground(new BitmapDrawable(BitmapUtils
					.loadRawBitmap(context, R.drawable.loading_item_bg)));
			itemImageView = (ImageView) loadingView
					.findViewById(R.id.loading_item);
			http.display(itemImageView, imgurl);
			itemNameView = (TextView) loadingView
					.findViewById(R.id.loading_itemName);
			itemNameView.setText(name);
			introduceView = (TextView) loadingView
					.findViewById(R.id.loading_itemIntroduce);
			introduceView.setText(introduce);

			logoImageView = (ImageView) loadingView
					.findViewById(R.id.loading_logo);
			logoTextView = (TextView) loadingView
					.findViewById(R.id.loading_logo_text);
			logoTextView.setText("实景漫游 - " + name);

			show_loading = new PopupWindow(loadingView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			show_loading.setBackgroundDrawable(new BitmapDrawable());
			show_loading.setOutsideTouchable(true);

		}
	}

	/**
	 * 显示运动记录器
	 */
	private void initRecorder() {

		// Clearing the flag lets timerTask feed the new popup until the user stops the session.
		recordingStopped = false;

		// Without mainView no popup is made and recorder stays null, so timerTask neither feeds it
		// nor sends message 6.
		if (mainView != null) {
			recorder = new ExerciseResultPopup(this, 0);
			recorder.showAt(mainView, new ExerciseResultPopup.SportCallback() {

				@Override
				public void onSportStopped() {
					// Stopping ends the tick: removeCallbacks cancels the pending run, and
					// onRestart checks this flag before posting again.
					recordingStopped = true;
					uiHandler.removeCallbacks(timerTask);
				}

				@Override
				public void onSportAbrogated() {
					// Resets the idle count so the 60-tick limit in timerTask starts over.
					idleTicks = 0;
				}
			});
		}
	}

	/**
	 * Restores the cruise totals kept in DataCentebean so a reopened page continues the session's
	 * time, distance and calories.
	 */
	public void loadData() {

		sportTime = DataCentebean.cruiseSportTime;
		distance = DataCentebean.cruiseDistance;
		calorie = DataCentebean.cruiseConsume;
		beginTime = DataCentebean.cruiseSportBeginTime;
		dataType = DataCentebean.cruiseSportDataType;
		totalHeartbeat = DataCentebean.cruiseSportHeartbeat;
		maxSpeed = DataCentebean.cruiseSportMaxSpeed;
		maxHeartbeat = DataCentebean.cruiseSportMaxHeartbeat;
	}

	/**
	 * Called only in changeSpeed mode; prepareAsync returns at once and readiness arrives through
	 * onPrepared below.
	 */
	private void initMediaPlayer() {
		try {
			// 检查音频文件地址
			if (!TextUtils.isEmpty(audioUrl)) {
				audioPlayer = new MediaPlayer();

				audioPlayer.setDataSource(audioUrl);
				audioPlayer.prepareAsync();
				audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Whichever of this callback and the video's OnPrepared comes second sets
						// audioReady, so the tick's start condition needs both players ready.
						audioPrepared = true;
						if (audioPrepared && prepared) {
							if (show_loading != null && show_loading.isShowing()) {
								show_loading.dismiss();
							}
							audioReady = true;
						}
					}
				});
				// 缓冲监听
				audioPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						switch (what) {
						// Audio buffering pauses both players so they stay in step, and the
						// buffering flag blocks the restart in message 80 until the matching end
						// event.
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							// show buffering window
							loadingDialog.show();
							buffering = true;
							if (ldPlayer != null)
								if (ldPlayer.IsPlaying()) {
									ldPlayer.PausePlay();
									audioPlayer.pause();
								}
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							loadingDialog.dismiss();
							buffering = false;
							break;
						default:
							break;
						}

						return true;
					}
				});

				// The audio loops on its own, apart from the video's restart in OnCompletion.
				audioPlayer.setLooping(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (ldPlayer != null)
			ldPlayer.surfaceChanged(format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// On the first surface, changeSpeed mode builds the player with false plus a separate
		// audio player; otherwise it uses true and shows a 200x200 frame of the video as a still
		// background until movement.
		if (ldPlayer == null) {
			if (getInt("changeSpeed") == 1) {
				ldPlayer = new LDMediaPlayer(holder.getSurface(), this, false);
				initMediaPlayer();
			} else {
				ldPlayer = new LDMediaPlayer(holder.getSurface(), PlayActivity.this, true);
				surfaceView.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
						.getVideoFrame(videoUrl, 200, 200)));
			}

			ldPlayer.OpenDataSource(videoUrl);
		} else {
			// A surface made again reopens the video where it was, and the audio released with
			// the old surface.
			ldPlayer.ReView();
			if (getInt("changeSpeed") == 1) {
				initMediaPlayer();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A closing page closes the video player for good; otherwise a new surface reopens it.
		if (ldPlayer != null) {
			if (isFinishing()) {
				ldPlayer.CloseFile();
			} else {
				ldPlayer.surfaceDestroyed();
			}
			prepared = false;
		}

		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}

			audioPlayer.release();
			audioPlayer = null;
			audioPrepared = false;
		}

		audioReady = false;
	}

	@Override
	public void OnPrepared(int what, int extra) {
		// Codes other than 3 leave prepared unchanged.
		if (what == 1) {
		} else if (what == 3) {
			// all preparation finished

			prepared = true;

			// Outside changeSpeed mode there is no audio to wait for, so the popup closes as soon
			// as the video is ready.
			if (getInt("changeSpeed") == 1) {
				if (audioPrepared && prepared) {
					if (show_loading != null && show_loading.isShowing()) {
						show_loading.dismiss();
					}
					audioReady = true;
				}
			} else {
				if (show_loading != null && show_loading.isShowing()) {
					show_loading.dismiss();
				}
			}
		}
	}

	@Override
	public void OnCacheBuff(int state) {
		// State 1 pauses the audio along with the video; state 2 restarts it only if the video is
		// already playing again, otherwise the next tick starts both.
		if (state == 1) {
			// when buffering, show loading animation
			loadingDialog.show();
			buffering = true;
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			}
		} else if (state == 2) {
			// buffering finished, resume audio

			loadingDialog.dismiss();
			buffering = false;
			if (audioPlayer != null)
				if (!audioPlayer.isPlaying() && ldPlayer.IsPlaying()) {
					audioPlayer.start();
				}
		}
	}

	@Override
	public void OnCompletion() {
		// loop play video
		if (ldPlayer != null)
			ldPlayer.StartPlay(true);
	}

	@Override
	public void OnError(int ErrID, String ErrMsg) {
		toast("视频播放出错，请检查您的网络环境是否存在问题");
		uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Set once the user stops the session in the result popup; it keeps onRestart from resuming
	 * the tick and timerTask from feeding the popup.
	 */
	boolean recordingStopped;
	
	@Override
	public void onBackPressed() {
		// Same rule as the on-screen back button: with any exercise time the result popup opens,
		// otherwise the page closes.
		if (sportTime > 0) {
			initRecorder();
		} else {
			destroyActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_romaing);
		log("onCreate");

		mainView = findViewById(R.id.play_romaing_main);

		initState = 0;
		// The first tick runs one interval later, after initViews has set up the formats and views
		// it uses.
		uiHandler.postDelayed(timerTask, updateInterval);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHelper.cancelDownload();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop removed the tick; it runs again unless the user has stopped the session.
		if (!recordingStopped) {
			uiHandler.postDelayed(timerTask, updateInterval);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops ticking while the page is hidden, so time and distance do not grow in the
		// background.
		uiHandler.removeCallbacks(timerTask);
	}

	/**
	 * Counts zero-speed ticks after any movement; only onSportAbrogated resets it, and past 60
	 * with the result popup hidden the tick sends message 6.
	 */
	int idleTicks = 0;

	/**
	 * Runs every updateInterval on the UI thread and posts itself again at the end; if any step
	 * throws, the repost is skipped and ticking ends until onRestart posts it again.
	 */
	Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			try {
				speed = (int) GuideActivity.speedM;
				tpValue = (int) GuideActivity.sTP;
				
				//防止速度波动，影响播放
				if(speed!=0&&lastSpeed==0){
					lastSpeed=speed;
				}else{
					if(speed==0&&lastSpeed!=0){
						speed=lastSpeed;
						lastSpeed=0;
					}
				}
				
				tickCount++;

				if (speed > 0)
				{
					// beginTime is set only when no start time was loaded (it is 0), and only on
					// the first moving tick.
					if (firstTick && beginTime == 0) {
						beginTime = System.currentTimeMillis();
						firstTick = false;
					}

					sportTime++;

					heartbeat = ReadHeartBeat();

					if (speed > maxSpeed)
						maxSpeed = speed;

					if (heartbeat > maxHeartbeat)
						maxHeartbeat = heartbeat;

					totalHeartbeat += heartbeat;
					deviceType = ReadDeviceType();
					// The 5/18 factor turns km/h into m/s, and dividing by 1000 gives km for this
					// one-second tick: speed 18 adds 5 m, that is 0.005 km.
					double value = (speed * (5 / 18.0)) / 1000.0;

					distance = value + distance;

					// The cap comes after distance and maxSpeed are updated, so it limits only the
					// calorie band, the displayed speed and the playback rate.
					if (speed > 50)
						speed = 50;

					double sum = 0;

					// Each moving tick adds a fixed amount by band; for example speed 20 adds
					// 0.05, and any speed above 36 adds 0.09.
					if (speed == 0)
						sum = 0.00;
					else if (speed > 0 && speed <= 10)
						sum = 0.02;
					else if (speed > 10 && speed <= 15)
						sum = 0.03;
					else if (speed > 15 && speed <= 19)
						sum = 0.04;
					else if (speed > 19 && speed <= 23)
						sum = 0.05;
					else if (speed > 23 && speed <= 27)
						sum = 0.06;
					else if (speed > 27 && speed <= 31)
						sum = 0.07;
					else if (speed > 31 && speed <= 36)
						sum = 0.08;
					else if (speed > 36)
						sum = 0.09;

					calorie = calorie + sum;

					// Passing the value through the 0.00 format keeps calories at two decimals, so
					// small floating errors do not pile up in the display.
					String string = distanceFormat.format(calorie);
					calorie = distanceFormat.parse(string).doubleValue();
				}

				// maxSpeed > 0 means the user has moved at least once, so waiting before the start
				// is not counted as idle.
				if (maxSpeed > 0 && speed == 0) {
					idleTicks++;
					if (idleTicks > 60 && recorder != null && !recorder.isShowing()) {
						uiHandler.sendEmptyMessage(6);
					}
				}

				// Feeds the popup fresh totals each tick while it exists and the session is not
				// stopped.
				if (recorder != null && !recordingStopped) {
					recorder.setCruiseData(sportTime, distance, calorie, beginTime,
							dataType, totalHeartbeat, maxSpeed, maxHeartbeat);
				}
				uiHandler.sendEmptyMessage(80);
				uiHandler.postDelayed(this, updateInterval);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

}
