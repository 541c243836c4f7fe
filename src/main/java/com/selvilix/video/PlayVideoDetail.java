/*
 * Plays a workout video on a SurfaceView through MediaPlayer, choosing between a downloaded file
 * and a stream, and in riding mode (typeId 0) drives playback from Bluetooth device readings
 * polled once a second. onCreate must call initView, getVideoPath and loadMediaPlayer in that
 * order, because getVideoPath sets playUrl, videoPath and localPath, which loadMediaPlayer and
 * downVideo then read. The player is prepared in surfaceCreated and started from onPrepared; in
 * riding mode getDataRun then starts or pauses it by speed while it accumulates distance, calories
 * and time. Base-class connection callbacks are turned into handler2 messages. The download state
 * is stored under downMark in DataStorageUtils, where 1 means complete and 0 means partial, so
 * that a later visit can play the local file.
 */
package com.selvilix.video;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.ledongym.R;
import com.selvilix.activity.mainpage.tv.ConnectBluetoothActivity;
import com.selvilix.ledongym.db.DBOpenHelper;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.DataStorageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Timer;

import org.achartengine.GraphicalView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * The activity is its own surface and player listener, so loadMediaPlayer and initView register
 * `this` for every callback.
 */
public class PlayVideoDetail extends rensaRioBaseActivity implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener  {

	private MineApplication mapp;
	/**
	 * Read from the intent; with videoType 1 it indexes videoName, with videoType 2 it selects
	 * which name array videoSubId indexes, and with typeId 0 it also indexes imgId.
	 */
	private int videoId;
	/**
	 * 0 selects riding mode (data panel, looping, start gated by the device connection and by
	 * speed); 1 plays as soon as the player is prepared.
	 */
	private int typeId;
	private int videoType;
	private int videoSubId;
	private TextView video_comeback;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder holder;
	private static final String MARK = "CruiseVitamioDetail";
	private DisplayMetrics metric;
	private BluetoothAdapter bluetoothAdapter;
	private TextView practice_speed;
	private TextView practice_distance;
	private TextView practice_calorie;
	private TextView practice_heartbeat;
	private TextView practice_time;
	private static int TIME = 1000;
	/**
	 * Running calorie total shown on screen: each getDataRun tick adds k to it.
	 */
	private double consume = 0;
	/**
	 * Per-tick calorie increment picked from the current speed band in getDataRun.
	 */
	private double k = 0;
	/**
	 * One-shot guard for devideDevice, so the connect screen opens once until showFailed or
	 * discoverFailed set it back to true.
	 */
	private boolean flag = true;
	private DataStorageUtils helper;
	private HttpUtils httpUtils; 
	private File videoFile;
	private String videoPath;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private int videoWidth;
	private int videoHeight;
	private int widthScreen;
	private ProgressDialog mLoadingView;
	private ChartService mService;
	private GraphicalView mView;
	private LinearLayout mLeftCurveLayout;
	private boolean admitMark = true;
	/**
	 * False while the player is stalled for buffering, so that getDataRun neither starts nor
	 * pauses the player during a stall; onInfo sets it back on buffering end.
	 */
	private boolean needResume = true;
	/**
	 * Makes getDataRun show the connection toast on its first tick only.
	 */
	private boolean showSuccessMark=true;
	private boolean showDiscoveryFailed=true;
	private boolean showConnectSuccess=true;
	private boolean showConnectFailed=true;
	/**
	 * Starts true; getVideoPath clears it when the file is already complete, storage is unmounted
	 * or low, or Wi-Fi is off, and loadMediaPlayer downloads only while it is still set.
	 */
	private boolean isDownload=true;
	private float va;
	private DBOpenHelper myHelper;
	private SportsData sportsData;
	/**
	 * Background images for riding mode, indexed by videoId; getDataRun removes the background
	 * once riding starts.
	 */
	private int[] imgId = new int[]{R.drawable.my_video_file_2015522143826,R.drawable.my_video_file4_201552214400,R.drawable.my_video_file5_2015522144047,R.drawable.my_video_file6_201552214414,R.drawable.my_video_file7_2015522144115};
	/**
	 * Key under which the download state of the current video is kept in DataStorageUtils.
	 */
	private String downMark;
	private HttpHandler httpHandler;
	/**
	 * File names that are appended to the stream base for videoType 1; in riding mode they also
	 * name the local copy.
	 */
	private String[] videoName = new String[]{"1792_a813021a636011e5bb4f518266f06828.f40.mp4","1792_ab179ffc636011e5acd9f354fc8f4081.f40.mp4","1792_ae031228636011e5bb4f518266f06828.f40.mp4","1792_b1601312636011e5acd9f354fc8f4081.f40.mp4","1792_bc804348636011e5acd9f354fc8f4081.f40.mp4"};
	private String[] teach_baihao_videoName = new String[]{"1792_b81e96d4df8d11e5a6fc39ffe5a9a61e.f0.mp4","1792_333cb85adf8e11e5ab5e473db89e5c6b.f0.mp4","1792_97ec4cb6df8e11e5a85f35742ffee707.f0.mp4"};	
	private String[] teach_sushi_videoName = new String[]{"1792_28d7ea62e1c111e58254834591d73573.f0.mp4","1792_4d23bef4e1bd11e58254834591d73573.f0.mp4","1792_8dbf8f70e1b711e58254834591d73573.f0.mp4","1792_67772362e1cd11e58254834591d73573.f0.mp4","1792_0700c522e1c011e58c78b7220e046d31.f0.mp4"};
	private String[] teach_cui1_videoName = new String[]{"1792_7ca7f5b6f6e211e5b6b37749563d7648.f0.mp4","1792_7e053360f6e211e5b6b37749563d7648.f0.mp4","1792_9d05b87af6e211e5b6b37749563d7648.f0.mp4","1792_9e5f41b4f6e211e5b6b37749563d7648.f0.mp4",
			"1792_9fb405d6f6e211e5b6b37749563d7648.f0.mp4","1792_bc91ea60f6e211e5b6b37749563d7648.f0.mp4","1792_be0a52b0f6e211e5b6b37749563d7648.f0.mp4","1792_bf33afc4f6e211e5b6b37749563d7648.f0.mp4",
			"1792_eafd858af6e211e5b6b37749563d7648.f0.mp4","1792_0aef6142f6e311e5b6b37749563d7648.f0.mp4","1792_0c3050a2f6e311e5b6b37749563d7648.f0.mp4","1792_0d617f14f6e311e5b6b37749563d7648.f0.mp4",
			"1792_1c0f8308f6e311e5b6b37749563d7648.f0.mp4","1792_1d547386f6e311e5b6b37749563d7648.f0.mp4"}; 
	private String[] teach_cui2_videoName = new String[]{"1792_285a5e76f6e311e5b6b37749563d7648.f0.mp4","1792_29905c96f6e311e5b6b37749563d7648.f0.mp4","1792_66646144f6e311e5b6b37749563d7648.f0.mp4","1792_678e1600f6e311e5b6b37749563d7648.f0.mp4",
			"1792_68cfe17ef6e311e5b6b37749563d7648.f0.mp4","1792_69fcbdb0f6e311e5b6b37749563d7648.f0.mp4","1792_a0b37f88f6e311e5b6b37749563d7648.f0.mp4","1792_0f0e9288f6e411e5af9faba217379557.f0.mp4",
			"1792_102788d2f6e411e5af9faba217379557.f0.mp4","1792_11709774f6e411e5af9faba217379557.f0.mp4","1792_127fd7cef6e411e5af9faba217379557.f0.mp4","1792_13da1206f6e411e5af9faba217379557.f0.mp4",
			"1792_1509dec2f6e411e5af9faba217379557.f0.mp4","1792_58203a34e03811e5a223cd98bac6ba70.f0.mp4"};
	private String[] teach_dynamicbycicle_videoName = new String[]{"1792_78bfd1b820ad11e6b6078bec111a59f2.f40.mp4","1792_5e3f754220b111e692fe0785d455c86c.f40.mp4","1792_abf38a2c20b011e692fe0785d455c86c.f40.mp4"};
	/**
	 * Name list used when videoType is 2 and videoId is 10.
	 */
	private String[] hot_rec = new String[]{"1792_28d7ea62e1c111e58254834591d73573.f0.mp4","1792_97ec4cb6df8e11e5a85f35742ffee707.f0.mp4","1792_7ca7f5b6f6e211e5b6b37749563d7648.f0.mp4","1792_333cb85adf8e11e5ab5e473db89e5c6b.f0.mp4","1792_1509dec2f6e411e5af9faba217379557.f0.mp4",
			"1792_4d23bef4e1bd11e58254834591d73573.f0.mp4","1792_78bfd1b820ad11e6b6078bec111a59f2.f0.mp4","1792_285a5e76f6e311e5b6b37749563d7648.f0.mp4","1792_b81e96d4df8d11e5a6fc39ffe5a9a61e.f0.mp4"};
	private boolean isFirstTimeConnected = false;// 是否是第一次连接BLE设备(模块)
	private boolean isHidDisconnected = false;// HID是否已经断开连接
	private String externalStoragePath="";
	private File downloadFile; 
	private int numCamera;
	private String playUrl="";
	private String downloadStr="";
	private String localPath="";
	private int position=0;
	private boolean errorMark=true;
	private Timer timer;
	private Camera camera;
	private boolean playMode;
	private boolean isLocalVideo=false;
	private boolean isNetworkAvailable=false;
	/**
	 * Set to 1 when the player is released, which makes onRestart rebuild it and makes
	 * onCompletion skip the lap toast; onResume and loadMediaPlayer set it back to 0.
	 */
	private int endSingal=0;
	/**
	 * Set by onError so that the completion following an error does not show the lap toast.
	 */
	private int videoError=0;
	private static String regex = "^RENSARIO.+";
	private SurfaceView mPreview;
	private LinearLayout cruisedata_container;
	/**
	 * Counts consecutive zero-speed ticks; getDataRun saves the segment once it passes 30.
	 */
	private int stopTimer=0;
	/**
	 * Number of moving ticks (seconds) since the last upload, which is used as the segment
	 * duration.
	 */
	private int runTimer = 0;
	private int videoTimer = 0;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private byte[] byteAry = new byte[20];
	public PlayVideoDetail() {
		byteAry[0]=(byte)0xaa;
		byteAry[1]=1;
		byteAry[2]=1;
		byteAry[3]=1;
		byteAry[4]=1;
		byteAry[5]=1;
		byteAry[19]=(byte)0xbb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_vitamio_detail);
		// getExtras() must be non-null and carry these keys; any key that is absent reads as 0.
		videoId = getIntent().getExtras().getInt("videoId");
		typeId = getIntent().getExtras().getInt("typeId");
		videoType = getIntent().getExtras().getInt("videoType");
		mapp = (MineApplication) getApplication();
		helper = new DataStorageUtils(getApplicationContext());
		numCamera = Camera.getNumberOfCameras();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cruisedata_container = (LinearLayout) findViewById(R.id.cruisevitamiodata_container0);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth only gets a toast: the data panel is still shown and the flow
		// carries on.
		if (typeId == 0) {
			if (bluetoothAdapter == null) {
				toast("当前设备不支持蓝牙");
			}
			cruisedata_container.setVisibility(View.VISIBLE);
		}else{
			cruisedata_container.setVisibility(View.INVISIBLE);
		}

		initView();
		getVideoPath();
		loadMediaPlayer();
		myHelper = new DBOpenHelper(this);
		sportsData = new SportsData();
	}

	private void initView() {
		show_playUrl = (TextView)findViewById(R.id.show_playUrl);
		show_download = (TextView)findViewById(R.id.show_download);
		mLoadingView = new ProgressDialog(this);
		mLoadingView.setCancelable(true);
		mLoadingView.setMessage("视频缓冲中");
		mLoadingView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		video_comeback = (TextView) findViewById(R.id.video_comeback);
		video_comeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.video_SurfaceView);
		if(typeId==0){
			// imgId has five entries, so riding mode needs videoId from 0 to 4.
			surfaceView.setBackgroundResource(imgId[videoId]);
		}
		holder = surfaceView.getHolder();
		// Registering the callback is what later triggers surfaceCreated, which attaches and
		// prepares the player.
		holder.addCallback(this);
		// getDataRun writes to these views; when typeId is not 0 they remain null.
		if (typeId == 0) {
			practice_speed = (TextView) findViewById(R.id.roamingSpeed);
			practice_distance = (TextView) findViewById(R.id.roamingDistance);
			practice_calorie = (TextView) findViewById(R.id.roamingCalorie);
			practice_heartbeat = (TextView) findViewById(R.id.roaming_heartbeat);
			practice_time = (TextView) findViewById(R.id.roamingTime);
		}
	}
	private void loadMediaPlayer(){
		// The download writes to localPath while playback runs, and localPath may also be playUrl
		// when a partial file is being played.
		if(isDownload){
			downloadStr = videoPath;
			downVideo();
		}
		// Cleared so that a player rebuilt by onRestart shows the lap toast again.
		endSingal=0;
		mediaPlayer = new MediaPlayer();//创建播放器
		mediaPlayer.setScreenOnWhilePlaying(true);//在播放视频期间保持屏幕亮度不变
		mediaPlayer.setOnPreparedListener(PlayVideoDetail.this);//准备播放监听
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(PlayVideoDetail.this);//播放完成监听
	    mediaPlayer.setOnBufferingUpdateListener(PlayVideoDetail.this);
	    mediaPlayer.setOnErrorListener(PlayVideoDetail.this);
	    if(typeId==0){
			mediaPlayer.setLooping(true);//设置播放器循环
		}
		try {
		    // An empty playUrl means there is no local file and no Wi-Fi; the activity posts the
		    // error toast and closes instead of preparing.
		    if(!TextUtils.isEmpty(playUrl)){
		    	mediaPlayer.setDataSource(playUrl);
		    }else{
		    	handler.post(indexRun);
		    	finish();
		    }
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(indexRun);
			finish();
		}
	}
	private TextView show_playUrl;
	private TextView show_download;
	private void getVideoPath() {
		httpUtils = new HttpUtils();
		// videoType 1 builds the stream path from videoName; videoType 2 picks a name array by
		// videoId and indexes it with the subId extra.
		if (videoType == 1) {
			videoPath = "http://1792.vod.myqcloud.com/" + videoName[videoId];
			// For example, videoId 2 gives the key "cruise_video2".
			downMark = "cruise_video"+videoId;
		} else if (videoType == 2) {
			if (videoId == 1) { 
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_baihao_videoName[videoSubId];
			} else if (videoId == 2) { 
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_sushi_videoName[videoSubId];
			}else if(videoId==7){
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_cui1_videoName[videoSubId];
			}else if(videoId==8){
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_cui2_videoName[videoSubId];
			}else if(videoId==9){
				 videoSubId = getIntent().getExtras().getInt("subId");				
				videoPath = "http://1792.vod.myqcloud.com/"+ teach_dynamicbycicle_videoName[videoSubId];				 
			}else if(videoId==10){
				videoSubId = getIntent().getExtras().getInt("subId");
				videoPath = "http://1792.vod.myqcloud.com/"+ hot_rec[videoSubId];				
			}
			// The parts are concatenated: videoType 2, videoId 7 and subId 3 give
			// "teach_video273".
			downMark = "teach_video"+videoType+videoId+videoSubId;
		}
		externalStoragePath=Environment.getExternalStorageDirectory().toString();
		if(externalMemoryAvailable()){
			File downloadFile = new File(Environment.getExternalStorageDirectory() + "/Rensario/Gym/Video");
			if (!downloadFile.exists()) {
				downloadFile.mkdirs();
			}
			// Riding mode always names the local copy from videoName[videoId]; typeId 1 takes the
			// last path segment, so a path ending "/x.mp4" gives "x.mp4".
			if(typeId==0){
				localPath = downloadFile.toString()+"/"+videoName[videoId];
			}else if(typeId==1){
				localPath = downloadFile.toString()+"/"+videoPath.substring(videoPath.lastIndexOf("/")+1);
				Log.i(MARK, localPath);
			}
			File videoFile = new File(localPath);
			// An existing file is played locally; state 1 means the file is complete and needs no
			// download, while 0 or -1 mean it is partial and the download continues.
			if(videoFile.exists()){
				if(helper.getInt(downMark)==1){
					isDownload=false;
					isLocalVideo=true;
					show_download.setText("当前播放的是本地视频");
				}else if(helper.getInt(downMark)==0){
					isDownload=true;//视频下载部分
					isLocalVideo=true;
					show_download.setText("视频已下载部分");
				}else if(helper.getInt(downMark)==-1){
					isDownload=true;
					isLocalVideo=true;
					show_download.setText("视频已下载部分");
				}
			}
			if(getAvailableExternalMemorySize()<300){
				toast("SD卡存储空间不够，下载已被禁止");
				isDownload=false;
			}
		}else{
			isDownload=false;
			isLocalVideo=false;
		}
		// Only a Wi-Fi connection counts as network here.
		isNetworkAvailable = HttpHelper.isWifiConnected(getApplicationContext());
		// A local file, even a partial one, takes priority over the stream.
		if(isLocalVideo){
			playUrl = localPath;
		}else{
			if(!isLocalVideo&&isNetworkAvailable){
				playUrl = videoPath;
			}else{
				playUrl = "";
			}
		}
		// Without Wi-Fi the download is turned off, but local playback still goes ahead.
		if(!isNetworkAvailable){
			isDownload=false;
			toast("当前网络不可用，请确保网络连接通畅");
		}
	}

	private void downVideo(){
		// xUtils download: the third argument resumes the existing partial file at localPath, and
		// the fourth keeps the target name unchanged.
		httpHandler = httpUtils.download(downloadStr, localPath, true, false, new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
							// The percentage is integer math: 500000 of 2000000 bytes gives 50,
							// shown as "50%".
							long num = (current * 100) / total;
							String str = String.valueOf(num);
							str =str + "%";
							show_download.setText("视频下载中"+str);
							// The partial state is stored on every progress call, so an
							// interrupted download is treated as partial on the next visit.
							helper.putInt(downMark, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Marks the file complete, so the next visit plays it locally and skips
						// the download.
						helper.putInt(downMark, 1);
						show_download.setText("视频下载成功");
						isDownload=false;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A state of -1 is downgraded to 0. Otherwise, a failure while Wi-Fi is
						// still connected is recorded as a partial download (0).
						if(helper.getInt(downMark)==-1){
							helper.putInt(downMark, 0);
						}else{
							isNetworkAvailable = HttpHelper.isWifiConnected(getApplicationContext());
							if(isNetworkAvailable){
								helper.putInt(downMark, 0);
								show_download.setText("视频已下载部分");
							}
						}
					}
				});
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Log.d(MARK, "onPrepared called");
		// Called after the prepareAsync started in surfaceCreated.
		startVideoPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
			int k) {
		Log.d(MARK, "surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(MARK, "surfaceDestroyed called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(MARK, "surfaceCreated called");
		// Preparing waits for the surface so that the display is attached first; prepareAsync
		// throws IllegalStateException if setDataSource was never called, for example after an
		// empty playUrl.
		mediaPlayer.setDisplay(holder);
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start pauses the player and shows the spinner once; buffering end dismisses
		// it, and typeId 1 resumes here, whereas riding mode leaves resuming to getDataRun once
		// needResume is true again.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (needResume) {
				needResume = false;
				mediaPlayer.pause();
				if (!mLoadingView.isShowing()) {
					mLoadingView.show();
				}
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!needResume) {
				if(mLoadingView.isShowing()){
					mLoadingView.dismiss();
				}
				needResume = true;
				if (typeId != 0) {
					mediaPlayer.start();
				} 
			}
			break;
		}
		return true;
	}
	
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			// endSingal is set before stop so that completion callbacks raised during teardown do
			// not toast; the null check makes the second call from onDestroy after onStop do
			// nothing.
			endSingal=1;
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			videoError=0;
			if(mLoadingView.isShowing()){
				mLoadingView.cancel();
			}
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		videoError=1;
		Log.i(MARK, "视频出错了:"+what+",错误码:"+extra);
		// Returning false makes MediaPlayer go on to call onCompletion, which is why videoError is
		// set first.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The lap toast is shown only for a real end of riding-mode playback: not after a release
		// and not after an error.
		if(endSingal==0 && videoError==0 && typeId==0){
			toast("骑完了一圈了,可以休息一下");
			videoTimer=0;	
		}	
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	private void startVideoPlayback() {
		Log.v(MARK, "startVideoPlayback");
		// typeId 1 plays at once; in riding mode a connected device gets start then pause, leaving
		// the player paused for getDataRun to resume, and when no device is connected the player
		// stays prepared.
		if(typeId==1){
			mediaPlayer.start();
		}else{
			if(IsConnected()){
				videoError = 0;
				mediaPlayer.start();
				mediaPlayer.pause();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(MARK, "onPause");
	}

	@Override
	protected void onStop() {
		Log.i(MARK, "onStop");
		videoTimer=0;
		// Uploads the unsaved segment: a raw templastDistance of 1250 is 12.5, so with 10.0
		// already saved the delta is 2.5; calories follow the same rule, and runTimer gives the
		// duration in seconds.
		lastDistance = templastDistance/100.0 - lastDistance;
		lastCalorie = consume - lastCalorie;
		lastSportTime = runTimer;
		if(lastSportTime>0){
			PlayRomaingVideoDetail.upDateSportData(this, beginSportTime, lastDistance, lastSportTime, lastCalorie);
		}
		lastDistance = 0;
		lastCalorie = 0;
		lastSportTime = 0;
		runTimer = 0;
		// The player is released before polling stops and the download is cancelled; onRestart
		// rebuilds the player because endSingal is now 1.
		releaseMediaPlayer();
		handler.removeCallbacks(getDataRun);
		if(httpHandler!=null){
			httpHandler.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		Log.i(MARK, "onResume");
		endSingal=0;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(MARK, "onRestart");
		// Rebuilds the player only if onStop released it.
		if(mediaPlayer == null && endSingal==1){
			loadMediaPlayer();
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(MARK, "onDestroy");
		handler.removeCallbacks(getDataRun);
		if(httpHandler!=null){
			httpHandler.cancel();
		}
		releaseMediaPlayer();
		endSingal=1;
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private double lastDistance = 0;
	private double lastCalorie = 0;
	private long lastSportTime = 0;
	private long beginSportTime = 0;
	private int templastDistance = 0;
	Handler handler = new Handler();
	Runnable getDataRun = new Runnable() {

		@Override
		public void run() {
			Log.d(MARK,"running");
			try {	
				if(showSuccessMark){
					needResume = true;
					showSuccessMark=false;
					toast("设备连接成功,设备已经保存,请开始骑行");
				}
				// Saved for onStop, which computes the final distance delta from it.
				templastDistance = ReadDistance();
				// The raw speed is in hundredths: 1850 reads as 18.5.
				Double speed = ReadSpeed() / 100.0;// 骑行速度
				Log.i("Speed", speed + "");
				// 骑行速度与监控之间的关联
				if (speed > 0) {// 实时促发运动开始
					stopTimer = 0;
					runTimer = runTimer + 1;
					videoTimer = videoTimer + 1;
					if (!mediaPlayer.isPlaying() && needResume) {
						surfaceView.setBackground(null);
						mediaPlayer.start();
						beginSportTime = System.currentTimeMillis();
					}

				} else {// 实时触发运动结束
					// An idle tick pauses the player; on the 31st consecutive idle tick the
					// segment is uploaded, and later idle ticks enter again but upload nothing
					// because runTimer is 0.
					if(mediaPlayer.isPlaying() && needResume){
						mediaPlayer.pause();
					}
					stopTimer = stopTimer + 1;
					if(stopTimer>30){
						lastDistance = ReadDistance() / 100.0 - lastDistance;
						lastCalorie = consume - lastCalorie;
						lastSportTime = runTimer;
						if(lastSportTime>0){
							PlayRomaingVideoDetail.upDateSportData(PlayVideoDetail.this, beginSportTime, lastDistance, lastSportTime, lastCalorie);
							beginSportTime = System.currentTimeMillis();
						}
						// New baselines, so the next delta counts only distance and calories
						// gained after this upload.
						lastDistance = ReadDistance() / 100.0;
						lastCalorie = consume;
						lastSportTime = 0;
						runTimer = 0;
					}					
				}

				// Each band's upper bound is inclusive: 18.5 falls in (15, 19], so 0.04 is added
				// each second and a minute adds 2.4.
				if (speed.doubleValue() == 0) {
					k = 0d;

				} else if (speed > 0 && speed <= 10) {
					k = 0.02d;

				} else if (speed > 10 && speed <= 15) {
					k = 0.03d;

				} else if (speed > 15 && speed <= 19) {
					k = 0.04d;

				} else if (speed > 19 && speed <= 23) {
					k = 0.05d;

				} else if (speed > 23 && speed <= 27) {
					k = 0.06d;

				} else if (speed > 27 && speed <= 31) {
					k = 0.07d;

				} else if (speed > 31 && speed <= 36) {
					k = 0.08d;

				} else if (speed > 36) {
					k = 0.09d;
				}
				consume += k;
				DecimalFormat df = new DecimalFormat("0.00");
				double distance = ReadDistance() / 100.0;// 骑行距离
				Integer heartbeat = ReadHeartBeat();// 心跳数
				practice_speed.setText(speed + "");
				practice_distance.setText(df.format(distance) + "");
				practice_calorie.setText(df.format(consume) + "");
				practice_heartbeat.setText(heartbeat + "");
				// Seconds are formatted as HH:MM:SS: 3725 gives 1 hour, 2 minutes, 5 seconds,
				// shown as "01:02:05".
				int passTime_send = ReadTime();
				int second = (int) (passTime_send % 60);// 秒
				int minute = (int) ((passTime_send / 60) % 60);// 分
				int hour = (int) (passTime_send / 60 / 60);// 小时
				StringBuffer passTime = new StringBuffer();
				if (hour < 10) {
					passTime.append("0" + hour + ":");
				} else {
					passTime.append(hour + ":");
				}
				if (minute < 10) {
					passTime.append("0" + minute + ":");
				} else {
					passTime.append(minute + ":");
				}
				if (second < 10) {
					passTime.append("" + "0" + second);
				} else {
					passTime.append(second + "");
				}
				practice_time.setText(passTime.toString());
				// The repost is the last step inside the try. If an exception is thrown earlier in
				// this tick, the catch reposts so the once-a-second polling continues.
				handler.postDelayed(this, TIME);// 1000毫秒执行一次
			} catch (Exception e) {
				e.printStackTrace();
				handler.postDelayed(this, TIME);
			}
		}
	};

	Runnable showFailed = new Runnable() {

		@Override
		public void run() {
			// Only acts when a device name is saved: it forgets the name, re-arms flag so that the
			// connect screen can open again, and then reports the failure.
			if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
				helper.remove("bluetoothName");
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

	/**
	 * Posted by loadMediaPlayer just before it finishes the activity.
	 */
	Runnable indexRun = new Runnable() {
		@Override
		public void run() {
			toast("发生未知错误,视频播放停止");
		}
	};
	
	private final String tag = "rensaRio";

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 means disconnected (stop polling, pause, close), 2 means a name was
			// requested, 3 means discovery timed out, 4 means connected (start polling), and 5
			// means the connection failed.
			switch (msg.what) {
			case 1:
				handler.removeCallbacks(getDataRun);
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				finish();
				break;
			case 2:
				// A saved device name is reused; otherwise the user is sent to the connect screen.
				if (!TextUtils.isEmpty(helper.getString("bluetoothName"))) {
					SetBluetoothName(helper.getString("bluetoothName"));
				} else {
					devideDevice();
				}
				break;
			case 4:
				handler.postDelayed(getDataRun, TIME);// 1000毫秒执行一次
				break;
			case 5:
				handler.post(showFailed);
				break;
			case 3:
				handler.post(discoverFailed);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void OnLoginInit(boolean paramBoolean, String paramString) {
		Log.v(tag, "OnLoginInit : " + paramBoolean);
	}

	@Override
	protected void OnDisconnected() {
		Log.v(tag, "OnDisconnected");
		handler2.sendEmptyMessage(1);
	}

	@Override
	protected void OnConnectionInit(boolean isSuccess, String errorcode) {
		Log.v(tag, "OnConnectionInit : " + isSuccess);
		// In riding mode polling starts right away if the device is already connected; otherwise
		// Connect is called, and OnConnected later sends message 4 or 5.
		if(typeId==0){
			if(!IsConnected()){
				Connect();
			}else{
				handler.postDelayed(getDataRun, TIME);// 1000毫秒执行一次
			}
		}	
	}

	@Override
	protected void OnConnected(boolean paramBoolean, String paramString) {
		Log.v(tag, "OnConnected : " + paramBoolean);
		// Polling starts only after a successful connection; a failure goes through showFailed.
		if (paramBoolean) {
			handler2.sendEmptyMessage(4);
		} else {
			handler2.sendEmptyMessage(5);
		}
	}

	@Override
	protected void OnRequestBluetoothName() {
		Log.v(tag, "OnRequestBluetoothName");
		// Name requests and discovery timeouts are handled only in riding mode.
		if (typeId == 0) {
			handler2.sendEmptyMessage(2);
		}
	}


	@Override
	protected void OnGetBluetoothNameTimeout() {
		Log.v(tag, "OnGetBluetoothNameTimeout");
		if (typeId == 0) {
			handler2.sendEmptyMessage(3);
		}
	}
	
	@Override
	protected void onDiscoveryBluetoothDevices(String[] paramArrayOfString) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On success, the scanned string is saved as the device name and applied right away; data
		// must be non-null in this case.
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				helper.putString("bluetoothName", bundle.getString("result"));
				toast(bundle.getString("result"));
				SetBluetoothName(helper.getString("bluetoothName"));
			}
			break;
		}
	}

	private void devideDevice() {
		// Opens the connect screen with the same extras plus backMark 1 and registers this
		// activity with the application; flag is cleared even if the launch throws.
		if (flag) {
			try {
				Intent intentI = new Intent(PlayVideoDetail.this,ConnectBluetoothActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("backMark", 1);
				bundle.putInt("videoId", videoId);
				bundle.putInt("typeId", typeId);
				bundle.putInt("videoType", videoType);
				intentI.putExtras(bundle);
				startActivity(intentI);
				mapp.addActivity(this);
			} catch (Exception e) {
			}
			flag = false;
		}
	}

	public boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give 4096000.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
		
	public long getAvailableExternalMemorySize() {
		// Returns 0 when external storage is not mounted.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}
	
	private static void showResponseResult(HttpResponse resp) {
		if(null==resp){
			return;
		}
		HttpEntity entity = resp.getEntity();
		try {
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			String line = "";
			String result = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println(result);
			Log.i("DataCenterActivity", "result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
