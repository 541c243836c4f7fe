/*
 * Runs the same startup flow as the plain splash, but also plays a logo video on a SurfaceView and
 * waits for it to end before opening the login-choice screen. onCreate creates the Handler and the
 * MediaPlayer and registers the surface callback. surfaceCreated attaches the display, and
 * onResume starts playback. The completion listener sets finishSignal to 1, and message 0 starts a
 * thread that loops until it sees 1 and then calls goActivity. onStop pauses playback and resets
 * the signal to 0, and onDestroy releases the player.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.UpdateUtil;

import java.util.Calendar;

public class StartTestActivity extends Activity implements SurfaceHolder.Callback {
	
	public boolean isDebug = true;
	/**
	 * 声明一个全局的Handler对象
	 */
	private Handler mHandler;
	int i = 0;
	String way = "";
	ProgressBar bar;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Volatile because it is written on the main thread (completion listener, onStop) and read by
	 * the waiting thread; 0 means not finished and 1 means the video completed.
	 */
	private volatile int finishSignal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_test);
		//创建handler对象
		initData();
		way = getIntent().getStringExtra("way");
		surfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView01);
		surfaceHolder = surfaceView.getHolder(); // 获得holder 绑定SurfaceHolder
		// The display can only be attached once the surface exists, so it is set in surfaceCreated
		// rather than here.
		surfaceHolder.addCallback(this); // 添加回调接口
		// MediaPlayer.create returns an already-prepared player, so start() in onResume can be
		// called without prepare().
		mediaPlayer = MediaPlayer.create(this, R.raw.logo);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				// This is the only place the signal becomes 1, and it is what releases the waiting
				// thread in message 0.
				finishSignal = 1;
			}

		});
		// initData has already run, so mHandler is non-null for both sends.
		if(HttpHelper.isWifiConnected(this)){
			new Thread(){
				public void run() {
					mHandler.sendEmptyMessageDelayed(1,0);
				}
			}.start();
		}else{    
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	/**
	 * 创建handler对象，使用mHandler.sendMessage();发送消息
	 */
	private void initData() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 0:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					// 等待片头视频播放完毕后再跳转
					new Thread(){
						public void run() {
							// Exits only once finishSignal is 1; if onStop resets it to 0 first,
							// the thread keeps waiting for a later completion.
							while(true){
								if(finishSignal==1){
									// goActivity is called from this background thread, not from
									// the Handler.
									goActivity(LoginSelectActivity.class);
									break;
								}
							}
						}
					}.start();
					
					break;
					
				// Same once-per-day update check as the plain splash, keyed on "DATE_GAME" and
				// "MONTH_GAME".
				case 1:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					if(isDebug){
						SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
						int date1 = Calendar.getInstance().get(Calendar.DATE);
						int date2 = settings.getInt("DATE_GAME", -1);
						Calendar now = Calendar.getInstance();
						int month1 = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
						int month2 = settings.getInt("MONTH_GAME", -1);
						// With stored defaults of -1 this is true on first launch; for example,
						// the same day number in a different month still differs by month count.
						if(date1 != date2 || month1 != month2){
							
							UpdateUtil updateUtil=new UpdateUtil(StartTestActivity.this, "PAC_L",getPackageName(),1);
							updateUtil.Update(new UpdateManager.CheckVersionResult() {

								@Override
								public void OnReturn(boolean isNeedUpdate, long apkSize,
										String describe, String apkName,
										int apkVersion) {
									// Stored before the result is read, so a needed update does
									// not trigger another check today.
									SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
									int date1 = Calendar.getInstance().get(Calendar.DATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("DATE_GAME", date1);
									Calendar now = Calendar.getInstance();
									editor.putInt("MONTH_GAME", now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
									editor.commit();
									// When an update is needed, message 0 is not posted, so the
									// video-wait thread never starts.
									if(!isNeedUpdate){
										mHandler.sendEmptyMessageDelayed(0, 500);
									}
								}
								
								@Override
								public void OnFailed(int errorCode) {
									mHandler.sendEmptyMessageDelayed(0, 500);
								}
								
							});
						}else{
							mHandler.sendEmptyMessageDelayed(0, 500);
						}
					}else{
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
					break;
				
				// Unlike case 0, this navigates right away without waiting for the video.
				case 2:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					Toast.makeText(getApplicationContext(),"无法连接服务器",Toast.LENGTH_LONG).show();
					goActivity(LoginSelectActivity.class);
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	protected void goActivity(Class<?> cls) {
		Intent mainIntent1 = new Intent(StartTestActivity.this, cls);
		mainIntent1
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent1.putExtra("way", way);
		StartTestActivity.this.startActivity(mainIntent1);
		// Finishing removes the splash, so Back from the login screen does not replay the video.
		StartTestActivity.this.finish();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses only while playing; a completed player has already been stopped by its listener.
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		// Resetting the signal makes a running wait thread keep waiting after the activity leaves
		// the screen.
		finishSignal = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field makes the later null checks in surfaceCreated and onResume skip
			// the released player.
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a surface created after onDestroy has released the player.
		if(mediaPlayer != null) 
			mediaPlayer.setDisplay(holder);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate on first show and follows onStop on return, so this both
		// starts and resumes the video.
		if(mediaPlayer != null) 
			mediaPlayer.start();
	}
	
}
