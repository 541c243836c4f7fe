/*
 * Runs video playback for a workout screen and ties it to device polling. The constructor posts
 * message 0, which re-polls every 100 ms until the host sets surfaceHolder. startPlay then picks a
 * local file or a network URL, and on Wi-Fi phone builds also downloads the stream to the local
 * path. loadMediaPlayer waits through message 1 until surfaceCreated is true, then sets the source
 * and prepares asynchronously. onPrepared starts playback or posts the treadmill or bike runnables
 * according to activityMark. The host forwards lifecycle and surface calls and must fill video,
 * videoAddress, videoId and downMark before setting surfaceHolder.
 */
package com.selvilix.logic.packaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.activity.base.ConnectStatus;
import com.selvilix.activity.mainpage.tv.PlayVideoActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.ValidatorUtils;

import java.io.File;
import java.text.DecimalFormat;

public class MediaLogic implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	private Activity activity;//当前activity
	private MineApplication application;//控制activity的管理容器
	private DataStorageUtils storageUtils;//缓存文件读取
	
	/******************视频文件相关********************/
	private int playMode = 1;//播放模式
	/**
	 * Saved by onPause only when the player was playing; onPrepared seeks to it once and resets it
	 * to 0.
	 */
	private int resumePosition = 0;//播放中断位置记录
	/**
	 * An empty value makes loadMediaPlayer close the screen with the unknown-error toast.
	 */
	public String playUrl = "";//影片播放地址
	private boolean surfaceCreated;//监听surfaceCreated是否执行
	/**
	 * Storage key for this video's download state: 1 plays the local file, -1 makes startPlay
	 * delete it, and 0 is written when neither applies.
	 */
	public String downMark;
	private String downloadUrl = "";
	private String localVideoPath = "";
	public  int videoId;
	/**
	 * videoAddress[videoId] is the stream URL and video[videoId] the local file name; an index
	 * past videoAddress ends playback through postAndExit.
	 */
	public  String videoAddress[];
	public  String video[];
	/**
	 * onError toasts only while this is true; postAndExit and onCompletion clear it, so later
	 * errors close the screen without that toast.
	 */
	private boolean firstPlay = true;//第一次播放？
	/**
	 * Read from the launching intent: 0 plain playback, 1 treadmill runnables, 2 bike runnable
	 * with looping video.
	 */
	private int activityMark;
	public boolean isDrawChart = false;//是否已运行画速度图
	
	/***********************view****************************/
	private DecimalFormat speedFormat;//下载
	public SurfaceView surfaceView;//视频播放
	public SurfaceHolder surfaceHolder;
	public Dialog mLoadingView;//视频缓冲
	public MediaPlayer mediaPlayer;
	public TextView show_download,show_playUrl;

	/********************** 设备数据相关 ************************/
	private int pageType;//1区分是运动界面,2是视频跟踪界面
	/**
	 * These runnables are posted by onPrepared, so the host must assign them before preparation
	 * finishes.
	 */
	public Runnable setTreadmillRun;//设置跑步机参数
	public Runnable getTreadmillRunnable;//获取跑步机实时数据
	public Runnable getBikeRunnable;//获取单车实时数据
	
	private File videoDir;
	
	public MediaLogic(Activity activity, int pageType) {
		super();
		this.activity = activity;
		application = MineApplication.getMineApplication();
		storageUtils = new DataStorageUtils(activity);
		// Throws if the launching intent carries no extras.
		activityMark = this.activity.getIntent().getExtras().getInt("activityMark");
		this.pageType = pageType;
		mLoadingView = ConnectStatus.createLoadingDialog(this.activity, "视频缓冲中");
		// The handler field, though declared below, is initialized before this body runs, so
		// sending here works.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created with the no-argument constructor, so it binds to the constructing thread's Looper;
	 * MediaLogic must be built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/*延时*/
				if(surfaceHolder != null){
					startPlay();
				} else {
					// No retry limit: this keeps polling until surfaceHolder is set or onDestroy
					// removes pending messages.
					handler.sendEmptyMessageDelayed(0, 100);
				}
				break;

			case 1:
				if (surfaceCreated) {
					loadMediaPlayer();
				} else {
					handler.sendEmptyMessageDelayed(1, 100);
				}
				break;
			}
		};
	};
	
	/******************** 视频播放start ********************************/
	/**
	 * 创建播放器
	 */
	public void initMediaplayer(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true); //播放时保持屏幕常亮
		mediaPlayer.setOnPreparedListener(this);//当一个媒体资源被准备好即将开始播放时的事件监听
		mediaPlayer.setOnInfoListener(this);//在MediaPlayer操作过程中发生一个信息或警告
		mediaPlayer.setOnCompletionListener(this);//媒体文件的播放完毕时触发的事件
		mediaPlayer.setOnBufferingUpdateListener(this);//当网络视频缓冲进度改变时触发一个事件
		mediaPlayer.setOnErrorListener(this);
	}

	/*判断播放的是本地视频或在线视频*/
	private void startPlay() {
		// Non-phone builds skip the local file and download logic and load whatever playUrl the
		// host set.
		if (ValidatorUtils.isPhoneVersion()) {
			speedFormat = new DecimalFormat("0.00");
			videoDir = new File(Environment.getExternalStorageDirectory() + "/Rensario/Gym/Video");
			if(!videoDir.exists()){
				videoDir.mkdirs();
			}
			localVideoPath = videoDir.toString() + "/" + video[videoId];
			
			// A downloaded flag whose file is gone is reset so the network path is taken.
			if (!(new File(localVideoPath).exists()) && storageUtils.getInt(downMark) == 1) {
				storageUtils.putInt(downMark, 0);
			}
			//如果状态是删除而文件依然存在，便直接删除这个脏文件
			if(new File(localVideoPath).exists() && storageUtils.getInt(downMark) == -1) {
				new File(localVideoPath).delete();
			}
			if (new File(localVideoPath).exists() && storageUtils.getInt(downMark) == 1) {
				playUrl = localVideoPath;//播放本地视频
				if (show_playUrl != null) {
					show_playUrl.setText("当前播放的是本地视频");
				}
			} else {
				if (HttpHelper.isNetworkAvailable(activity)) {
					// Mobile data only streams; Wi-Fi streams the same URL while downloading it to
					// localVideoPath.
					if (!HttpHelper.isWifiConnected(activity)) {
						if (videoId < videoAddress.length) {
							playUrl = videoAddress[videoId];//播放网络视频
						} else {
							postAndExit(unknownErrorTask);
							return;
						}
					} else {
						toast("wifi状态下将自动开启边下边播");
						if (videoId < videoAddress.length) {
							downloadUrl = playUrl = videoAddress[videoId];//播放网络视频
							if(!DataStorageUtils.isSDCardExist()){
								toast("当前手机没有sd卡，不支持边下边播");
							} else {
								//当前可用容量不大于300M时，不可用。
								if ((DataStorageUtils.getSDFreeSize()/1024/1024) <= 300) {
									toast("SD卡存储空间不够，边下边播已被禁止");
								} else {
									startDownload();
								}
							}
						} else {
							postAndExit(unknownErrorTask);
							return;
						}
					}
				} else {
					postAndExit(networkErrorTask);
					return;
				}
			}
		} else {
			if (!HttpHelper.isNetworkAvailable(activity)) {
				postAndExit(networkErrorTask);
				return;
			}
		}
		// Skipped after postAndExit; with an empty playUrl it also ends in postAndExit.
		loadMediaPlayer();
	}
	
	/*统一处理error提醒*/
	private void postAndExit(Runnable task) {
		if (task != null) {
			if(firstPlay) {
				firstPlay = false;
			}
			handler.post(task);
			application.destroyActivity(activity);
		}
	}
	
	/*网络不通畅*/
	Runnable networkErrorTask = new Runnable() {
		public void run() {
			toast("当前网络不可用，请确保网络连接通畅");
		}
	};
	
	/*未知错误*/
	Runnable unknownErrorTask = new Runnable() {
		public void run() {
			toast("发生未知错误,视频播放停止");
		}
	};
	
	/*开始启动下载*/
	private void startDownload() {
		HttpHelper.download2(downloadUrl, localVideoPath, true, false, new HttpHelper.Callback() {
			@Override
			public void onStart(String filePath) {
			}

			@Override
			public void onSuccess(String filePath) {
				// Marking 1 makes the next startPlay play the saved file.
				storageUtils.putInt(downMark, 1);
				if (show_download != null) {
					show_download.setText("视频下载成功");
				}
			}

			@Override
			public void onLoading(long count, long current, boolean isComplete) {
				// current 512 of count 2048 shows 25.00%; count 0 yields NaN or infinity from
				// double division, not an exception.
				String progress = speedFormat.format((Double.valueOf(current) / Double.valueOf(count)) * 100);
				String value = progress + "%";
				if (show_download != null) {
					show_download.setText("视频已下载" + value);
				}
				// An active download overrides a delete mark, so startPlay will not remove the
				// file next time.
				if (storageUtils.getInt(downMark) == -1) {
					storageUtils.putInt(downMark, 0);
				}
			}

			@Override
			public void onFailure(int errorNo, String filePath) {
				if (storageUtils.getInt(downMark) == -1) {
					storageUtils.putInt(downMark, 0);
				}
				if (show_download != null) {
					show_download.setText("视频下载失败");
				}
			}
		});
	}
	
	/**
	 * 视频加载
	 */
	public void loadMediaPlayer() {
		try {
			if (surfaceCreated) {
				// With no player yet, one is created and message 1 calls back here to set the
				// source.
				if (mediaPlayer != null) {
					if(!TextUtils.isEmpty(playUrl)) {
						mediaPlayer.setDisplay(surfaceHolder);
						mediaPlayer.setDataSource(playUrl);//配置URL
						mediaPlayer.prepareAsync();
					} else {
						postAndExit(unknownErrorTask);
						return;
					}
				} else {
					initMediaplayer();
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			postAndExit(unknownErrorTask);
		}
	}
	
	/**
	 * 当缓冲改变的时候
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		log("onBufferingUpdate");
	}
	
	/**
	 * 视频播放完毕
	 */
	public void onCompletion(MediaPlayer mp) {
		if(firstPlay){
			firstPlay = false;
		}
		log("onCompletion");
		if (mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
		// Mark 0 finishes the screen unless pageType is 2, which instead broadcasts
		// PlayVideoActivity.ReceiveFalg; mark 2 restarts from 0 to loop; mark 1 only hides the
		// dialog.
		if (activityMark == 0) {
			if(pageType !=2){
				activity.finish();
			} else {
				activity.sendBroadcast(new Intent(PlayVideoActivity.ReceiveFalg));
			}
		}
		if (activityMark == 2) {//单车界面，循环产生数据
			mp.seekTo(0);
			mp.start();
		}
	}
	
	/**
	 * 页面销毁
	 */
	public void onDestroy(){
		log("onDestroy");
		// Removes every pending message and runnable, including device runnables posted by
		// onPrepared, so no poll runs after the screen goes.
		handler.removeCallbacksAndMessages(null);
		if(ValidatorUtils.isPhoneVersion()){
			HttpHelper.cancelDownload();
		}
		activity = null;
		application = null;
		storageUtils = null;
	}
	
	/**
	 * 播放出错
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(firstPlay) {
			firstPlay = false;
			toast("视频播放出错，请检查您的网络环境是否存在问题");
		}
		log("视频出错了:" + what + ",错误码:" + extra);
		// Returning true marks the error as handled, so MediaPlayer does not then call
		// onCompletion.
		application.destroyActivity(activity);
		return true;
	}
	
	/**
	 * 播放过程中的信息或警告
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		log("onInfo");
		switch(what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
				mLoadingView.show();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲完成
				mLoadingView.dismiss();
				break;
		}
		return true;
	}
	
	/**
	 * 页面切换后台
	 */
	public void onPause() {
		log("onPause");
		// Only a playing player is released here; a paused one is left for onStop. Clearing
		// surfaceCreated makes the next load wait for a new surfaceCreated.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			resumePosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			surfaceCreated = false;//防止监听事件重复执行
		}
	}
	
	/**
	 * 视频准备就绪
	 */
	public void onPrepared(MediaPlayer mp) {
		log("onPrepared");
		//视频播放，界面逻辑
		if (resumePosition > 0) {
			mediaPlayer.seekTo(resumePosition);
			resumePosition = 0;
		}
		// start is not called for marks 1 and 2: the device poll plays and pauses the video.
		mLoadingView.dismiss();
		/**运动功能**/
		if (activityMark == 0) {
			mediaPlayer.start();//视频开始播放
		} else if (activityMark == 1) {//跑步机界面
			if (setTreadmillRun != null && getTreadmillRunnable != null) {
				handler.post(setTreadmillRun);//加载设置跑步机参数
				handler.post(getTreadmillRunnable);//启动获取实时参数线程
			}
		} else if (activityMark == 2) {//单车界面
			if (getBikeRunnable != null) {
				handler.postDelayed(getBikeRunnable, 1000);
			}
		}
	}
	
	/**
	 * 当界面从 onStop状态恢复到前台的时候
	 */
	public void onRestart(){
		log("onRestart");
		// Message 1 waits for surfaceCreated, whose new player is then prepared and seeks to
		// resumePosition in onPrepared.
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 页面停止
	 */
	public void onStop() {
		log("onStop");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			surfaceCreated = false;
		}
	}
	/******************** 视频播放end ********************************/

	/*************************************************************/
	public void setSurfaceCreated(boolean status) {
		this.surfaceCreated = status;
	}
	
	
	public boolean isSurfaceCreated() {
		return this.surfaceCreated;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		log("surfaceChanged");
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated");
		// The holder argument is not stored; loading uses the surfaceHolder field the host sets.
		initMediaplayer();//创建播放器 
		surfaceCreated = true;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Does not clear surfaceCreated; onPause and onStop do that when they release the player.
		log("surfaceDestroyed");
	}
	
	public void toast(String info){
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
	}
	
	public void log(String info) {
		Log.i("MediaLogicUtils", info);
	}
}
