/*
 * Button that shows a seconds countdown and cannot be clicked until it ends. startCountdown starts
 * a Timer whose background task posts messages to a Handler on the thread that created the button:
 * message 0 decrements and shows the count, and message 1 cancels the timer and restores the idle
 * color and text. Detaching from the window sends the end step at once and drops any queued
 * messages.
 */
package com.selvilix.activity.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证密码的倒计时按钮。<br/>
 */
public class GetCodeButton extends Button {

	// ===========================================================
	// Fields
	// ===========================================================
	/**
	 * 父元素。
	 */
	private View parentView;

	/**
	 * 倒计时刷新事件的处理者。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that built the button, so the timer task touches
			// the view only through these messages.
			switch (msg.what) {
			case 0:
				// 刷新。
				countdown--;
				GetCodeButton.this.setText(countdown + "s");
				break;

			case 1:
				// 结束。
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				// 重新使能按钮的正常状态。
				GetCodeButton.this.setClickable(true);
				if (!TextUtils.isEmpty(idleTextColor)) {
					GetCodeButton.this.setTextColor(Color
							.parseColor(idleTextColor));
				}
				if (idleTextResId != 0) {
					GetCodeButton.this.setText(idleTextResId);
				}
				break;
			default:
				break;
			}
		}
	};
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * 倒计时的秒数。
	 */
	private volatile int countdown;
	/**
	 * 倒计时结束后的文本颜色。
	 */
	private String idleTextColor;
	/**
	 * 倒计时结束后显示的文本资源ID。
	 */
	private int idleTextResId;

	// ===========================================================
	// Constructors
	// ===========================================================
	public GetCodeButton(Context context) {
		super(context);
	}

	public GetCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GetCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始倒计时。
	 * 
	 * @param countdownColor
	 *            倒计时期间的文本颜色。
	 * @param idleTextColor
	 *            计时结束后的文本颜色。
	 * @param countdown
	 *            倒计时的秒数。
	 * @param period
	 *            开始倒计时前的延迟及倒计时事件的执行周期。
	 * @param idleTextResId
	 *            计时结束后的提示内容。
	 */
	public void startCountdown(String countdownColor, String idleTextColor,
			int countdown, int period, int idleTextResId) {
		// The parent must be a View, because the timer task reads its visibility.
		this.parentView = (View) GetCodeButton.this.getParent();
		this.countdown = countdown;
		this.idleTextColor = idleTextColor;
		this.idleTextResId = idleTextResId;
		// A countdown of 0 or less stores the settings but starts nothing, and the button stays
		// clickable.
		if (this.countdown > 0) {
			this.setClickable(false);
			if (!TextUtils.isEmpty(countdownColor)) {
				this.setTextColor(Color.parseColor(countdownColor));
			}
			this.setText(this.countdown + "s");
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					GetCodeButton.this.handler.sendEmptyMessage(0);
					// Runs on the timer thread, hence the volatile countdown; the end message is
					// also sent early once the button or its parent is no longer visible.
					if (GetCodeButton.this.countdown <= 1) {
						GetCodeButton.this.handler.sendEmptyMessage(1);
					} else if (GetCodeButton.this.getVisibility() != View.VISIBLE
							|| GetCodeButton.this.parentView.getVisibility() != View.VISIBLE) {
						GetCodeButton.this.handler.sendEmptyMessage(1);
					}
				}
			};
			// The first tick comes after period milliseconds and then one each period, so 1000
			// gives one-second steps.
			timer.scheduleAtFixedRate(timerTask, period, period);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Calls handleMessage directly so the timer stops and the button is restored at once, then
		// removes queued ticks so none arrives after detach.
		handler.handleMessage(Message.obtain(handler, 1));
		handler.removeCallbacksAndMessages(null);
	}
}
