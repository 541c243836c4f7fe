/*
 * Registers an account by phone number after SMS verification. The code button validates the
 * number, asks SMSSDK for a code with country code 86, stores the number in phString and starts a
 * countdown on the button. The register button validates every field and submits the typed code
 * for the stored number. submitRegister checks that the passwords match and sends phString with a
 * hashed password, timestamp and MD5 signature to the same register URL as the free page, using a
 * PhoneRegisterCallback. SMSSDK is initialised and given an event handler in onCreate, and all its
 * handlers are removed in onDestroy.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.activity.customview.GetCodeButton;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机注册用户界面
 * */
public class PhoneRegisterActivity extends NetworkRequestActivity {

	/**
	 * Number the last code was requested for; verification and the account name use this value,
	 * not the field's current text.
	 */
	public String phString;
	private EditText phoneInput, smsCodeInput, passwordInput,
			passwordAgainInput;
	private GetCodeButton getCodeButton;

	Handler smsHandler = new SmsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		// Done before the event handler is registered and before any code request can be made.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		addActivity();
		initViews();
		// Registered after the views exist; onDestroy unregisters it.
		SMSSDK.registerEventHandler(new SmsEventHandler(this));
	}

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.phone_input_account);
		smsCodeInput = (EditText) findViewById(R.id.phone_input_smscode);
		passwordInput = (EditText) findViewById(R.id.phone_input_password);
		passwordAgainInput = (EditText) findViewById(R.id.phone_input_password_again);
		getCodeButton = (GetCodeButton) findViewById(R.id.phone_get_smscode);
	}

	/**
	 * 触摸事件
	 * */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.phone_get_smscode:// 获取短信验证码
			if (checkNetWork()) {
				if (TextUtils.isEmpty(phoneInput.getText().toString())) {
					toast("手机号码不能为空");
					return;
				} else if (!ValidationUtils.isMobileNumber(phoneInput.getText()
						.toString())) {
					toast("当前手机号码不符合规范，请重新输入");
					return;
				}
				// Every request uses 86 as the country code.
				SMSSDK.getVerificationCode("86", phoneInput.getText()
						.toString());
				// Set only after the number passes validation and the code request has been made.
				phString = phoneInput.getText().toString();
				getCodeButton.startCountdown("#9D9D9D", "#ffffff", 30,
						800,
						R.string.user_getAuthcode);
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		case R.id.phone_user_register:// 注册
			if (checkNetWork()) {
				// While the flag is false a registration is pending, so further taps are ignored.
				if (registerEnabled) {
					if (TextUtils.isEmpty(phoneInput.getText().toString())) {
						toast("手机号码不能为空");
						return;
					}
					if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
						toast("验证码不能为空");
						return;
					}
					if (TextUtils.isEmpty(passwordInput.getText().toString())
							|| TextUtils.isEmpty(passwordAgainInput.getText()
									.toString())) {
						toast("密码不能为空");
						return;
					}
					if (!ValidationUtils.isMobileNumber(phoneInput.getText().toString())) {
						toast("当前手机号码不符合规范，请重新输入");
						return;
					}
					/*
					 * 检验新设置的密码是否符合规范
					 */
					if (!ValidationUtils.isValidPassword(passwordInput
							.getText().toString())) {
						toast("当前密码不符合规范，密码必须是6-16位的数字或字母");
						return;
					}
					// Sends the typed code for phString. This method submits only the code; the
					// account request is built in submitRegister, which this method does not call.
					SMSSDK.submitVerificationCode("86", phString, smsCodeInput
							.getText().toString());
				}
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new PhoneRegisterHandler(this);

	boolean registerEnabled = true;
	private Map params;

	/**
	 * Follows the same flow as the free page. The flag is cleared up front and restored on a
	 * mismatch. Otherwise the phone number is sent as accountName along with the MD5 password, a
	 * seconds timestamp, and the MD5 of account, hashed password, time and a fixed suffix.
	 */
	final void submitRegister() {
		if (registerEnabled) {
			registerEnabled = false;
			String account = phString;
			String password = passwordInput.getText().toString();
			String passwordAgain = passwordAgainInput.getText().toString();
			if (!password.equals(passwordAgain)) {
				toast("两次输入的密码不一致，请核实后重新输入");
				registerEnabled = true;
			} else {
				params = new HashMap();
				params.put("accountName", account);
				String tPassword = MiscUtils.md5(password);
				params.put("accountPassword", tPassword);
				long currentTime = System.currentTimeMillis() / 1000;
				params.put("time", currentTime + "");
				String sign = MiscUtils.md5(account + tPassword
						+ currentTime
						+ "SIGN_SECRET_PLACEHOLDER");
				params.put("sign", sign);
				applyHttpRequest(ConstantUrl.REGISTER_IN, params,
						new PhoneRegisterCallback(this));
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!registerEnabled) {
			registerEnabled = true;
		}
		// Besides re-enabling the flag, removeActivity is called each time this activity restarts.
		removeActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every handler registered with SMSSDK, not only the one added in onCreate.
		SMSSDK.unregisterAllEventHandler();
	}

}
