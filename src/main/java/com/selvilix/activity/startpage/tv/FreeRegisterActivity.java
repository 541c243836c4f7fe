/*
 * Registers a free account from a username and two password fields. clickButton checks the network
 * and the fields, then submitRegister compares the two passwords, builds a signed parameter map
 * and passes it to applyHttpRequest with a FreeRegisterCallback. The registerEnabled flag gates
 * both buttons. It is cleared while a request or page change is under way, and set back on a
 * password mismatch or when the activity restarts.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.ledongym.R;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 免费用户注册页面
 * */
public class FreeRegisterActivity extends NetworkRequestActivity {

	private EditText accountInput, passwordInput, passwordAgainInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_register);
		addActivity();
		initViews();
	}

	private void initViews() {
		accountInput = (EditText) findViewById(R.id.free_input_account);
		passwordInput = (EditText) findViewById(R.id.free_input_password);
		passwordAgainInput = (EditText) findViewById(R.id.free_input_password_again);
	}

	/**
	 * 触摸事件
	 * */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.free_user_register:// 注册
			if (checkNetWork()) {
				// A false flag means a submit or page change is already pending, so the tap is
				// ignored without any toast.
				if (registerEnabled) {
					if (TextUtils.isEmpty(accountInput.getText().toString())) {
						toast("用户名不能为空");
						return;
					}
					if (TextUtils.isEmpty(passwordInput.getText().toString())
							|| TextUtils.isEmpty(passwordAgainInput.getText()
									.toString())) {
						toast("密码不能为空");
						return;
					}
					if (!ValidationUtils.isValidPassword(accountInput
							.getText().toString())) {
						toast("当前用户名不符合规范，用户名必须是6-16位的数字或字母");
						return;
					}
					if (!ValidationUtils.isValidPassword(passwordInput
							.getText().toString())) {
						toast("当前密码不符合规范，密码必须是6-16位的数字或字母");
						return;
					}
					// submitRegister checks registerEnabled again itself, so it does not rely on
					// this outer check.
					submitRegister();
				}
			} else {
				toast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		case R.id.free_user_register_phone:// 手机快速注册
			if (registerEnabled) {
				// Cleared before leaving so a second tap cannot open the phone page twice;
				// onRestart sets it back on return.
				registerEnabled = false;
				activityPageChange(PhoneRegisterActivity.class, null, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True while no submit or page change is pending.
	 */
	boolean registerEnabled = true;
	private Map params;

	/**
	 * 提交注册信息
	 * */
	private void submitRegister() {
		if (registerEnabled) {
			registerEnabled = false;
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			String passwordAgain = passwordAgainInput.getText().toString();
			// No request is sent on a mismatch, so the flag is released at once.
			if (!password.equals(passwordAgain)) {
				toast("两次输入的密码不一致，请核实后重新输入");
				registerEnabled = true;
			} else {
				params = new HashMap();
				params.put("accountName", account);
				// Only the MD5 of the password is sent, and the same hash feeds the signature.
				String tPassword = MiscUtils.md5(password);
				params.put("accountPassword", tPassword);
				// Seconds since the epoch: 1700000000123 ms becomes 1700000000, sent as a decimal
				// string and also used in the sign.
				long currentTime = System.currentTimeMillis() / 1000;
				params.put("time", currentTime + "");
				// The sign is the MD5 of account, hashed password, time and a fixed suffix,
				// concatenated in that order, so changing any of them or their order changes it.
				String sign = MiscUtils.md5(account + tPassword
						+ currentTime
						+ "SIGN_SECRET_PLACEHOLDER");
				params.put("sign", sign);
				applyHttpRequest(ConstantUrl.REGISTER_IN, params,
						new FreeRegisterCallback(this));
			}
		}
	}

	Handler handler = new FreeRegisterHandler(this);

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-enables the buttons that were disabled before leaving, for example when coming back
		// from the phone page.
		if (!registerEnabled) {
			registerEnabled = true;
		}
	}

}
