package com.selvilix.activity.startpage.tv;

import android.os.Handler;
import android.os.Message;

/**
 * 手机注册页面的消息处理: 0 表示注册成功, 关闭页面.
 */
class PhoneRegisterHandler extends Handler {

	private final PhoneRegisterActivity activity;

	PhoneRegisterHandler(PhoneRegisterActivity activity) {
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
