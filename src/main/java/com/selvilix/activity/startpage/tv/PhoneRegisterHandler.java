/*
 * Phone sign-up page handler with the free-register behaviour unchanged, so code 0 closes the
 * page.
 */
package com.selvilix.activity.startpage.tv;

/**
 * 手机注册页面的消息处理: 同免费注册 (FreeRegisterHandler).
 */
class PhoneRegisterHandler extends FreeRegisterHandler {

	PhoneRegisterHandler(PhoneRegisterActivity activity) {
		super(activity);
	}
}
