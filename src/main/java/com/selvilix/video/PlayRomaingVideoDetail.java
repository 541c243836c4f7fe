/*
 * Plays a cycling route video on an exercise bike screen and drives it from live Bluetooth ride
 * data, with an optional speed chart that is scored against per-clip speed bands. onCreate reads
 * the videoId, typeId and videoType extras, picks a local or streamed source in getVideoPath, may
 * resume a background download, and builds the MediaPlayer; surfaceCreated prepares it and
 * onPrepared starts it. Connection callbacks from the base activity go through handler2, which
 * ends by posting getDataRun. That one-second ticker starts or pauses the video with the rider's
 * speed, updates the labels, chart and score, and closes ride segments that are uploaded or kept
 * in the local database. In chart mode the last tick, in createResult or onCompletion, releases
 * the player and shows a result dialog whose retry button reloads everything.
 */
package com.selvilix.video;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.ChooselRomaingModeActivity;
import com.selvilix.activity.mainpage.tv.ConnectBluetoothActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.ledongym.db.DBOpenHelper;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.DataStorageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;

import org.achartengine.GraphicalView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡航视频详细页面
 */
public class PlayRomaingVideoDetail extends rensaRioBaseActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	private static final String MARK = "PlayRomaingVideoDetail";
	private static final String TAG = "PlayRomaingVideoDetail";
	private static final String tag = "PlayRomaingVideoDetail";
	/**
	 * Delay in milliseconds for every getDataRun tick, so one tick is about a second; the chart,
	 * the score bands and the idle counter all count in these ticks.
	 */
	private static int TIME = 1000;
	private static String regex = "^RENSARIO.+";
	private BluetoothAdapter bluetoothAdapter;
	private ProgressDialog mLoadingView; //缓冲条
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder holder;
	private Timer timer;
	private boolean playMode;
	private int typeId;
	private int videoType;
	private Camera camera;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Static, so every upload in the process shares it; uploadData clears it before sending and
	 * the response callback sets it.
	 */
	public static boolean isUploadSuccess=false;
	public static boolean isDownloadSuccess = false;
	private MineApplication mapp;
	private int numCamera;
	/**
	 * Running energy total: each tick adds a step k chosen from the current speed, and segment and
	 * game totals are taken as differences from it.
	 */
	private double consume = 0; // 消耗总量
	private double k = 0;
	/**
	 * Static so the static saveSportData can reach it; onCreate creates it, and saveSportData
	 * creates it lazily if it is still null.
	 */
	private static DBOpenHelper myHelper;
	/**
	 * Guards devideDevice so the device picker opens only once; the failure paths set it back to
	 * true before asking again.
	 */
	private boolean flag = true;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private boolean admitMark = true;
	/**
	 * False while the player reports buffering; getDataRun starts or pauses playback only while it
	 * is true.
	 */
	private boolean needResume = true;
	/**
	 * True until the first getDataRun tick, which pauses the video and shows the connection toast;
	 * retry sets it again.
	 */
	private boolean showSuccessMark = true;
	private boolean showDiscoveryFailed = true;
	private boolean showConnectSuccess = true;
	private boolean showConnectFailed = true;
	/**
	 * Whether getVideoPath allows a background download; cleared for a complete local file, low
	 * storage, no external storage or no Wi-Fi.
	 */
	private boolean isDownload = true;
	
	private TextView practice_speed;
	private TextView practice_distance;
	private TextView practice_calorie;
	private TextView practice_time;
	private TextView practice_heartbeat;
	private Dialog progressDialog;
	private TextView yLabelTx;
	private SportsData sportsData;
	
	/**
	 * Index into every per-video table below, each of 13 entries; onCreate and initView read
	 * videoTimes and chartId with it unconditionally, so it must be 0 to 12.
	 */
	private int videoId;
	//给视频选择背景
	private int[] imgId = new int[]{
			R.drawable.my_video_file6,R.drawable.my_video_file7,R.drawable.my_video_file5_2015522144047,
			R.drawable.my_video_file4_201552214400,R.drawable.my_video_file8,R.drawable.my_video_file9,
			R.drawable.my_video_file10,R.drawable.my_video_file11,R.drawable.my_video_file12,R.drawable.my_video_file13,
			R.drawable.my_video_file_2015522143826,R.drawable.my_video_file6_201552214414,R.drawable.my_video_file7_2015522144115
	};
	
	/**
	 * Route clip file names by videoId, appended to the video host for streaming and reused as the
	 * local file name when typeId is 0.
	 */
	private String[] videoName =new String[]{
			"1792_dfce06fe20b711e692fe0785d455c86c.f40.mp4",
			"1792_fa1b598020b711e6b6078bec111a59f2.f40.mp4",
			"1792_ae031228636011e5bb4f518266f06828.f40.mp4",
			"1792_ab179ffc636011e5acd9f354fc8f4081.f40.mp4",
			"1792_856f3a9220b311e6b6078bec111a59f2.f40.mp4",
			"1792_0f0a44de20b611e6b6078bec111a59f2.f40.mp4",
			"1792_8a508b7820be11e6b6078bec111a59f2.f40.mp4",
			"1792_a5e455e420bf11e692fe0785d455c86c.f40.mp4",
			"1792_972d6dfe20bc11e692fe0785d455c86c.f40.mp4",
			"1792_3b5f1cba20b311e692fe0785d455c86c.f40.mp4",
			"1792_a813021a636011e5bb4f518266f06828.f40.mp4",
			"1792_b1601312636011e5acd9f354fc8f4081.f40.mp4",
			"1792_bc804348636011e5acd9f354fc8f4081.f40.mp4"
	};
	
	//自定义课程
	private String[] teach_zdy_videoName = new String[] {
			"1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
			"1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4",
			"1792_714779ba760111e5a270ad711e79a022.f30.mp4",
			"1792_61bab786760711e5a270ad711e79a022.f30.mp4",
			"1792_dddedec4737211e5a98b830711eda894.f30.mp4"
	};
	
	//拨计课程
	private String[] teach_boji_videoName = new String[] {
			"1792_132dec9a72de11e59c7edf33bbe2f3b0.f40.mp4",
			"1792_76ec53e872f211e59c7edf33bbe2f3b0.f40.mp4",
			"1792_38b3a51e72f611e5a98b830711eda894.f40.mp4",
			"1792_20bb35e2730211e59c7edf33bbe2f3b0.f40.mp4",
			"1792_28ce0cf4730d11e59c7edf33bbe2f3b0.f40.mp4",
			"1792_2231c6ee731511e5a98b830711eda894.f40.mp4"
	};
	
	/**
	 * Key-value store for the saved Bluetooth name and the per-video download marks, which are 1
	 * after a finished download, 0 while loading with Wi-Fi and -1 after a failure without Wi-Fi.
	 */
	private DataStorageUtils helper;
	/**
	 * Background drawable of the chart container, by videoId.
	 */
	private int[] chartId = new int[]{
		R.drawable.playing_line2,R.drawable.chart2,R.drawable.chart4,R.drawable.chart2,R.drawable.chart3,
		R.drawable.playing_line2,R.drawable.chart2,R.drawable.chart4,R.drawable.chart5,R.drawable.chart3,
		R.drawable.playing_line2,R.drawable.chart5,R.drawable.chart3
	};
	
	/**
	 * Per-video speed cap, matching the chart's km/h axis; it is the chart's y maximum and clamps
	 * readings before charting and scoring.
	 */
	private Double[] maxSpeed = new Double[]{
		50.0,50.0,50.0,50.0,60.0,50.0,50.0,50.0,50.0,60.0,50.0,50.0,60.0
	};
	
	/**
	 * Tick length of each route: the chart's x range, the score denominator, and one more than the
	 * tick at which getDataRun ends a chart run.
	 */
	private int[] videoTimes = new int[]{148,152,152,152,153,148,152,152,152,153,148,152,153};
	
	private boolean isFirstTimeConnected=false;
	private boolean isHidDisconnected = false;
	private String localPath=""; //视频本地文件路径
	private File videoFile; //视频文件
	private File downloadFile; //视频下载目录
	private String videoPath; //视频网络地址
	private String path;
	private String externalStoragePath="";
	private String playUrl ="";
	private int videoSubId;
	private String downloadStr = "";
	private int position = 0;
	private boolean errorMark=true;
	private boolean isLocalVideo=false;
	private boolean isNetworkAvailable=false;
	private String downMark;
	private TextView show_playUrl;
	private TextView show_download;
	/**
	 * 1 after the player is released or the activity destroyed, 0 once a player is loaded or the
	 * activity resumes; onCompletion ignores ends while it is 1, and onRestart reloads only then.
	 */
	private int  endSingal = 0;
	private TextView video_comeback;
	/**
	 * Set by onError so the completion that follows an error is not counted as a finished lap;
	 * cleared when playback restarts or the player is released.
	 */
	private int videoError = 0;
	private LinearLayout chartLayout;
	
	private HttpUtils httpUtils;
	
	/**
	 * Counts consecutive ticks at zero speed; after more than 30 the current segment is closed.
	 */
	private int stopTimer = 0;
	/**
	 * Moving ticks in the current segment, sent as its duration.
	 */
	private int runTimer = 0;
	/**
	 * Holds the segment's starting distance until the segment closes, when it briefly holds the
	 * difference before being reset.
	 */
	private double lastDistance = 0;
	private double lastCalorie = 0;
	private long lastSportTime = 0;
	private long beginSportTime = 0;
	
	/**
	 * Chart tick counter, advanced only on moving ticks in chart mode, so stops freeze both the
	 * chart and the score window.
	 */
	private int videoTimer = 0;
	
	private ImageView imageAnima;
	
	/**
	 * Start readings recorded when a chart run first moves; totalGame values are the final
	 * readings minus these.
	 */
	private double startGameDistance = 0;
	private double startGameCalorie = 0;
	private long startGameTime = 0;
	private double totalGameDistance = 0;
	private double totalGameCalorie=0;
	private long totalGameTime=0;
	
	/**
	 * Chart mode flag, set from the mode chooser result or cleared for videos without a scoring
	 * function.
	 */
	private boolean isDrawChart =false;
	
	private GraphicalView mView;
	
	private LinearLayout mLeftCurveLayout;
	private ChartService mService;
	private int widthScreen;
	private DisplayMetrics metric;
	private float va;

	private SurfaceView mPreview;

	private SurfaceView surfaceView; //视频SurfaceView视图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_vitamio_detail1);
		// getExtras() must be non-null here; each missing key reads as 0, which selects video 0,
		// typeId 0 and no videoType branch.
		videoId = getIntent().getExtras().getInt("videoId");
		typeId = getIntent().getExtras().getInt("typeId");
		videoType = getIntent().getExtras().getInt("videoType");
		Log.i(TAG, "videoId is"+videoId);
		// Starts the connection state used by OnConnectionInit and handler2: 0 idle, 2 connect
		// requested, 3 connected, 4 ticker running.
		connectTimer = 0;
		mapp = (MineApplication) getApplication();
		helper = new DataStorageUtils(getApplicationContext());
		numCamera = Camera.getNumberOfCameras();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(typeId == 0){
			if (bluetoothAdapter == null) {
				toast("当前设备不支持蓝牙");
			}
		}
		
		// Order matters: getVideoPath writes to show_download set up in initView, and
		// loadMediaPlayer reads the playUrl and isDownload that getVideoPath sets.
		initView();		
		
		httpUtils = new HttpUtils();
		getVideoPath();
		loadMediaPlayer(); //缓冲视频
		myHelper = new DBOpenHelper(this);
		
		mLeftCurveLayout = (LinearLayout) findViewById(R.id.cruisevitamiodata_container1);
		mService = new ChartService(this);
		mService.setXYMultipleSeriesDataset("速度曲线");
		// The x range comes from videoTimes and the y range from maxSpeed, so the chart fits one
		// run of this video.
		mService.setXYMultipleSeriesRenderer(videoTimes[videoId], maxSpeed[videoId], "速度曲线", "时间(s)","速度(Km/h)", Color.RED, Color.RED, Color.WHITE, Color.WHITE,getResources().getColor(R.color.speed_bg3));
		mView = mService.getGraphicalView();
		mLeftCurveLayout.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// 0 waiting, 1 armed by the first chart-mode tick, 2 once the video starts moving and the
		// start readings are taken.
		game_state = 0;
		if(typeId == 0){
			// These ids have no case in calScore, so their chart is hidden from the start;
			// handler2 and OnConnectionInit apply the same test before offering chart mode to ids
			// 2, 3, 10, 11 and 12.
			if (videoId == 0 || videoId == 1 || videoId>3&&videoId<10){
				//隐藏曲线图
				mLeftCurveLayout.setVisibility(View.GONE);
				isDrawChart = false;
				yLabelTx.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private void initView(){
		show_playUrl = (TextView) findViewById(R.id.show_playUrl);
		show_download = (TextView) findViewById(R.id.show_download);
		mLoadingView = new ProgressDialog(this);
		mLoadingView.setCancelable(true);
		mLoadingView.setMessage("视频缓冲中");
		mLoadingView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//曲线图背景
		chartLayout = (LinearLayout) findViewById(R.id.cruisevitamiodata_container1);
		// Same container as mLeftCurveLayout, which onCreate fills with the chart view.
		chartLayout.setBackgroundResource(chartId[videoId]); 
		//返回键
		video_comeback = (TextView)findViewById(R.id.video_comeback);
		video_comeback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		yLabelTx = (TextView) findViewById(R.id.unit);
		surfaceView = (SurfaceView)this.findViewById(R.id.video_SurfaceView);
		if(typeId == 0){
			// Still image shown over the surface until the first moving tick clears it with
			// setBackground(null).
			surfaceView.setBackgroundResource(imgId[videoId]);
		}
		
		holder = surfaceView.getHolder();
		// With the callback registered, surfaceCreated prepares the player that onCreate loads
		// once the surface exists.
		holder.addCallback(this);
		
		// The ride labels exist only for typeId 0; getDataRun writes to them on every tick, so the
		// ticker relies on typeId 0.
		if(typeId == 0){
			practice_speed = (TextView) findViewById(R.id.roamingSpeed);
			practice_distance = (TextView) findViewById(R.id.roamingDistance);
			practice_calorie = (TextView) findViewById(R.id.roamingCalorie);
			practice_heartbeat = (TextView) findViewById(R.id.roaming_heartbeat);
			practice_time = (TextView) findViewById(R.id.roamingTime);
		}

		
		progressDialog = SpinningActivity.createLoadingDialog(this,"正在连接蓝牙设备---");
		
		imageAnima = (ImageView)findViewById(R.id.start_animation);
		
	}
	
	/**
	 * 设置视频地址、本地路径、是否可下载
	 */
	private void getVideoPath() {
		// videoType 1 takes the route table; videoType 2 takes teaching clips by videoId, and
		// downMark is the storage key for this clip's download state.
		if (videoType == 1) {
			videoPath = "http://1792.vod.myqcloud.com/" + videoName[videoId];
			downMark = "cruise_video" + videoId;
		} else if (videoType == 2) {
			if (videoId == 1) {
				// Ids 1 and 2 select a sub-list, indexed by the subId extra.
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_zdy_videoName[videoSubId];
			} else if (videoId == 2) {
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_boji_videoName[videoSubId];
			} else if (videoId == 7) {
				videoPath = "http://1792.vod.myqcloud.com/1792_bd826dac636011e5bb4f518266f06828.f40.mp4";
			} else if (videoId == 8) {
				videoPath = "http://1792.vod.myqcloud.com/1792_bf5861ae636011e5bb4f518266f06828.f40.mp4";
			} else if (videoId == 9) {
				videoPath = "http://1792.vod.myqcloud.com/1792_c19d3002636011e5acd9f354fc8f4081.f40.mp4";
			} else if (videoId == 10) {
				videoPath = "http://1792.vod.myqcloud.com/1792_c382ca58636011e5bb4f518266f06828.f40.mp4";
			} else if (videoId == 11) {
				videoPath = "http://1792.vod.myqcloud.com/1792_c5ae87d6636011e5bb4f518266f06828.f40.mp4";
			} else if (videoId == 12) {
				videoPath = "http://1792.vod.myqcloud.com/1792_a93cbc12636011e5bb4f518266f06828.f40.mp4";
			}
			downMark = "teach_video" + videoId;

		}
		//获取存储卡路径
		externalStoragePath = Environment.getExternalStorageDirectory().toString();
		if (externalMemoryAvailable()) {
			//视频下载目录
			File downloadFile = new File(Environment.getExternalStorageDirectory() + "/Rensario/Gym/Video");
			if (!downloadFile.exists()) { //检测文件夹是否存在
				downloadFile.mkdirs();
			}
			// typeId 0 names the file from the route table; typeId 1 uses the last path segment of
			// videoPath, so a path ending in "/a.mp4" gives ".../Video/a.mp4".
			if (typeId == 0) {
				localPath = downloadFile.toString() + "/" + videoName[videoId];
			} else if (typeId == 1) {
				localPath = downloadFile.toString() + "/"+ videoPath.substring(videoPath.lastIndexOf("/") + 1);
				Log.i(TAG, localPath);
			}
			File videoFile = new File(localPath);

			// With an existing file the mark decides: 1 plays the local file with no download, 0
			// streams remotely and resumes the download, -1 plays the partial local file and
			// resumes. Without a file, the defaults stream and download.
			if (videoFile.exists()) {//检测下载文件视频是否存在
				if (helper.getInt(downMark) == 1) {
					isDownload = false;
					isLocalVideo = true;
					show_download.setText("当前播放的是本地视频");
				} else if (helper.getInt(downMark) == 0) {
					isDownload = true;
					isLocalVideo = false;
					show_download.setText("视频已下载部分");
				} else if (helper.getInt(downMark) == -1) {
					isDownload = true;
					isLocalVideo = true;
					show_download.setText("视频已下载部分");
				}
			}
			// Compares the free byte count from getAvailableExternalMemorySize with 300.
			if (getAvailableExternalMemorySize() < 300) {//检测下载文件剩余空间
				toast("SD卡存储空间不够，下载已被禁止");
				isDownload = false;
			}
		} else {
			isDownload = false;
			isLocalVideo = false;
		}
		// Only a Wi-Fi connection counts as network here, for both streaming and downloading.
		isNetworkAvailable = HttpHelper.isWifiConnected(getApplicationContext());
		//已下载部分视频和远程文件
		if (isLocalVideo) {
			playUrl = localPath;
		} else if (!isLocalVideo && isNetworkAvailable) {
			playUrl = videoPath;
		} else {
			playUrl = "";
		}
		if (!isNetworkAvailable) {
			isDownload = false;
			toast("当前网络不可用，请确保网络连接通畅");
		}
	}

	/**
	 * Created during construction on the main thread, so posted runnables such as getDataRun run
	 * there and may update views.
	 */
	Handler handler = new Handler();
	//视频远程下载
	private HttpHandler httpHandler; 
	private void downVideo(){
		// Downloads videoPath into localPath with resume enabled (third argument true) and
		// renaming off, so a partial file is continued.
		httpHandler = httpUtils.download(this.downloadStr,this.localPath,true,false,new RequestCallBack<File>() {			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Percentage in whole numbers by integer division: 30 of 120 bytes gives 3000 /
				// 120 = 25, shown as "25%".
				long t=current*100;
				long i=t/total;
	            String str=String.valueOf(i)+"%";
	            show_download.setText("视频下载中"+str);
	            
	            // Written on every progress callback, so an interrupted download leaves the clip
	            // marked as partial.
	            helper.putInt(downMark, 0);
	            Log.i(TAG, "视频下载中" + str +"%");
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Next time getVideoPath sees mark 1 and the file, it plays locally and skips the
				// download.
				helper.putInt(downMark, 1);
				show_download.setText("视频下载成功");
				isDownload = false;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// With Wi-Fi, a failure advances -1 to 0; at 0 only a range-not-satisfiable reply
				// (file already complete) sets 1 and is reported as downloaded. Without Wi-Fi the
				// mark becomes -1, so the next visit plays the partial file locally.
				isNetworkAvailable = HttpHelper.isWifiConnected(getApplicationContext());
				if (isNetworkAvailable) {
					//如果前一次数据离线仅下载(断点)了一部分到本地
					if (helper.getInt(downMark) == -1) {
						helper.putInt(downMark, 0);
					} else if (helper.getInt(downMark) == 0 && error.getExceptionCode() == 416) {
						helper.putInt(downMark, 1);
						show_download.setText("视频下载成功");
					}
				} else {
					helper.putInt(downMark, -1);
				}
			}
			
		});
	}

	/**
	 * 加载多媒体视频 初始化MediaPlayer
	 */
	 private void loadMediaPlayer(){
		 // The download starts before the player is built, so streaming and downloading can run
		 // together.
		 if (isDownload) {
			downloadStr = videoPath;
			downVideo(); //已下载部分有视频，网络可用断点续传视频。
		}
		endSingal = 0;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		//准备就绪后回调onPrepared()
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
		
		// Looping is fixed when the player is created, from isDrawChart at that moment: chart mode
		// lets the clip end so the lap result can follow.
		if(typeId == 0){
			if (isDrawChart) {
				mediaPlayer.setLooping(false);
			} else {
				mediaPlayer.setLooping(true);
			}
		}
		
		try {
			// With no source the player is left without a data source and the activity ends;
			// exceptions from setDataSource are only logged.
			if (!TextUtils.isEmpty(playUrl)) {
				mediaPlayer.setDataSource(playUrl);
			} else {
				handler.post(indexRun);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "onPrepared called");
		startVideoPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
			try {
				mediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The first buffering start pauses the video and clears needResume so getDataRun
			// neither resumes nor pauses it until buffering ends.
			if (needResume) {
				needResume = false;
				mediaPlayer.pause();
				toast("视频缓冲中");
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!needResume) {
				toast("视频缓冲完毕");
				needResume = true;
			}
			break;
		}
		return true;
	}
	
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			// Marks the end as deliberate so a completion during teardown does not show a lap
			// result.
			endSingal = 1;
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			videoError = 0;
			if (mLoadingView.isShowing()) {
				mLoadingView.cancel();
			}
		}
	}
	
	/**
	 * 视频播放错误
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, where videoError keeps the
		// error from counting as a finished lap.
		videoError = 1;
		Log.i(TAG, "视频出错了:" + what + ",错误码:" + extra);
		if (what == -38) {
			Log.i(TAG, "视频播放错误");
		}
		return false;
	}

	/**
	 * 视频播放完成
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "视频播放完成：" + totalGameTime + bufferPercent);
		// A lap counts only for typeId 0, with no release, no error and a fully buffered stream.
		if (endSingal == 0 && videoError == 0&&typeId==0&&bufferPercent==100) {
			//骑完了一圈了
			toast("骑完了一圈了,可以休息一下");
			Log.i(TAG,"视频播放了:" + totalGameTime + ",长度:" + mediaPlayer.getDuration());
			mediaPlayer.pause();
			handler.removeCallbacks(getDataRun);
			
			if (isDrawChart) {
				// Adds one last chart point and score tick from the current reading, as
				// createResult does.
				double speed = this.ReadSpeed()/100.0;
				videoTimer++;
				mService.updateChart(videoTimer, speed); //更新图表数据

				calScore(videoId, videoTimer, speed);
				// Score is the share of ticks that earned a point, shown as two digits. For
				// example, 111 points over 148 ticks formats as "0.75", and substring(2) keeps "75";
				// a point on every tick shows "100".
				float num = score / (float) videoTimes[videoId];
				DecimalFormat df = new DecimalFormat("0.00");
				String s = df.format(num);
				String score = num >= 1 ? "100" : s.substring(2);
				
				// The player is released here, so the next play needs the retry path in
				// createResultDialog.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				
				totalGameDistance= this.ReadDistance()/100.0 - startGameDistance;
				totalGameCalorie = consume - startGameCalorie;
				totalGameTime = videoTimer;
				// For a 148-tick route the local file is deleted when the rider reached 142 ticks
				// or fewer.
				if (videoTimer < videoTimes[videoId] - 5) {
					File videoFile = new File(localPath);
					videoFile.delete();
				}
				createResultDialog(this, score).show();
			}
			videoTimer = 0;
		}
	}

	/**
	 * 视频缓冲进度
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Last buffering percentage; onCompletion needs it at 100 before counting a lap.
		bufferPercent = percent;
		Log.i(TAG, "视频缓冲了:" + bufferPercent);
	}
	/**
	 * Starts at 100, so onCompletion's check passes when no buffering update has arrived.
	 */
	private int bufferPercent =100;
	/**
	 * onPrepared.开始播放视频
	 */
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// typeId 1 plays at once; typeId 0 shows the first frame and pauses until the rider
		// pedals, and stays idle if the bike is not connected yet.
		if (typeId == 1) {
			mediaPlayer.start();
		}else {
			if (IsConnected()){
				videoError = 0;
				mediaPlayer.start(); //显示首帧画面，然后立即暂停视频
				mediaPlayer.pause();
			}
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
	}
	
     @Override
	protected void onStop(){
         super.onStop();
		Log.i(TAG, "onStop");
		videoTimer = 0;
		// Closes the open segment from templastDistance, the raw reading stored by the last tick,
		// and the energy added since the baseline.
		lastDistance = this.templastDistance/100.0 - lastDistance;
		lastCalorie = consume - lastCalorie;
		lastSportTime = runTimer;
		// Only segments with at least one moving tick are uploaded.
		if(lastSportTime>0){
			upDateSportData(this,beginSportTime,lastDistance, lastSportTime, lastCalorie);
		}
		lastDistance = 0;
		lastCalorie = 0;
		lastSportTime = 0;
		runTimer = 0;
		// Releasing sets endSingal to 1, which lets onRestart rebuild the player; the ticker and
		// download stop with it.
		releaseMediaPlayer();
		handler.removeCallbacks(getDataRun);
		if(httpHandler!=null){
			httpHandler.cancel();
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// onRestart runs before this, so its endSingal check still sees the 1 left by onStop.
		endSingal = 0;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
		// Reloads a player released in onStop; surfaceCreated then prepares it when the surface
		// returns.
		if (mediaPlayer == null && endSingal == 1) {
			loadMediaPlayer();
		}
		// A connecting dialog still showing is recreated and shown again.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = SpinningActivity.createLoadingDialog(this,
						"正在连接蓝牙设备---");
				progressDialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		handler.removeCallbacks(getDataRun);
		if(httpHandler!=null){
			httpHandler.cancel();
		} 
		releaseMediaPlayer();
		endSingal = 1;
	}

	
	private void toast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}
	
	int retry=0;
	private int game_state = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged");
		// The frame animation runs only while the bike is connected.
		imageAnima.setBackgroundResource(R.drawable.frame);
		AnimationDrawable anim = (AnimationDrawable) imageAnima.getBackground();
		if(IsConnected()){
			anim.start();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 保存扫描到的内容
				helper.putString("bluetoothName", bundle.getString("result"));
				SetBluetoothName(helper.getString("bluetoothName"));
			}
			break;
		}
		case 2:
			// RESULT_OK from the mode chooser turns on chart mode; any other result hides the
			// chart. Both start the ticker one tick later.
			if(resultCode==RESULT_OK){
				//曲线图模式
				isDrawChart = true;
				handler.postDelayed(getDataRun, TIME);
			}else{
				//隐藏曲线图
				mLeftCurveLayout.setVisibility(View.GONE);
				handler.postDelayed(getDataRun, TIME);
				isDrawChart = false;
				yLabelTx.setVisibility(View.INVISIBLE);
			}
			// Marks the ticker as running for the connection state.
			connectTimer=4;
			break;
		case 5:
			Log.v(TAG, "onActivityResult : SetBluetoothName");
			// The picker stores the chosen name; it is applied here and the connecting dialog
			// shown while the link comes up.
			if (resultCode == RESULT_OK) {
				
				if(!TextUtils.isEmpty(helper.getString("bluetoothName"))){
					SetBluetoothName(helper.getString("bluetoothName"));
				}
				if(!progressDialog.isShowing()){
					progressDialog = SpinningActivity.createLoadingDialog(this,
							"正在连接蓝牙设备---");
					progressDialog.show();
				}
			}
			break;
		}
	}
	
	private void devideDevice(){
		// Opens the Bluetooth picker for result code 5 and clears flag, so repeated name requests
		// do not stack pickers.
		if (flag) {
			try {
				Intent intentI = new Intent(this, ConnectBluetoothActivity.class);
				Bundle bundle = new Bundle();

				bundle.putInt("backMark", 1);
				intentI.putExtras(bundle);
				startActivityForResult(intentI, 5);
				
				mapp.addActivity(this);
			} catch (Exception e) {

			}
			flag = false;
		}
	}
	
	Runnable getDataRun = new Runnable() {
		
		@Override
		public void run() {
			Log.d(TAG, "running");
			try {
				// First tick after connection: pauses the first frame, shows the success toast and
				// arms a chart run.
				if (showSuccessMark) {
					needResume = true;
					showSuccessMark = false;
					mediaPlayer.pause();
					toast("设备连接成功,设备已经保存,请开始骑行");
					if(isDrawChart&&game_state==0){
						game_state =1;
					}
				}
				// Distance is read as a raw integer and divided by 100 wherever it is used.
				templastDistance=ReadDistance();
				// Speed arrives in hundredths: a reading of 2350 is 23.5.
				Double speed = ReadSpeed()/100.0;
				Log.i(TAG, speed + "score:" + score);
				// 骑行状态处理
				if (speed <= 0.0d) {
					// Playback pauses only when not buffering, so a buffering pause is left to
					// onInfo.
					if (mediaPlayer.isPlaying()&&needResume) {
						mediaPlayer.pause(); //暂停视频
					}
					stopTimer = stopTimer + 1;
					// stopTimer is not reset here, so each later idle tick closes again, but with
					// runTimer at 0 it only refreshes the baseline.
					if (stopTimer > 30) {
						lastDistance = ReadDistance()/100.0 - lastDistance;
						lastCalorie = consume - lastCalorie;
						lastSportTime = runTimer;
						if (lastSportTime > 0) {
							upDateSportData(PlayRomaingVideoDetail.this,beginSportTime, lastDistance, lastSportTime, lastCalorie);
							beginSportTime = System.currentTimeMillis();
						}
						
						lastDistance = ReadDistance()/100.0;
						lastCalorie = consume;
						lastSportTime = 0;
						runTimer = 0;
					}
				} else {
					stopTimer = 0;
					runTimer = runTimer + 1;
					// After retry, the first moving tick rewinds the new player to the start.
					if (retry==1) {
						retry = 0;
						mediaPlayer.seekTo(0);
					}
					// Starting is skipped while buffering; the segment start time is reset on
					// every resume.
					if (!mediaPlayer.isPlaying()&&needResume) {
					surfaceView.setBackground(null);
					mediaPlayer.start(); //启动视频或暂停后重新启动
						
					beginSportTime	= System.currentTimeMillis();
					// Takes the start readings for the game totals once per chart run.
					if (game_state==1) {
						startGameDistance= ReadDistance() /100.0;
						startGameCalorie = consume;
						game_state=2;
					}
				}
				// Clamping happens only on moving ticks, before the chart and score use the value.
				if(speed>maxSpeed[videoId]){
					speed = maxSpeed[videoId];
				}
				
				// The chart and score advance only while moving, so pauses do not count against
				// the score.
				if(isDrawChart){
					videoTimer++;
					mService.updateChart(videoTimer, speed);
					calScore(videoId, videoTimer, speed);
					// For a 148-tick route, createResult runs at tick 147 and adds tick 148
					// itself.
					if (videoTimer == videoTimes[videoId]-1) {
						createResult();
					}
				}
			}
			
			// Energy per tick by speed band: at 20 km/h k is 0.05, so 600 ticks add 30. A negative
			// reading matches no band and keeps the previous k.
			if (speed==0) {
				k=0;
			}else if(speed>0&&speed<=10){
				k=0.02;
			}else if(speed>10&&speed<=15){
				k=0.03;
			}else if(speed>15&&speed<=19){
				k=0.04;
			}else if(speed>19&&speed<=23){
				k=0.05;
			}else if(speed>23&&speed<=27){
				k=0.06;
			}else if(speed>27&&speed<=31){
				k=0.07;
			}else if(speed>31&&speed<=36){
				k=0.08;
			}else if(speed>36){
				k=0.09;
			}
			consume += k;
			
				// Formats seconds as hh:mm:ss: 3725 gives hour 1, minute 2, second 5, shown as
				// "01:02:05".
				DecimalFormat df = new DecimalFormat("0.00");
				double distance = ReadDistance() / 100.0;
				Integer heartbeat = ReadHeartBeat();
				int time = ReadTime();
				int sec = time % 60;
				int min = (time / 60) % 60;
				int hour = (time / 60) / 60;

				StringBuffer strB = new StringBuffer();

				if (hour < 10) {
					strB.append("0" + hour + ":");
				} else {
					strB.append(hour + ":");
				}
				if (min < 10) {
					strB.append("0" + min + ":");
				} else {
					strB.append(min + ":");
				}
				if (sec < 10) {
					strB.append("0" + sec);
				} else {
					strB.append(sec + "");
				}
				practice_speed.setText(speed+"");
				practice_distance.setText(df.format(distance)+"");
				practice_calorie.setText(df.format(consume)+"");
				practice_heartbeat.setText(heartbeat+"");
				practice_time.setText(strB.toString());
				// Rescheduling is the last step of the try, so any exception in the tick stops the
				// ticker.
				handler.postDelayed(this, TIME);

			} catch (Exception e)  {
				e.printStackTrace();
			}
		}
	};

	private int connectTimer = 0;
	/**
	 * Runs only when a name is saved: drops it and reopens the device picker.
	 */
	Runnable showFailed = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
				helper.remove("bluetoothName");
				//只有返回会在onActivityResult()中重新连接
				flag = true;
				devideDevice();
				toast("蓝牙连接失败，请确认是否和设备距离过远");
				
			}
		}
	};
	
	Runnable discoverFailed = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
				helper.remove("bluetoothName");
				//只有返回会在onActivityResult()中重新连接
				flag = true;
				devideDevice();
				toast("搜索失败，请确认设备蓝牙是否可用或已被占用");
			}
		}
	};
	
	Runnable run = new Runnable() {
		@Override
		public void run() {
			toast("视频播放完成");
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			toast("当前网络不可用，请确保网络连接通畅");
		}
	};
	
	Runnable indexRun = new Runnable() {
		@Override
		public void run() {
			toast("发生未知错误,视频播放停止");
		}
	};

    int connectState=0;

	/**
	 * Handles the base activity's Bluetooth callbacks on the main thread. Codes: 1 disconnected, 2
	 * name requested or timed out, 3 timeout, 4 connected, 5 connect failed.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// On disconnect the ticker stops, playback pauses and the screen closes.
				handler.removeCallbacks(getDataRun);
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
				toast("连接断开");
				finish();
				break;

			case 2: 
				// A saved name is reused directly; otherwise the picker opens.
				if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
					progressDialog.show();
					SetBluetoothName(helper.getString("bluetoothName"));
				}else {
					devideDevice();
				}
				break;

			case 3:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				toast("蓝牙连接超时");
				break;
				
			case 4:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Acts only in state 3, so a second connected message after the ticker starts
				// (state 4) is ignored.
				if(connectTimer==3){
					if (videoId==0||videoId==1||(videoId>3&&videoId<10)) {
						mLeftCurveLayout.setVisibility(View.GONE);
						handler.postDelayed(getDataRun, TIME);
						isDrawChart = false;
						yLabelTx.setVisibility(View.INVISIBLE);
						connectTimer = 4;
					}else {
						Intent intent = new Intent();

						intent.setClass(PlayRomaingVideoDetail.this, ChooselRomaingModeActivity.class);
						startActivityForResult(intent, 2);
					}
				}
				break;
			case 5:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Clears the saved name, so the next name request opens the picker before
				// Connect() is retried.
				helper.remove("bluetoothName");
				toast("连接失败");
				flag = true;
				Connect();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 获取手机内部剩余存储空间
	public static long getAvailableInternalMemorySize() {
		// Free bytes as available blocks times block size; 1000 blocks of 4096 bytes give
		// 4,096,000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	// 获取手机外部可用空间大小
	public long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// Returns 0 when external storage is not mounted.
			return 0;
		}
	}

	/**
	 * Builds one segment record: distance, moving ticks and energy go in deviceData1 to 3, and
	 * begin_time is the segment start in milliseconds.
	 */
	public static void upDateSportData(Context context, long begin_time,
			double distance, double time, double caloire) {
		SportsData m_SportsData = new SportsData();
		m_SportsData.user_id = SpinningActivity.userId;
		m_SportsData.device_type = "2";
		m_SportsData.device_id = "123";
		// The current time in milliseconds serves as the record id.
		m_SportsData.dataId = System.currentTimeMillis() + "";
		m_SportsData.device_name = "8553C29B-2A07-43E1-8";
		m_SportsData.begin_time = begin_time + "";

		m_SportsData.deviceData1 = distance + "";
		m_SportsData.deviceData2 = time + "";
		m_SportsData.deviceData3 = caloire + "";
		m_SportsData.deviceData4 = "0";
		m_SportsData.bak = "1";

		boolean isUpLoad = PlayRomaingVideoDetail
				.uploadData(context, m_SportsData);
		// uploadData returns false only when there is no network; other failures are stored by its
		// callback.
		if (!isUpLoad) {
			PlayRomaingVideoDetail.saveSportData(m_SportsData, context.getApplicationContext());
		}
	}

	public static void saveSportData(SportsData m_SportsData,Context context) {

		if(myHelper==null){
			myHelper = new DBOpenHelper(context);
		}
		
		myHelper.save(m_SportsData);

		// The list returned here is not used.
		myHelper.getAllSportsData();
	}

	public void deleteSportData(SportsData m_SportsData) {
		myHelper.deleteSportsData(m_SportsData);
	}

	public static boolean uploadData(final Context context, final SportsData data) {
		if (!HttpHelper.isNetworkAvailable(context)) {
			return false;
		} else {
			// The result comes later in the callback, so the return value never reflects the
			// server reply.
			isUploadSuccess = false;

			HttpUtils httpUtils = new HttpUtils();
			String userinforUserId = SpinningActivity.userId;
			if (TextUtils.isEmpty(userinforUserId)) {
				// With no user id it returns true without sending, so upDateSportData neither
				// uploads nor stores the record.
				return true;
			}
			String dataId = data.dataId;
			String begintime = data.getBegin_time();
			String deviceType = data.getDevice_type();
			String deviceName = data.getDevice_name();
			String deviceId = data.getDevice_id();

			String deviceData1 = data.deviceData1;
			String deviceData2 = data.deviceData2;
			String deviceData3 = data.deviceData3;
			String deviceData4 = data.deviceData4;
			String bak = data.bak;

			RequestParams params = new RequestParams();
			params.addBodyParameter("userinforUserId", userinforUserId);
			params.addBodyParameter("dataId", dataId);
			params.addBodyParameter("begintime", begintime);
			params.addBodyParameter("deviceType", deviceType);
			params.addBodyParameter("deviceName", deviceName);
			params.addBodyParameter("deviceId", deviceId);
			params.addBodyParameter("deviceData1", deviceData1);
			params.addBodyParameter("deviceData2", deviceData2);
			params.addBodyParameter("deviceData3", deviceData3);
			params.addBodyParameter("deviceData4", deviceData4);
			params.addBodyParameter("bak", bak);

			// Seconds since the epoch, taken once so the body parameter and the signed string
			// carry the same value.
			long time = System.currentTimeMillis() / 1000;
			
			params.addBodyParameter("time",time+ "");

			// 签名: 各参数按顺序拼接后加上密钥，取MD5值
			String str = userinforUserId + dataId + begintime + deviceType
					+ deviceName + deviceId + deviceData1 + deviceData2
					+ deviceData3 + deviceData4 + bak + time
					+ "YOUR_SIGN_SECRET";

			// Any change to a parameter value or its place in the concatenation changes the
			// signature.
			String sign = MiscUtils.md5(str);
			params.addBodyParameter("sign", sign);

			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/insert", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("DataCenterActivity", "error:" + error
									+ ",code:" + error.getExceptionCode()
									+ ",msg:" + msg);
							// Network or HTTP failures keep the record locally.
							isUploadSuccess = false;
							saveSportData(data, context.getApplicationContext());
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							Log.i("DataCenterActivity", responseInfo.result);

							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								String ret = object.getString("ret");

								// Only ret "0" sets the success flag; with any other code the
								// record is stored below.
								if ("0".equals(ret)) {
									String s = "上传成功:"
											+ object.getString("msg");

									isUploadSuccess = true;
								} else if (!"1".equals(ret) && !"2".equals(ret)
										&& !"3".equals(ret) && !"99".equals(ret)) {
									String s = object.getString("msg") + ret;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that is not JSON or lacks "ret" counts as failure and is
								// stored.
								isUploadSuccess = false;
							}
							if (!isUploadSuccess) {
								saveSportData(data, context.getApplicationContext());
							}
						}
					});
			// 上传结果在回调中得到, 失败时由回调存入本地数据库
			return true;
		}

	}

	@Override
	protected void OnLoginInit(boolean isSuccess , String errcode) {
		Log.v(TAG, "OnLoginInit : "+isSuccess);
	}
	
	@Override
	protected  void OnDisconnected(){
		Log.v(TAG, "OnDisconnected");
		// Handled on the main thread as message 1, which ends the activity.
		handler2.sendEmptyMessage(1);
	}
	
	@Override
	protected void OnConnectionInit(boolean isSuccess , String errcode) {
		Log.v(TAG, "OnConnectionInit : "+isSuccess);
		// In state 0, an unconnected link starts Connect() and moves to 2; an existing connection
		// goes straight to 3 and message 4.
		if(connectTimer==0){
			if(!IsConnected()){
				Connect();
				connectTimer=2;
			}else {
				connectState=1;
				connectTimer=3;
				handler2.sendEmptyMessage(4);
			}
		}else if(connectTimer==2){
			if(IsConnected()){
				// With a saved name, OnConnected continues the flow instead.
				if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
					return;
				}
				if (connectTimer == 2) {
					Log.i(TAG, "onRestart/connectTimer " + connectTimer);
					
					// Unscored ids start the ticker without a chart; the others open the mode
					// chooser, whose result arrives in onActivityResult as code 2.
					if (videoId==0||videoId==1||(videoId>3&&videoId<10)) {
						mLeftCurveLayout.setVisibility(View.GONE);
						handler.postDelayed(getDataRun, TIME);
						isDrawChart = false;
						yLabelTx.setVisibility(View.INVISIBLE);
						connectTimer = 4;
					}else {
						Intent intent = new Intent();

						intent.setClass(PlayRomaingVideoDetail.this,
								ChooselRomaingModeActivity.class);
						startActivityForResult(intent, 2);
						
					}
				}
			}
		}
	}

	@Override
	protected void OnConnected(boolean isSuccess , String errcode) {
		Log.v(TAG, "OnConnected : "+isSuccess);
		// Success moves to state 3 and starts tracking through message 4; failure retries through
		// message 5.
		if(isSuccess){
			connectState=1;
			connectTimer=3;
			handler2.sendEmptyMessage(4);
		}else {
			connectState=-1;
			handler2.sendEmptyMessage(5);
		}
	}

	@Override
	protected void OnRequestBluetoothName() {
		Log.v(TAG, "OnRequestBluetoothName");
		// Both a name request and a name timeout go through message 2, which reuses the saved name
		// or opens the picker.
		handler2.sendEmptyMessage(2);
	}

	@Override
	protected void OnGetBluetoothNameTimeout() {
		Log.v(TAG, "OnGetBluetoothNameTimeout");
		handler2.sendEmptyMessage(2);
	}
	
	@Override
	protected void onDiscoveryBluetoothDevices(String[] names) {

	}
	
	private 
	int score=0;
	/**
	 * Last raw distance read by getDataRun, kept for closing the segment in onStop.
	 */
	private int templastDistance=0;
	
	/**
	 * Route scorer: ticks 11 to 14, 40 to 43, 86 and 87, and 100 to 103 earn a point free; other
	 * ticks need speed in a band. Tick 20 at 25.00 falls in the 20 to 30 band and scores; 9.99
	 * fails the first band while 10.00 passes.
	 */
	private void cal1Score(int xLabel,Double speed){
		if (1 == xLabel) {
			score = 0;
		}
		if ((0 < xLabel) && (xLabel <= 10)) {
			if ((9.99 < speed) && (speed <= 20.00)) {
				score = score + 1;
			}
		}
		if ((10 < xLabel) && (xLabel <= 14)) {
			score = score + 1;
		}
		if ((14 < xLabel) && (xLabel <= 39)) {
			if ((19.99 < speed) && (speed <= 30.00)) {
				score = score + 1;
			}
		}
		if ((39 < xLabel) && (xLabel <= 43)) {
			score = score + 1;
		}
		if ((43 < xLabel) && (xLabel <= 85)) {
			if ((29.99 < speed) && (speed <= 40.00)) {
				score = score + 1;
			}
		}
		if ((85 < xLabel) && (xLabel <= 87)) {
			score = score + 1;
		}
		if ((87 < xLabel) && (xLabel <= 99)) {
			if  ((9.99 < speed) && (speed <= 25.00)) {
				score = score + 1;
			}
		}
		if ((99 < xLabel) && (xLabel <= 103)) {
			score = score + 1;
		}
		if ((103 < xLabel) && (xLabel <= 148)) {
			if  ((19.99 < speed) && (speed <= 30.00)) {
				score = score + 1;
			}
		}
	}
	
	/**
	 * Bands run to tick 152, with free ticks 6 to 9, 54 to 57 and 99 to 102; tick 70 needs over 39
	 * and up to 50, so 45.50 scores and 39.00 does not.
	 */
	private void cal2Score(int xLabel,Double speed){
		if (1 == xLabel) {
			score = 0;
		}
		if ((0 < xLabel) && (xLabel <= 5)) {
			if ((14.00 < speed) && (speed <= 30.00)) {
				score = score + 1;
			}
		}
		if ((5 < xLabel) && (xLabel <= 9)) {
			score = score + 1;
		}
		if ((9 < xLabel) && (xLabel <= 53)) {
			if ((24.00 < speed) && (speed <= 35.00)) {
				score = score + 1;
			}
		}
		if ((53 < xLabel) && (xLabel <= 57)) {
			score = score + 1;
		}
		if ((57 < xLabel) && (xLabel <= 98)) {
			if ((39.00 < speed) && (speed <= 50.00)) {
				score = score + 1;
			}
		}
		if ((98 < xLabel) && (xLabel <= 102)) {
			score = score + 1;
		}
		if ((102 < xLabel) && (xLabel <= 152)) {
			if ((24.00 < speed) && (speed <= 35.00)) {
				score = score + 1;
			}
		}
	}
	
	/**
	 * Free ticks are 25 to 28, 43 to 46, 58 to 61 and 81 to 84; from tick 85 to 152 speed must be
	 * over 44 and up to 55, so 50.00 scores.
	 */
	private void cal3Score(int xLabel,Double speed){
		if (1 == xLabel) {
			score = 0;
		}
		if ((0 < xLabel) && (xLabel <= 24)) {
			if ((9.00 < speed) && (speed <= 25.00)) {
				score = score + 1;
			}
		}
		if ((24 < xLabel) && (xLabel <= 28)) {
			score = score + 1;
		}
		if ((28 < xLabel) && (xLabel <= 42)) {
			if ((19.00 < speed) && (speed <= 35.00)) {
				score = score + 1;
			}
		}
		if ((42 < xLabel) && (xLabel <= 46)) {
			score = score + 1;
		}
		if ((46 < xLabel) && (xLabel <= 57)) {
			if ((24.00 < speed) && (speed <= 40.00)) {
				score = score + 1;
			}
		}
		if ((57 < xLabel) && (xLabel <= 61)) {
			score = score + 1;
		}
		if ((61 < xLabel) && (xLabel <= 80)) {
			if ((34.00 < speed) && (speed <= 45.00)) {
				score = score + 1;
			}
		}
		if ((80 < xLabel) && (xLabel <= 84)) {
			score = score + 1;
		}
		if ((84 < xLabel) && (xLabel <= 152)) {
			if ((44.00 < speed) && (speed <= 55.00)) {
				score = score + 1;
			}
		}
	}
	
	/**
	 * Free ticks are 11 to 14, 84 to 87 and 99 to 102; from tick 103 to 153 only speeds over 34
	 * and up to 35 score, so 34.50 scores and 36.00 does not.
	 */
	private void cal4Score(int xLabel,Double speed){
		if (1 == xLabel) {
			score = 0;
		}
		if ((0 < xLabel) && (xLabel <= 10)) {
			if ((9.00 < speed) && (speed <= 20.00)) {
				score = score + 1;
			}
		}
		if ((10 < xLabel) && (xLabel <= 14)) {
			score = score + 1;
		}
		if ((14 < xLabel) && (xLabel <= 83)) {
			if ((24.00 < speed) && (speed <= 40.00)) {
				score = score + 1;
			}
		}
		if ((83 < xLabel) && (xLabel <= 87)) {
			score = score + 1;
		}
		if ((87 < xLabel) && (xLabel <= 98)) {
			if ((14.99 < speed) && (speed <= 30.00)) {
				score = score + 1;
			}
		}
		if ((98 < xLabel) && (xLabel <= 102)) {
			score = score + 1;
		}
		if ((102 < xLabel) && (xLabel <= 153)) {
			if ((34.00 < speed) && (speed <= 35.00)) {
				score = score + 1;
			}
		}
	}
	
	/**
	 * Bands alternate with free runs at 31 to 34, 88 to 91, 108 to 111 and 124 to 127; tick 100
	 * needs over 42.99 and up to 55, so 43.00 scores.
	 */
	private void cal5Score(int xLabel,Double speed){
		if (1 == xLabel) {
			score = 0;
		}
		if ((0 < xLabel) && (xLabel <= 30)) {
			if ((14.99 < speed) && (speed <= 25.00)) {
				score = score + 1;
			}
		}
		if ((30 < xLabel) && (xLabel <= 34)) {
			score = score + 1;
		}
		if ((34 < xLabel) && (xLabel <= 87)) {
			if ((34.00 < speed) && (speed <= 45.00)) {
				score = score + 1;
			}
		}
		if ((87 < xLabel) && (xLabel <= 91)) {
			score = score + 1;
		}
		if ((91 < xLabel) && (xLabel <= 107)) {
			if ((42.99 < speed) && (speed <= 55.00)) {
				score = score + 1;
			}
		}
		if ((107 < xLabel) && (xLabel <= 111)) {
			score = score + 1;
		}
		if ((111 < xLabel) && (xLabel <= 123)) {
			if (( 14.00 < speed) && (speed <= 30.00)) {
				score = score + 1;
			}
		}
		if ((123 < xLabel) && (xLabel <= 127)) {
			score = score + 1;
		}
		if ((127 < xLabel) && (xLabel <= 153)) {
			if ((24.99 < speed) && (speed <= 40.00)) {
				score = score + 1;
			}
		}
	}

	/**
	 * Only ids 10, 3, 2, 11 and 12 have scorers; any other id leaves the score unchanged.
	 */
	private void calScore(int videoId, int xLabel,Double speed) {
		switch (videoId) {
		case 10:
			cal1Score(xLabel, speed);
			break;
		case 3:
			cal2Score(xLabel, speed);
			break;
		case 2:
			cal3Score(xLabel, speed);
			break;
		case 11:
			cal4Score(xLabel, speed);
			break;
		case 12:
			cal5Score(xLabel, speed);
			break;
		}
	}
	

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
	}
	
	/**
	 * Builds the non-cancelable result dialog from the totalGame fields and the two-digit score
	 * string; exit finishes the activity and retry restarts the run in place.
	 */
	public Dialog createResultDialog(Context context,String score){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.result_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
		Dialog loadingDialog = new Dialog(context,R.style.loading_dialog2);
		
		ImageButton exitBt = (ImageButton) v.findViewById(R.id.exit);
		ImageButton retryBt = (ImageButton) v.findViewById(R.id.retry);
		
		exitBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				finish();
			}
		});
		
		retryBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				
				// Swaps in a fresh chart so the new run starts with empty series.
				mLeftCurveLayout.removeView(mView);
				mService = new ChartService(PlayRomaingVideoDetail.this);
				mService.setXYMultipleSeriesDataset("速度曲线");
				mService.setXYMultipleSeriesRenderer(videoTimes[videoId], maxSpeed[videoId], "速度曲线", "时间(s)","速度(Km/h)", Color.RED, Color.RED, Color.WHITE, Color.WHITE,getResources().getColor(R.color.speed_bg3));
				mView = mService.getGraphicalView();
				mLeftCurveLayout.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				retry=1;
				game_state =0;
				if(httpHandler!=null){
					httpHandler.cancel();
				}
				// Re-evaluates the source, so a download finished during the run is now played
				// locally.
				getVideoPath();
				loadMediaPlayer();
				
				mediaPlayer.setDisplay(holder);
				try {
					// Prepared here because the surface already exists, so surfaceCreated will not
					// fire again; a local file is prepared synchronously, a stream asynchronously.
					if (isLocalVideo) {
						mediaPlayer.prepare();
					} else {
						mediaPlayer.prepareAsync();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The first tick pauses again and re-arms game_state from 0, and runTimer restarts
				// the segment count.
				showSuccessMark = true;
				handler.postDelayed(getDataRun, TIME);
				runTimer =0;
			}
		});
		
		TextView distanceTx = (TextView) v.findViewById(R.id.result_distance);
		TextView timeTx = (TextView) v.findViewById(R.id.result_times);
		TextView calorieTx = (TextView) v.findViewById(R.id.result_calories);
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		String distance =  df.format(totalGameDistance);
		
		distanceTx.setText(distance+"");
		timeTx.setText(totalGameTime+"");
		String cal = df.format(totalGameCalorie);
		calorieTx.setText(cal+"");
		
		TextView scoreTx = (TextView) v.findViewById(R.id.result_score);
		scoreTx.setText(score+"");
		
		// The string parses as a whole number ("07" gives 7); below 45 takes color a, then b, c,
		// d, s in steps up to 95. From 95 to 100 the layout's own color stays.
		int s = Integer.valueOf(score);
		if(s<45){
			scoreTx.setTextColor(getResources().getColor(R.color.result_color_a));
		}else if(s<60){
			scoreTx.setTextColor(getResources().getColor(R.color.result_color_b));
		}else if(s<70){
			scoreTx.setTextColor(getResources().getColor(R.color.result_color_c));
		}else if(s<80){
			scoreTx.setTextColor(getResources().getColor(R.color.result_color_d));
		}else if(s<95){
			scoreTx.setTextColor(getResources().getColor(R.color.result_color_s));
		}
		
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		return loadingDialog;
		
		
	}
	
	/**
	 * Ends a chart run from the ticker: clamps and scores the final tick, releases the player,
	 * computes totals from the start readings and shows the result dialog.
	 */
	private void createResult() {
		//骑完了一圈了
		toast("骑完了一圈了,可以休息一下");
		Log.i(TAG,"视频播放了:" + totalGameTime + ",长度:" + mediaPlayer.getDuration());
		mediaPlayer.pause();
		handler.removeCallbacks(getDataRun);
		
		if (isDrawChart) {
			double speed = this.ReadSpeed()/100.0;
			videoTimer++;
			if(speed>maxSpeed[videoId]){
				speed = maxSpeed[videoId];
			}
			
			mService.updateChart(videoTimer, speed);

			calScore(videoId, videoTimer, speed);
			// Same share-of-ticks score as onCompletion, so 111 points on 148 ticks shows "75".
			float num = score / (float) videoTimes[videoId];
			DecimalFormat df = new DecimalFormat("0.00");
			String s = df.format(num);
			String score = num >= 1 ? "100" : s.substring(2);
			
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			
			totalGameDistance= this.ReadDistance()/100.0 - startGameDistance;
			totalGameCalorie = consume - startGameCalorie;
			totalGameTime = videoTimer;
			createResultDialog(this, score).show();
		}
		// Clears the chart counter for the next run.
		videoTimer = 0;
		
	}

}
