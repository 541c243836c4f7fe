/*
 * Receives SMS SDK verification events and reposts each one to the phone page's smsHandler, with
 * the event in arg1, the result in arg2 and the payload in obj.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Message;

import cn.smssdk.EventHandler;

/**
 * 短信验证SDK的事件, 转交给手机注册页面的 smsHandler 在主线程处理.
 */
class SmsEventHandler extends EventHandler {

	private final PhoneRegisterActivity activity;

	SmsEventHandler(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterEvent(int event, int result, Object data) {
		Message msg = new Message();
		msg.arg1 = event;
		msg.arg2 = result;
		msg.obj = data;
		activity.smsHandler.sendMessage(msg);
	}
}
