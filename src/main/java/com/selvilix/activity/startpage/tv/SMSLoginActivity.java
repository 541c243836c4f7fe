/*
 * Logs a user in with a phone number and an SMS code, or with a username when mode is 2, then
 * opens GuideActivity. Tapping the get-code button checks the number, asks SMSSDK to send a code,
 * remembers the number and starts a 60-second countdown. Tapping login checks the fields and
 * submits the code to SMSSDK. The SDK's afterEvent callback is turned into a Message for
 * smsEventHandler, which calls sendLoginRequest once the code is verified. The canSubmit flag is
 * shared by these paths and keeps a second server request from starting while one is pending.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.CustomEditText;
import com.selvilix.activity.customview.GetCodeButton;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.ValidatorUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends NetworkRequestActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private ImageView smsCodeIcon;
	private ImageView accountIcon;
	private ImageView logoImage;
	private TextView titleText;
	private GetCodeButton getCodeButton;
	private RadioGroup radioGroup;
	private RadioButton radioIphone;
	private Button loginButton;
	private CustomEditText smsCodeInput;
	/**
	 * Holds both inputs so that onKeyDown and onKeyUp can pass key events to whichever one has
	 * focus.
	 */
	private List<CustomEditText> inputFields;

	// 1: 手机号登录, 2: 用户名登录
	private int mode = 1;

	private CustomEditText accountInput; // 手机号或者用户名输入

	/**
	 * Must run after setContentView, because every findViewById here needs the inflated layout.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.logi_back);
		backButton.setOnClickListener(this);
		accountIcon = (ImageView) findViewById(R.id.phone_account);
		smsCodeIcon = (ImageView) findViewById(R.id.phone_smscode);
		logoImage = (ImageView) findViewById(R.id.basetitle_logo);
		logoImage.setImageBitmap(transformResourceIdToBitmap(R.drawable.logo));
		logoImage
				.setImageBitmap(transformResourceIdToBitmap(R.drawable.logos));
		titleText = (TextView) findViewById(R.id.basetitle_logo_text);

		if (verifyTvVersion()) {
			titleText.setText(R.string.Ld_sms_login);
		} else {
			titleText.setText(R.string.Ld_sms_login);
		}
		
		getCodeButton = (GetCodeButton) findViewById(R.id.sms_get_smscode);
		radioGroup = (RadioGroup) findViewById(R.id.register_group);
		radioIphone = (RadioButton) findViewById(R.id.radio_iphone);
		loginButton = (Button) findViewById(R.id.sms_user_login);
		loginButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		accountInput = (CustomEditText) findViewById(R.id.sms_input_account);
		smsCodeInput = (CustomEditText) findViewById(R.id.phone_input_smscode);
		// Called only after the icons, the get-code button and both inputs are bound, since
		// refreshHints touches all of them.
		refreshHints();
		inputFields = new ArrayList<CustomEditText>();
		inputFields.add(accountInput);
		inputFields.add(smsCodeInput);

	}

	/**
	 * Sets icons, hints and get-code visibility for the current mode. Both inputs are then cleared
	 * whatever the mode, so a mode other than 1 or 2 only clears the text.
	 */
	private void refreshHints() {
		if (mode == 1) {
			accountIcon.setImageBitmap(transformResourceIdToBitmap(
					R.drawable.icon_telphone));
			smsCodeIcon.setImageBitmap(transformResourceIdToBitmap(
					R.drawable.icon_password));
			getCodeButton.setVisibility(View.VISIBLE);
			accountInput.setHint(R.string.hint_phone);
			smsCodeInput.setHint(R.string.hint_authcode);
		} else if (mode == 2) {
			accountIcon.setImageBitmap(transformResourceIdToBitmap(
					R.drawable.icon_user));
			smsCodeIcon.setImageBitmap(transformResourceIdToBitmap(
					R.drawable.icon_password));
			getCodeButton.setVisibility(View.GONE);
			accountInput.setHint(R.string.username_for_register);
			smsCodeInput.setHint(R.string.hint_password);
		}
		accountInput.setText("");
		smsCodeInput.setText("");

	}

	/**
	 * Checks run in a fixed order: network, then a non-empty field, then phone format. Only the
	 * first failure shows a toast, and the SDK reports the send result later through
	 * smsEventHandler.
	 */
	private void requestSmsCode() {
		if (checkNetWork()) {
			if (!TextUtils.isEmpty(accountInput.getText().toString())) {
				if (ValidatorUtils
						.isPhoneNumber(accountInput.getText().toString())) {
					SMSSDK.getVerificationCode("86", accountInput.getText()
							.toString());
					// The number is stored when the code is requested, and submitLogin later sends
					// this stored number with the code, not the field's current text.
					phoneNumber = accountInput.getText().toString();
					// 开始计时
					getCodeButton.startCountdown("#9D9D9D", "#ffffff", 60,
							1000, R.string.user_getAuthcode);

				} else {
					toast("当前手机号码不符合规范，请重新输入");
				}

			} else {
				toast("手机号码不能为空");
			}

		} else {
			toast("当前网络不可用，请确保网络连接通畅");
		}
	}

	/** 提交 */
	private void submitLogin() {
		// Mode 1 checks locally, then sends the code to SMSSDK for verification. The server
		// request starts only after the SDK confirms the code.
		if (mode == 1) {
			if (checkNetWork()) {
				// When canSubmit is false a request is already pending, and the tap is ignored
				// with no message.
				if (canSubmit) {
					if (TextUtils.isEmpty(accountInput.getText().toString())) {
						toast("手机号码不能为空");
					} else if (TextUtils.isEmpty(smsCodeInput.getText()
							.toString())) {
						toast("验证码不能为空");
					} else {
						if (ValidatorUtils.isPhoneNumber(accountInput.getText()
								.toString())) {
							// A correct code leads to EVENT_SUBMIT_VERIFICATION_CODE with
							// RESULT_COMPLETE in smsEventHandler, which then calls
							// sendLoginRequest.
							SMSSDK.submitVerificationCode("86", phoneNumber,
									smsCodeInput.getText().toString());
						} else {
							toast("当前手机号码不符合规范，请重新输入");
						}
					}

				}
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
		} else if (mode == 2) {
			if (checkNetWork()) {
				if (canSubmit) {
					if (TextUtils.isEmpty(accountInput.getText().toString())) {
						toast("用户名不能为空");
					} else if (!ValidatorUtils.isValidPassword(accountInput
									.getText().toString())) {
						toast("当前用户名不符合规范，用户名必须是6-16位的数字或字母");
					} else {
						// In mode 2 no SMS step is used, and the request goes straight to the
						// server.
						sendLoginRequest();
					}

				}
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
		}

	}

	/**
	 * Set false when a request starts. It is set true again by the listed error ret codes, a JSON
	 * error, onFailure and onRestart. After ret "0" it stays false because the activity is
	 * leaving.
	 */
	private boolean canSubmit = true;

	/** 发送登录请求 */
	private void sendLoginRequest() {
		// Checked again here because smsEventHandler can call this directly, not only through
		// submitLogin.
		if (canSubmit) {
			canSubmit = false;
			// Mode 1 uses the number stored when the code was requested, and any other mode reads
			// the account field.
			account = mode == 1 ? phoneNumber : accountInput.getText()
					.toString();
			loginParams = new HashMap<String, String>();
			loginParams.put("userinforMobile", account);
			// Time is in whole seconds. For example, 1700000000123 ms gives "1700000000".
			long time = System.currentTimeMillis() / 1000;
			loginParams.put("time", time + "");
			// The sign is the md5 of the account, the time and a fixed key joined with no
			// separator. For example, account "abc" and time 100 hash the text "abc100" followed
			// by the key.
			String sn = MiscUtils.md5(account + time
					+ "YOUR_SIGN_SECRET");
			loginParams.put("sign", sn);
			// applyHttpRequest comes from the base class and reports the outcome through the
			// Callback below.
			applyHttpRequest(ConstantUrl.SMS_LOGIN, loginParams,
					new HttpHelper.Callback() {

						@Override
						public void onStart(String url) {
						}

						@Override
						public void onLoading(long count, long current,
								boolean upload) {
							// 请求进度
						}

						@Override
						public void onSuccess(String result) {
							// 请求成功
							try {
								// Any missing field makes getString throw JSONException, which
								// jumps to the catch block and re-enables submitting.
								JSONObject object = new JSONObject(result);
								String ret = object.getString("ret");
								// Only "0" means success. The profile fields are saved in a fixed
								// order, and any missing one throws before loginMark is set.
								if ("0".equals(ret)) {
									toast("登录成功");
									putString("nickname",
											object.getString("nickname"));
									putString("mobile",
											object.getString("mobile"));
									putString("weight",
											object.getString("weight"));
									putString("height",
											object.getString("height"));
									putString("userinforUserId",
											object.getString("userinforUserId"));
									putString("headimagesURL",
											object.getString("headimagesURL"));
									putString("sex",
											object.getString("sex"));
									putString("birth",
											object.getString("birth"));
									putString("userinforAge",
											object.getString("userinforAge"));
									// 1 marks the user as logged in.
									putInt("loginMark", 1); // 标记已登录
									// Saves the account as "ac:" and the account followed by "/",
									// together with the avatar URL and nickname.
									DataStorageUtils.savePersonData(
											SMSLoginActivity.this,
											"ac:",
											account + "/",
											object.getString("headimagesURL"),
											object.getString("nickname"));
									// Navigation goes through exitHandler with what = 0, the only
									// message it acts on.
									exitHandler.sendEmptyMessage(0);

								} else if ("1".equals(ret)) {
									toast("携带参数错误");
									// Each handled error code turns canSubmit back on so the user
									// can try again.
									canSubmit = true;
								} else if ("2".equals(ret)) {
									toast("用户名已存在");
									canSubmit = true;
								} else if ("3".equals(ret)) {
									toast("请求超时");
									canSubmit = true;
								} else if ("99".equals(ret)) {
									toast("服务器异常");
									canSubmit = true;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								toast("登录失败");
								canSubmit = true;
							}

						}

						// On a network-level failure the error is logged, a generic toast is shown
						// and submitting is allowed again.
						@Override
						public void onFailure(int errorNo, String msg) {
							// 请求失败
							canSubmit = true;
							Log.i("freeRegister", "code:" + errorNo + "+msg:"
									+ msg);
							toast("登录失败");
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// Routes clicks from the three views that initViews registered with this listener.
		switch (view.getId()) {
		case R.id.sms_get_smscode:
			requestSmsCode();
			break;

		case R.id.sms_user_login:
			submitLogin();
			break;
		case R.id.logi_back:
			finish();
			break;
		default:
			break;
		}

	}

	private String phoneNumber;
	private Map<String, String> loginParams;
	/**
	 * Built while the activity is constructed on the main thread, so its messages, toasts
	 * included, are handled there even when SDK callbacks come from another thread.
	 */
	Handler smsEventHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The fields match afterEvent in onCreate: arg1 is the event, arg2 is the result and
			// obj is the data.
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			if (result == SMSSDK.RESULT_COMPLETE) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					sendLoginRequest();

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					toast("验证码已经发送");

				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					toast("获取国家列表成功");
				}
			} else {
				((Throwable) data).printStackTrace();
				// On failure the SDK data is treated as a Throwable whose message is JSON. A toast
				// appears only when status is above zero and detail is not empty, and a message
				// that is not JSON gives a generic toast.
				try {
					JSONObject object = new JSONObject(
							((Throwable) data).getMessage());
					String des = object.optString("detail");
					int status = object.optInt("status");
					if (status > 0 && !TextUtils.isEmpty(des)) {
						if (status == 477) {// 当天发送次数已达上限
							Toast.makeText(SMSLoginActivity.this,
									"当前手机号码在SMSSDK平台内每天最多可发送短信5条", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(SMSLoginActivity.this, des,
									Toast.LENGTH_LONG).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("操作失败，请稍后重试");
				}
			}

		};
	};

	/**
	 * setContentView must come before initViews, and initSDK before registerEventHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_sms_login);
		SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
		initViews();
		// Forwards every SDK event to smsEventHandler so it is handled on the main thread.
		SMSSDK.registerEventHandler(new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsEventHandler.sendMessage(msg);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the SDK callbacks so that no event is posted for this activity after it is
		// destroyed.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * A key goes first to the focused CustomEditText. If that field consumes it, the activity's
	 * default handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (inputFields != null && inputFields.size() > 0) {
			for (CustomEditText et : inputFields) {
				if (et.isFocused()) {
					if (et.onKeyDown(keyCode, event)) {
						log("et.onKeyDown");
						return true;
					}
				}
			}
		}
		log("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles key-up the same way onKeyDown handles key-down, so both halves of a key press go to
	 * the same field.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (inputFields != null && inputFields.size() > 0) {
			for (CustomEditText et : inputFields) {
				if (et.isFocused()) {
					if (et.onKeyUp(keyCode, event)) {
						log("et.onKeyUp");
						return true;
					}
				}
			}
		}
		log("onKeyUp");
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Written in sendLoginRequest and read in onSuccess to save the person data.
	 */
	String account=null;
	/**
	 * Message 0 opens GuideActivity, then closes this activity and the others through the
	 * base-class helpers.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				activityPageChange(GuideActivity.class, null, false);
				finishAll();
				destroyActivity();
				break;

			default:
				break;
			}

		}
	};


	/**
	 * Returning to this activity allows submitting again, even if an earlier request left
	 * canSubmit false.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!canSubmit) {
			canSubmit = true;
		}
		removeActivity();
	}


}
