/*
 * Handles register-page messages on the handler's looper: message code 0 closes the page through
 * destroyActivity on the activity given at construction, and any other code is dropped.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Handler;
import android.os.Message;

import com.selvilix.activity.base.FoudationActivity;

/**
 * 注册页面 (免费注册, 手机注册经 PhoneRegisterHandler) 的消息处理: 0 表示注册成功, 关闭页面.
 */
class FreeRegisterHandler extends Handler {

	private final FoudationActivity activity;

	FreeRegisterHandler(FoudationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.destroyActivity();
			break;
		default:
			break;
		}
	}
}
