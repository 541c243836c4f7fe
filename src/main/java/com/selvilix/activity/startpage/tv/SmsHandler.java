/*
 * Reads back the fields SmsEventHandler packs into each message. On a complete result, a submitted
 * code leads to the page's submitRegister and a sent code shows a toast. Any other result treats
 * the payload as a Throwable whose message is parsed as JSON.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册页面的短信验证结果: 验证码提交成功后提交注册, 出错时显示原因.
 */
class SmsHandler extends Handler {

	private final PhoneRegisterActivity activity;

	SmsHandler(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
				activity.submitRegister();
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				activity.toast("验证码已经发送");
			}
		} else {
			((Throwable) data).printStackTrace();
			try {
				// The error message must be a JSON object; any other text lands in the catch,
				// which shows a generic retry toast.
				JSONObject object = new JSONObject(((Throwable) data).getMessage());
				String des = object.optString("detail");
				int status = object.optInt("status");
				// Nothing is shown when status is zero or missing, or when detail is empty.
				if (status > 0 && !TextUtils.isEmpty(des)) {
					if (status == 477) {// 当天发送次数已达上限
						Toast.makeText(activity, "当前手机号码在SMSSDK平台内每天最多可发送短信5条", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, des, Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.toast("操作失败，请稍后重试");
			}
		}
	}
}
