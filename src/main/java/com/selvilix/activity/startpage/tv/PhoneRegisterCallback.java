/*
 * Reuses the free-register request callback for phone sign-up; enableRegister sets the phone
 * page's registerEnabled flag instead.
 */
package com.selvilix.activity.startpage.tv;

/**
 * 手机注册请求的回调: 同免费注册 (FreeRegisterCallback).
 */
class PhoneRegisterCallback extends FreeRegisterCallback {

	private final PhoneRegisterActivity activity;

	PhoneRegisterCallback(PhoneRegisterActivity activity) {
		super(activity, activity.handler);
		this.activity = activity;
	}

	@Override
	void enableRegister() {
		activity.registerEnabled = true;
	}
}
