/*
 * Plain stand-in for the Mob SMS verification SDK (cn.smssdk) written for this project: no SMS is
 * sent. Only the members the app calls.
 */
package cn.smssdk;

/** Receives the outcome of each SMSSDK call (on a worker thread, as the real SDK does). */
public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_*
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   the result, or on error a Throwable whose message is JSON {status, detail}
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
