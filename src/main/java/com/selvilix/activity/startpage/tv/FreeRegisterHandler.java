package com.selvilix.activity.startpage.tv;

import android.os.Handler;
import android.os.Message;

/**
 * 免费注册页面的消息处理: 0 表示注册成功, 关闭页面.
 */
class FreeRegisterHandler extends Handler {

	private final FreeRegisterActivity activity;

	FreeRegisterHandler(FreeRegisterActivity activity) {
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
