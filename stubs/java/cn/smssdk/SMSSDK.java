/*
 * Plain stand-in for the Mob SMS verification SDK (cn.smssdk) written for this project: no SMS is
 * sent. Only the members the app calls.
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SMS verification without a network: requesting a code completes at once for any non-empty phone
 * number; submitting completes for any non-empty code and fails (status 466) for an empty one.
 * Each outcome goes to every registered EventHandler on a worker thread.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	public static void getVerificationCode(String country, String phone) {
		if (phone == null || phone.trim().length() == 0) {
			deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "手机号码为空"));
		} else {
			deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
		}
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code == null || code.trim().length() == 0) {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(466, "验证码为空"));
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		}
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	private static void deliver(final int event, final int result, final Object data) {
		final List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				for (EventHandler h : copy) {
					h.afterEvent(event, result, data);
				}
			}
		}, "smssdk");
		t.setDaemon(true);
		t.start();
	}
}
