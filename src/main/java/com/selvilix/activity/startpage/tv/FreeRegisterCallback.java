/*
 * Parses the registration response: on ret "0" it stores nine user fields and a login mark, then
 * sends message 0 to the handler; on other codes, parse errors or transport failure it re-enables
 * submission.
 */
package com.selvilix.activity.startpage.tv;

import android.os.Handler;
import android.util.Log;

import com.selvilix.activity.base.NetworkRequestActivity;
import com.selvilix.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求的回调 (免费注册, 手机注册经 PhoneRegisterCallback): 成功时保存用户信息并通知页面关闭,
 * 失败时提示并允许再次提交.
 */
class FreeRegisterCallback implements HttpHelper.Callback {

	private final NetworkRequestActivity activity;
	private final Handler handler;

	FreeRegisterCallback(FreeRegisterActivity activity) {
		this(activity, activity.handler);
	}

	/**
	 * The activity must be a FreeRegisterActivity whichever constructor is used, because
	 * enableRegister casts to it.
	 */
	FreeRegisterCallback(NetworkRequestActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** 允许再次提交 */
	void enableRegister() {
		((FreeRegisterActivity) activity).registerEnabled = true;
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.getString("ret");
			if ("0".equals(ret)) {
				activity.toast("注册成功");
				String[] keys = { "nickname", "mobile", "weight", "height", "userinforUserId", "headimagesURL", "sex", "birth", "userinforAge" };
				for (String key : keys) {
					// optString with a null default stores null for any key the response lacks,
					// instead of failing the whole registration.
					activity.putString(key, jsonObject.optString(key, null));
				}
				activity.putInt("loginMark", 1);
				// Sent only after storage is written, so the handler sees the saved user when it
				// acts.
				handler.sendEmptyMessage(0);
			} else {
				if ("1".equals(ret)) {
					activity.toast("携带参数错误");
				} else if ("2".equals(ret)) {
					activity.toast("用户名已存在");
				} else if ("3".equals(ret)) {
					activity.toast("请求超时");
				} else if ("99".equals(ret)) {
					activity.toast("服务器异常");
				}
				// Codes outside 1, 2, 3 and 99 show no message but still re-enable registration.
				enableRegister();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			enableRegister();
		}
	}

	@Override
	public void onFailure(int error, String msg) {
		enableRegister();
		Log.i("register", "code:" + error + "+msg:" + msg);
		activity.toast("注册失败");
	}
}
