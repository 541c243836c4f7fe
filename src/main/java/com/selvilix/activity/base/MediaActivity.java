/*
 * Plays one video in a SurfaceView. It uses a downloaded local copy when the stored download mark
 * says that copy is complete. Otherwise it streams from videoAddress and, on Wi-Fi with enough SD
 * space, downloads the file at the same time. onCreate shows the buffering dialog and queues
 * message 0; uiHandler waits for surfaceCreated to build the MediaPlayer, then prepareVideo picks
 * playUrl and startPlayback calls prepareAsync. onPrepared seeks to any saved position and, by
 * activityMark, starts playback or posts the treadmill or bike runnables. onPause and onStop
 * release the player, and onRestart and onResume rebuild it and replay through message 1.
 */
package com.selvilix.activity.base;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.selvilix.application.connector.TransportData;
import com.selvilix.utils.HttpHelper;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 功能实现 1.视频的播放 2.视频的缓冲显示 3.视频的边下边播 4.视频播放异常的捕获和处理
 * 5.界面切换的时候视频的播放位置记录和恢复
 */
public class MediaActivity extends NetworkRequestActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * File names indexed by videoId; prepareVideo appends the chosen one to the download directory
	 * to form localPath.
	 */
	public String[] video;
	/**
	 * Remote URLs indexed by videoId; prepareVideo checks videoId against this length before
	 * reading it and closes the activity when it is out of range.
	 */
	public String[] videoAddress;
	public MediaPlayer mediaPlayer;
	public SurfaceView surfaceView;
	public SurfaceHolder surfaceHolder;
	public ProgressDialog mLoadingView;
	/**
	 * Milliseconds from getCurrentPosition; 0 means nothing to restore, and onPrepared sets it
	 * back to 0 after seeking.
	 */
	private int resumePosition = 0;
	public int videoId; // 所需视频的序号
	/**
	 * Read from the intent extra; 0 starts playback directly, 1 and 2 hand the start to the
	 * treadmill or bike runnables, and any nonzero value requires TransportData.isConnected.
	 */
	private int activityMark;
	public String playUrl = "";
	/**
	 * Key for getInt/putInt holding this video's download state.
	 */
	public String downMark;
	private String remoteUrl = ""; // 远程视频地址
	private String localPath = ""; // 本地存储下载地址
	private File downloadDir;

	/**
	 * Posted from onPrepared when activityMark is 1 (both treadmill runnables) or 2 (bike, after
	 * 1000 ms); if left null they are skipped.
	 */
	public Runnable getTreadmillRunnable;
	public Runnable setTreadmillRun;
	public Runnable getBikeRunnable;

	public TextView show_download;
	public TextView show_playUrl;

	/**
	 * True from surfaceCreated until onPause or onStop releases the player; both uiHandler
	 * messages wait on it.
	 */
	private boolean surfaceReady;
	private DecimalFormat speedFormat;

	/**
	 * Cleared by postAndExit, onCompletion and onError and never set again, so onError shows its
	 * toast at most once per instance.
	 */
	private boolean firstAttempt = true;

	/**
	 * Set only when buffering paused a playing player, so BUFFERING_END resumes only what this
	 * code paused.
	 */
	private boolean pausedForBuffering;

	/**
	 * Message 0 checks every 100 ms until surfaceHolder is set and surfaceCreated has built the
	 * player, then prepares the video. Message 1
	 * checks every 100 ms until surfaceCreated has built a new player, then starts playback again.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (surfaceHolder != null && surfaceReady) {
					prepareVideo();
				} else {
					sendEmptyMessageDelayed(0, 100);
				}
				break;
			case 1:
				if (surfaceReady) {
					startPlayback();
				} else {
					sendEmptyMessageDelayed(1, 100);
				}
				break;
			}
		}
	};

	Runnable networkUnavailableRunnable = new Runnable() {
		@Override
		public void run() {
			toast("当前网络不可用，请确保网络连接通畅");
		}
	};

	Runnable unknownErrorRunnable = new Runnable() {
		@Override
		public void run() {
			toast("发生未知错误,视频播放停止");
		}
	};

	/**
	 * The dialog is reused: onInfo shows it again on buffering start, and onPrepared,
	 * onCompletion, BUFFERING_END and onDestroy dismiss it.
	 */
	private void showLoadingDialog() {
		// 创建加载对话框
		mLoadingView = new ProgressDialog(this);
		mLoadingView.setCancelable(true);
		mLoadingView.setMessage("视频缓冲中");
		mLoadingView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingView.show();
	}

	// 提示信息后关闭当前界面
	private void postAndExit(Runnable r) {
		if (r != null) {
			if (firstAttempt) {
				firstAttempt = false;
			}
			uiHandler.post(r);
			destroyActivity();
		}
	}

	/**
	 * 开启视频播放
	 */
	private void startPlayback() {
		try {
			if (TextUtils.isEmpty(playUrl)) {
				postAndExit(unknownErrorRunnable);
			} else {
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
			postAndExit(unknownErrorRunnable);
		}
	}

	/**
	 * 准备视频播放环境
	 */
	private void prepareVideo() {
		if (verifyVersion()) {
			speedFormat = new DecimalFormat("0.00");
			downloadDir = new File(Environment.getExternalStorageDirectory()
					+ "/Rensario/Gym/Video");
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// Example: video[videoId] = "a.mp4" gives <external storage>/Rensario/Gym/Video/a.mp4.
			localPath = downloadDir.toString() + "/" + video[videoId];
			// 下载标记: 1 已下载, 0 未下载, -1 已删除
			if ((!new File(localPath).exists())
					&& getInt(downMark) == 1) {
				putInt(downMark, 0);
			}
			// 下载标记为已删除时,删除本地残留的视频文件
			if (new File(localPath).exists()
					&& getInt(downMark) == -1) {
				new File(localPath).delete();
			}
			// The local copy is used only when the file exists and the mark is 1, so a partial
			// download is never played.
			if (new File(localPath).exists()
					&& getInt(downMark) == 1) {
				playUrl = localPath;
				if (show_playUrl != null) {
					show_playUrl.setText("当前播放的是本地视频");
				}
			} else {
				if (checkNetWork()) {
					if (isWifiConnect()) {
						toast("wifi状态下将自动开启边下边播");
						// 判断视频序号是不是超出视频数组界限
						if (videoId < videoAddress.length) {
							playUrl = videoAddress[videoId];
							remoteUrl = videoAddress[videoId];
							// Streaming still goes ahead when the download is refused.
							if (!isSDCardExist()) {
								toast("当前手机没有sd卡，不支持边下边播");
							} else {
								// The free size is divided by 1024 twice before comparing with
								// 300, e.g. 400×1024×1024 gives 400 and starts the download.
								if (getSDFreeSize() / 1024 / 1024 > 300) {
									startDownload();
								} else {
									toast("SD卡存储空间不够，边下边播已被禁止");
								}
							}
						} else {
							postAndExit(unknownErrorRunnable);
							return;
						}
					} else {
						// 非wifi网络的时候视频不是边下边播的
						if (videoId < videoAddress.length) {
							playUrl = videoAddress[videoId];
						} else {
							postAndExit(unknownErrorRunnable);
							return;
						}
					}
				} else {
					postAndExit(networkUnavailableRunnable);
					return;
				}
			}
		} else {
			// 版本校验未通过时只检测网络状态
			if (!checkNetWork()) {
				postAndExit(networkUnavailableRunnable);
				return;
			}
		}
		startPlayback();
	}

	/**
	 * Downloads the same remoteUrl that is streaming, with breakPoint true and update false;
	 * onSuccess sets the mark to 1 so the next prepareVideo plays the local file.
	 */
	private void startDownload() {
		HttpHelper.download2(remoteUrl, localPath, true, false,
				new HttpHelper.Callback() {

					@Override
					public void onSuccess(String result) {
						putInt(downMark, 1);
						if (show_download != null) {
							show_download.setText("视频下载成功");
						}
					}

					@Override
					public void onStart(String result) {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isBottom) {
						// Example: current 512 of total 2048 gives 25.00%. A total of 0 yields a
						// non-finite double, not an exception.
						String speedNumber = String.valueOf(speedFormat
								.format((double) current / total * 100));
						String speed = speedNumber + "%";
						if (show_download != null) {
							show_download.setText("视频已下载" + speed);
						}
						// A mark of -1 seen mid-download becomes 0, so a later prepareVideo
						// neither deletes the file nor treats it as complete.
						if (getInt(downMark) == -1) {
							putInt(downMark, 0);
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						if (getInt(downMark) == -1) {
							putInt(downMark, 0);
						}
						if (show_download != null) {
							show_download.setText("视频下载失败");
						}
					}
				});
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		log("onBufferingUpdate");
	}

	/**
	 * Playback is not restarted; only the dialog is dismissed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (firstAttempt) {
			firstAttempt = false;
		}
		log("onCompletion");
		if (mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing activityMark extra reads as 0, which skips the connection check.
		activityMark = getIntent().getExtras().getInt("activityMark");
		if ((activityMark != 0) && (!TransportData.isConnected(activityMark))) {
			toast("当前连接已断开");
			destroyActivity();
			return;
		}
		showLoadingDialog();
		uiHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		// Stops the 100 ms polling of both messages once the activity is gone.
		uiHandler.removeMessages(0);
		uiHandler.removeMessages(1);
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
		// Cancels under the same verifyVersion condition that governs starting the download in
		// prepareVideo.
		if (verifyVersion()) {
			HttpHelper.cancelDownload();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (firstAttempt) {
			firstAttempt = false;
			toast("发生未知错误,视频播放停止,请确认您的网络连接通畅");
		}
		log("视频出错了:" + what + ",错误码:" + extra);
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		log("onInfo");
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pausedForBuffering = true;
			}
			mLoadingView.show();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mLoadingView.dismiss();
			if (pausedForBuffering) {
				pausedForBuffering = false;
				mediaPlayer.start();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		log("onPause");
		// The position is saved only if the player was still playing, then restored by onPrepared
		// after onRestart or onResume.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				resumePosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				surfaceReady = false;
			}
		}
	}

	/**
	 * Rebuilds the player only when onPause saved a position and the surface is still valid.
	 * surfaceCreated is called directly because the surface itself was not recreated. The
	 * hasMessages check avoids queuing a second message 1 after onRestart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer == null && resumePosition > 0 && surfaceHolder != null
				&& surfaceHolder.getSurface().isValid()) {
			surfaceCreated(surfaceHolder);
			if (!uiHandler.hasMessages(1)) {
				uiHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		log("onPrepared");
		// The seek is applied once, then the position is cleared so a later prepare starts from
		// the beginning.
		if (resumePosition > 0) {
			mediaPlayer.seekTo(resumePosition);
			resumePosition = 0;
		}
		mLoadingView.dismiss();
		if (activityMark == 0) {
			mediaPlayer.start();
		} else if (activityMark == 1) {
			if (setTreadmillRun != null && getTreadmillRunnable != null) {
				uiHandler.post(setTreadmillRun);
				uiHandler.post(getTreadmillRunnable);
			}
		} else if(activityMark==2){
			if (getBikeRunnable != null) {
				uiHandler.postDelayed(getBikeRunnable, 1000);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("onRestart");
		// Re-checks the device connection on return; otherwise message 1 waits for a new player
		// and prepares playUrl on it again.
		if ((activityMark != 0) && (!TransportData.isConnected(activityMark))) {
			toast("连接已断开");
			destroyActivity();
		} else {
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("onStop");
		// Releases the player whether or not it was playing; resumePosition saved by onPause is
		// kept.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			surfaceReady = false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		log("surfaceChanged");
	}

	/**
	 * Builds a fresh player each time, with this activity as all five listeners. The display is
	 * attached later in startPlayback, and the holder argument is not used here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated");
		surfaceReady = true;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surfaceDestroyed");
	}
}
