/*
 * Drives a password-reset screen in two stages: the number typed in accountInput gets an SMS code
 * through SMSSDK, and the submit button checks the inputs and hands that code to SMSSDK for
 * verification. SMSSDK results come back through the EventHandler registered in onCreate, which
 * copies them into a Message and posts it to smsHandler. When smsHandler sees a completed code
 * submission, it calls resetPassword, which sends the hashed password, a timestamp and a signature
 * to the server. The submitEnabled flag is shared by verifySmsCode, resetPassword and the HTTP
 * callbacks, and it blocks a second submission while one is in progress.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.customview.GetCodeButton;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpRequestHelper;
import com.selvilix.utils.SignUtils;
import com.selvilix.utils.ValidationUtils;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends NetworkRequestActivity implements View.OnClickListener {

	private ImageView logoImage;//头部logo
	private TextView titleText;// 主标题
	private ImageButton backButton; // 返回按钮
	private GetCodeButton getCodeButton;//获取验证码按钮
	//选择方式
	private RadioGroup registerGroup;
	private RadioButton radioIphone;

	/** 再次输入密码部分的容器 */
	private LinearLayout againLayout;
	private CustomEditText accountInput;//手机号码输入框
	private CustomEditText smsCodeInput;//短信验证码输入框
	private CustomEditText passwordInput;// 密码输入框
	private CustomEditText passwordAgainInput;// 密码再次输入框

	private Button submitButton; //提交按钮

	//需要转发按键事件的输入框
	private List<CustomEditText> editTexts;
	//输入框左边的图片
	private ImageView accountIcon;
	private ImageView smsCodeIcon;
	private ImageView passwordIcon;
	private ImageView passwordAgainIcon;
	//当前模式，1 表示手机验证
	private int mode = 1;

	/**
	 * True while a new submission may start. resetPassword clears it before doing anything else.
	 * It is set back on a password mismatch, on the ret codes 1, 2, 3 and 99, on a JSON parse
	 * error, on HTTP failure, and in onRestart.
	 */
	private boolean submitEnabled = true;
	private Map<String, String> params;
	/**
	 * Set only after requestSmsCode has validated the number. verifySmsCode submits the code
	 * against this value rather than the current input, so editing the field after requesting a
	 * code does not change which number is verified.
	 */
	private String phoneNumber;//记录请求验证码时的手机号码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_forget_pas);

		// Records the policy consent and initializes MobSDK before SMSSDK.registerEventHandler is
		// called below.
		MobSDK.submitPolicyGrantResult(true, null);
		MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

		initViews();
		// The callback packs event, result and data into arg1, arg2 and obj. handleMessage then
		// runs on the thread whose looper smsHandler was created on, and the UI work happens
		// there.
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		});
	}


	/**
	 * 初始化相关组件
	 */
	private void initViews() {

		//左侧返回按键
		backButton = (ImageButton) findViewById(R.id.logi_back);
		backButton.setOnClickListener(this);

		//输入框左边的图标
		accountIcon = (ImageView)  findViewById(R.id.phone_account);
		smsCodeIcon = (ImageView)  findViewById(R.id.phone_smscode);
		passwordIcon = (ImageView)  findViewById(R.id.phone_password);
		passwordAgainIcon = (ImageView)  findViewById(R.id.phone_password_again);

		//最上方的logo
		logoImage = (ImageView) findViewById(R.id.basetitle_logo);
		logoImage.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.logo));
		logoImage.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.logos));
		//最上方的标题
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);
		if (verifyTvVersion()) {
			titleText.setText(R.string.Ld_gorget);
		} else {
			titleText.setText(R.string.Ld_gorget);
		}
		//再次输入密码部分的容器
		againLayout = (LinearLayout) findViewById(R.id.lin_agin);
		//获取验证码
		getCodeButton = (GetCodeButton) findViewById(R.id.phone_get_smscode);
		//验证方式选择
		registerGroup = (RadioGroup) findViewById(R.id.register_group);
		//手机号码验证
		radioIphone = (RadioButton) findViewById(R.id.radio_iphone);
		// 提交按钮
		submitButton = (Button) findViewById(R.id.phone_user_register);

		submitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);

		//初始化
		accountInput = (CustomEditText) findViewById(R.id.phone_input_account);
		smsCodeInput = (CustomEditText) findViewById(R.id.phone_input_smscode);
		passwordInput = (CustomEditText) findViewById(R.id.phone_input_password);
		passwordAgainInput = (CustomEditText) findViewById(R.id.phone_input_password_again);

		// Needs the icons, inputs and getCodeButton found above, or the setters inside it would
		// hit null fields.
		resetInputs();

		// The list order is the order in which onKeyDown and onKeyUp look for a focused field to
		// forward keys to.
		editTexts = new ArrayList<CustomEditText>();
		editTexts.add(accountInput);
		editTexts.add(passwordInput);
		editTexts.add(passwordAgainInput);
		editTexts.add(smsCodeInput);
	}



	/**
	 * 重置界面内容
	 */
	private void resetInputs() {
		//手机验证
		if(mode==1){
			// mode starts at 1, so this branch sets the phone-verification icons, hints and
			// visible sections. The clearing below runs whatever the mode is.
			accountIcon.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.icon_telphone));
			smsCodeIcon.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.icon_password));
			passwordIcon.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.icon_pin));
			passwordAgainIcon.setImageBitmap(this.transformResourceIdToBitmap(R.drawable.icon_pin));
			getCodeButton.setVisibility(View.VISIBLE);
			againLayout.setVisibility(View.VISIBLE);
			accountInput.setHint(R.string.hint_phone);
			smsCodeInput.setHint(R.string.hint_authcode);
			passwordInput.setHint(R.string.hint_password);
			passwordAgainInput.setHint(R.string.hint_aginpassword);
		}
		//清空输入框
		accountInput.setText("");
		smsCodeInput.setText("");
		passwordInput.setText("");
		passwordAgainInput.setText("");
	}
	/**
	 * 请求获取短信验证码
	 */
	private void requestSmsCode() {
		// Checks run in order: network, then empty number, then mobile format. The first failure
		// shows a toast and stops, so no SMS is sent and phoneNumber keeps its earlier value.
		if (checkNetWork()) {
			if (!TextUtils.isEmpty(accountInput.getText().toString())) {
				if (ValidationUtils.isMobileNumber(accountInput.getText().toString())) {
					//请求发送短信
					SMSSDK.getVerificationCode("86", accountInput.getText().toString());
					this.phoneNumber = accountInput.getText().toString();
					//请求倒计时
					getCodeButton.startCountdown("#9D9D9D", "#ffffff", 60, 1000, R.string.user_getAuthcode);
				} else {
					toast("\u5f53\u524d\u624b\u673a\u53f7\u7801\u4e0d\u7b26\u5408\u89c4\u8303\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				}
			} else {
				toast("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			}
		} else {
			toast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u8fde\u63a5\u901a\u7545");
		}
	}
	
	/**
	 * 验证短信验证码
	 */
	private void verifySmsCode() {
		// Acts only in mode 1 with submitEnabled true; otherwise it returns silently. Checks run
		// in order: empty number, empty code, either password empty, mobile format, then the
		// password rule applied to the first password only. Comparing the two passwords is left to
		// resetPassword, which runs only after SMSSDK accepts the code.
		if (this.mode == 1) {
			if (checkNetWork()) {
				if (submitEnabled) {
					if (TextUtils.isEmpty(accountInput.getText().toString())) {
						toast("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
					} else {
						if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
							toast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
						} else {
							if (TextUtils.isEmpty(passwordInput.getText().toString())
									|| TextUtils.isEmpty(passwordAgainInput.getText().toString())) {
								toast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							} else {
								 if (!ValidationUtils.isMobileNumber(accountInput.getText().toString())) {
									toast("\u5f53\u524d\u624b\u673a\u53f7\u7801\u4e0d\u7b26\u5408\u89c4\u8303\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
								} else if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
									toast("\u5f53\u524d\u5bc6\u7801\u4e0d\u7b26\u5408\u89c4\u8303\uff0c\u5bc6\u7801\u5fc5\u987b\u662f6-16\u4f4d\u7684\u6570\u5b57\u6216\u5b57\u6bcd");
								} else {
									//验证提交
									mobile = phoneNumber;
									// mobile is copied from phoneNumber first, because
									// resetPassword runs later from smsHandler and must send the
									// number the code was requested for.
									SMSSDK.submitVerificationCode("86", phoneNumber, smsCodeInput.getText().toString());
								}
							}
						}
					}
				}
			} else {
				toast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u8fde\u63a5\u901a\u7545");
			}
		}
	}

	//提交重置密码请求
	private void resetPassword(){
		String psd1 = null;
		String pas = null;
		if(submitEnabled){
			// Cleared before building the request, so a repeated submit-complete event cannot
			// start a second request while one is in flight.
			submitEnabled = false;
			if (this.mode == 1) {//手机号码验证
				//使用提交验证码时记录的手机号码
				pas = passwordInput.getText().toString();
				psd1 = passwordAgainInput.getText().toString();

			} else if (this.mode == 2) {
				mobile = accountInput.getText().toString();
				pas = passwordInput.getText().toString();
				psd1 = smsCodeInput.getText().toString();
			}
			// For example, "abc123" against "abc124" shows a toast, re-enables submission and
			// sends nothing.
			if (!pas.equals(psd1)){
				toast("\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u6838\u5b9e\u540e\u91cd\u65b0\u8f93\u5165");
				submitEnabled = true;
			}else {
				params = new HashMap<String, String>();
				params.put("userinforMobile",mobile);

				// The hashed value, not the plain text, is what is sent, signed and later saved on
				// success.
				String password = SignUtils.hash(pas);
				params.put("accountPassword",password);

				// Seconds since the epoch; for example, 12345678 ms becomes 12345.
				long time = System.currentTimeMillis() / 1000L;
				params.put("time",time+"");

				// Joins mobile, hashed password, time and a fixed suffix with no separators and
				// hashes the result. The sign therefore depends on all three sent values.
				String source = mobile+password+time+ "YOUR_SIGN_SECRET";
				String sign = SignUtils.hash(source);
				params.put("sign",sign);

				applyHttpRequest(ConstantUrl.FORGET_PASS, params, new HttpRequestHelper.HttpCallback() {

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// getString throws if "ret" is missing, and the catch below re-enables
							// submission. A ret value other than 0, 1, 2, 3 or 99 matches no
							// branch, shows nothing and leaves submitEnabled as it is.
							String ret = obj.getString("ret");
							if("0".equals(ret)){
								toast("\u4fee\u6539\u6210\u529f");
								// Saves "<mobile>/<hashed password>" under "ac:", then posts
								// message 0 so finishHandler closes the screen.
								DataStorageUtils.savePersonData(ForgetPasswordActivity.this,
										"ac:",new StringBuilder(String
												.valueOf(mobile)).append("/").append(password).toString(), null, null);
								//关闭页面
								finishHandler.sendEmptyMessage(0);

							}else if("1".equals(ret)){
								toast("\u643a\u5e26\u53c2\u6570\u9519\u8bef");
								submitEnabled =true;
							}else if("2".equals(ret)){
								toast("\u7528\u6237\u540d\u5df2\u5b58\u5728");
								submitEnabled =true;
							}else if("3".equals(ret)){
								toast("\u8bf7\u6c42\u8d85\u65f6");
								submitEnabled = true;
							}else if("99".equals(ret)){
								toast("\u670d\u52a1\u5668\u5f02\u5e38");
								submitEnabled =true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							submitEnabled =true;
						}
					}

					@Override
					public void onMessage(String data) {

					}

					@Override
					public void onFailure(int code, String msg) {
						// Re-enables submission and logs the code and message before showing a
						// toast.
						submitEnabled =true;
						Log.i("freeRegister", "code:"+code+"+msg:"+msg);
						toast("\u4fee\u6539\u5931\u8d25");
					}

					@Override
					public void onProgress(long total, long current, boolean isUploading) {

					}

				});
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// The submit button leads to resetPassword only indirectly: verifySmsCode submits the
		// code, and smsHandler calls resetPassword when SMSSDK reports success.
		switch (v.getId()) {
		case R.id.phone_get_smscode://获取验证码
			requestSmsCode();
			break;
		case R.id.phone_user_register://提交
			verifySmsCode();
			break;
		case R.id.logi_back://返回登陆界面
			finish();
			break;
		}
	}

	//提交时的手机号码
	String mobile = null;
	//处理短信验证结果
	Handler smsHandler = new Handler() {

		// On RESULT_COMPLETE it dispatches on the event: a submitted code calls resetPassword, and
		// the other two listed events show toasts. Otherwise the throwable's message is parsed as
		// JSON. A positive status with a non-empty detail shows a long toast and returns, and
		// status 477 replaces the detail with its own fixed text. A message that is not JSON shows
		// a generic toast. JSON with no positive status or no detail shows nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

					//提交验证码成功，请求服务器重置密码
					resetPassword();

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// 获取验证码成功

					toast("\u9a8c\u8bc1\u7801\u5df2\u7ecf\u53d1\u9001");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					// 返回支持发送验证码的国家列表
					toast("\u83b7\u53d6\u56fd\u5bb6\u5217\u8868\u6210\u529f");
				}
			} else {
				// Assumes SMSSDK passes a Throwable as data whenever result is not
				// RESULT_COMPLETE.
				Throwable throwable = (Throwable) data;
				throwable.printStackTrace();

				try {
					JSONObject obj = new JSONObject(throwable.getMessage());
					String des = obj.optString("detail");
					int status = obj.optInt("status");
					if (status > 0 && !TextUtils.isEmpty(des)) {
						if (status == 477) {
							Toast.makeText(ForgetPasswordActivity.this, "\u5f53\u524d\u624b\u673a\u53f7\u7801\u5728SMSSDK\u5e73\u53f0\u5185\u6bcf\u5929\u6700\u591a\u53ef\u53d1\u9001\u77ed\u4fe15\u6761", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(ForgetPasswordActivity.this, des, Toast.LENGTH_LONG).show();
						}

						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}
			}
		}
	};

	/**
	 * 用于关闭本界面
	 */
	private Handler finishHandler = new Handler() {
		// Only what == 0 is handled; other codes are ignored. It is posted from the HTTP success
		// callback, so destroyActivity runs from this handler's message queue.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 自动关闭界面
			case 0:
				destroyActivity();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK event handler, including the one registered in onCreate, so no more
		// results are posted to smsHandler.
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go first to the focused CustomEditText. If it consumes the key, the activity's own
		// handling is skipped; otherwise super handles it.
		if (editTexts != null && editTexts.size() > 0) {
			for (CustomEditText et : editTexts) {
				if (et.isFocused() && et.onKeyDown(keyCode, event)) {
					log("et.onKeyDown");
					return true;
				}
			}
		}
		log("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same forwarding rule as onKeyDown, applied to key releases.
		if (editTexts != null && editTexts.size() > 0) {
			for (CustomEditText et : editTexts) {
				if (et.isFocused() && et.onKeyUp(keyCode, event)) {
					log("et.onKeyUp");
					return true;
				}
			}
		}
		log("onKeyUp");
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Unblocks submission when the screen returns to the foreground, so a submission left
		// blocked can be retried.
		super.onRestart();
		if (submitEnabled == false)
			submitEnabled = true;
		removeActivity();
	}
}
