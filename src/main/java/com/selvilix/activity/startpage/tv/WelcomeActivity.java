/*
 * Plays an intro video on a SurfaceView, then routes to the next screen. onCreate picks the clip
 * by verifyTvVersion and registers for surface callbacks. surfaceCreated starts playback, and the
 * completion listener posts message 0 to handler. The handler opens LoginSelectActivity for the TV
 * version or when the stored isactivation is 1, and ActivationActivity otherwise.
 */
package com.selvilix.activity.startpage.tv;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.ledongym.R;

/*
 * 欢迎页面
 */
public class WelcomeActivity extends FoudationActivity implements SurfaceHolder.Callback {
	// 定义视频相关参数
	private MediaPlayer player;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;

	// 处理事务
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0: //跳转
				if(verifyTvVersion()) {
					
					activityPageChange(LoginSelectActivity.class, null, true);
					
				} else if(1 == getInt("isactivation")) {
					
					activityPageChange(LoginSelectActivity.class, null, true);
				} else {
					
					activityPageChange(ActivationActivity.class, null, true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		surfaceView = (SurfaceView) findViewById(R.id.welcome_surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		if(verifyTvVersion()) {
			
			player = MediaPlayer.create(this, R.raw.logo);
		} else {
			player = MediaPlayer.create(this, R.raw.logoforcustomization);
		}
		
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because the player is released here, a surface created again after the activity returns
		// finds player null, and surfaceCreated routes straight on.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			// The display can only be attached once the surface exists, so playback starts here
			// rather than in onCreate.
			player.setDisplay(surfaceHolder);
			player.start();
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
