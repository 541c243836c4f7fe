/*
 * Runs phone-number sign-up with SMS verification: the user requests a code, a one-second timer
 * counts down on the request button, and submitting the form checks the fields before asking
 * SMSSDK to verify the code. SMSSDK results arrive in an EventHandler registered in onCreate,
 * which repackages them as Messages for the handler field so the UI work happens in handleMessage.
 * On a completed verification the handler passes the account and password captured by
 * verifyRegisterInfo to CompletePersonInfoActivity. The countdown counter and timer are shared by
 * the click handler, the timer task and the pause and stop callbacks, which reset them.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements View.OnFocusChangeListener{

	private HttpUtils http;
	private EditText userAccount;
	private EditText userPassword;
	private EditText userconfirmpassword;
	private TextView getAuthcode;
	/**
	 * Countdown seconds shown on getAuthcode. It is set back to 60 when it reaches 0 and again in
	 * onPause and onStop.
	 */
	private int recLen = 60;
	/**
	 * Timer and task of the running countdown; both are null when no countdown runs, and onPause
	 * checks timer for null to decide whether to reset the button.
	 */
	Timer timer;
	TimerTask task;
	
	private EditText smsCode;//验证码
	private DataStorageUtils helper;
	/**
	 * Set by verifyRegisterInfo and read by handler when verification succeeds, so they hold the
	 * values from the last submitted form.
	 */
	private String user_account;
	private String user_password;
	private MineApplication mainApplication;
	private String regex = "^[A-Za-z0-9]+$";//数字字母组合正则表达式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_old);
		// Initialises the SDK before the event handler is registered and before any code can be
		// requested.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		helper = new DataStorageUtils(getApplicationContext());
		initView();
		EventHandler eh=new EventHandler(){ 
		    @Override 
		    public void afterEvent(int event, int result, Object data) {
		        // The arguments are packed into a Message for handler, which unpacks event from
		        // arg1, result from arg2 and the payload from obj.
		        Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
		    }
		};
		SMSSDK.registerEventHandler(eh);
		
	}
	
	private void initView() {
		userAccount = (EditText) findViewById(R.id.register_account);
		userPassword = (EditText) findViewById(R.id.register_password);
		userconfirmpassword = (EditText) findViewById(R.id.register_confirmPassword);
		getAuthcode = (TextView) findViewById(R.id.getAuthcode);
		smsCode = (EditText) findViewById(R.id.register_verifyCode);
		findViewById(R.id.register_back).setOnFocusChangeListener(this);
		findViewById(R.id.register_nextstep).setOnFocusChangeListener(this);
	}
	
	/**
	 * 验证注册信息是否合法
	 */
	private void verifyRegisterInfo() {
		user_account = userAccount.getText().toString().trim();
		user_password = userPassword.getText().toString().trim();
		String user_confirm_password = userconfirmpassword.getText().toString().trim();
		String smsVerifyCode = smsCode.getText().toString().trim();//短信验证码
		// Checks run in order and only the first failing one is reported; for example password
		// "abc12" with a matching confirmation and a code entered fails the length check (5 < 6).
		// Only when every check passes is the code submitted, with the account used as the phone
		// number under country code 86; the outcome arrives later in handler.
		if(TextUtils.isEmpty(user_account) || TextUtils.isEmpty(user_password)||
				TextUtils.isEmpty(user_confirm_password)) {
			toast("用户名或密码不能为空");
		} else if(TextUtils.isEmpty(smsVerifyCode)) {
			toast("验证码不能为空");
		} else if(user_password.length() < 6) {
			toast("密码不符合，应该是至少为6位长度的数字或字母或数字与字母相加");
		} else if(!user_password.equals(user_confirm_password)) {
			toast("两次输入的密码不一致");
		} else {
			SMSSDK.submitVerificationCode("86", user_account, smsVerifyCode);
		}
	}
	
	public void registerClick(View v) {
		switch (v.getId()) {
		case R.id.getAuthcode://获取短信验证码
			String phoneNumber = userAccount.getText().toString().trim();
			// An empty number only shows a toast; otherwise the code is requested and the button
			// stays disabled until the countdown ends.
			if(!TextUtils.isEmpty(phoneNumber)) {
				SMSSDK.getVerificationCode("86", phoneNumber);
				getAuthcode.setClickable(false);
				getAuthcode.setText("60s");
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// The timer runs its task on its own thread, so the decrement and the
						// label change are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recLen--;
								getAuthcode.setText(""+recLen+"s");
								if(recLen == 0) {
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
									if (task != null) {
										task.cancel();
										task = null;
									}
									getAuthcode.setText("重新发送");
									recLen = 60;
									getAuthcode.setClickable(true);
								}
							}
						});
					}
				};
				// The first tick fires after one second and then every second: the label goes 60s,
				// 59s, and so on; on the sixtieth tick recLen reaches 0, timer and task are
				// cancelled and nulled, the label shows the resend text, recLen returns to 60 and
				// the button is clickable again.
				timer.schedule(task,1000,1000);
			} else {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.register_back:
			finish();
			break;
		case R.id.register_nextstep:
			verifyRegisterInfo();
			break;

		default:
			break;
		}
	}
	Handler handler= new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event="+event);
            // Any result other than RESULT_COMPLETE counts as a failure, with data cast to
            // Throwable, whether a code was being requested or submitted.
            if (result == SMSSDK.RESULT_COMPLETE) {
            	if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证成功
            		// A completed submit event means the code matched; the stored account and
            		// password go on as extras keyed "userAccout" and "userPassword".
            		Intent intent = new Intent(RegisterActivity.this, CompletePersonInfoActivity.class);
            		intent.putExtra("userAccout", user_account);
					intent.putExtra("userPassword", user_password);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
            	} else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//已经发送
            		Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
            	}
            } else {
            	((Throwable)data).printStackTrace();
                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
            }
        };
    };
    
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown while paused and resets the label and counter, so the
		// button is usable again on return.
		if (timer != null) {
			timer.cancel();
			timer = null;
			getAuthcode.setText("重新发送");
			recLen = 60;
			getAuthcode.setClickable(true);
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the label, counter and clickability without cancelling timer or task.
		getAuthcode.setText("重新发送");
		recLen = 60;
		getAuthcode.setClickable(true);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK event handler, including the one registered in onCreate.
        SMSSDK.unregisterAllEventHandler();
	}
	private void toast(String s) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, s, 0).show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus changes on the back view are matched but do nothing; any other view falls to the
		// default branch.
		switch (v.getId()) {
		case R.id.register_back:
			
			break;

		default:
			break;
		}
	}
}
