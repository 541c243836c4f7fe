/*
 * Callback contract for receiving sport figures and arrays of raw float values.
 */
package com.selvilix.application.connector;

/*
 * 传输数据回调函数
 */
public interface DataCallback {
	public void onSportData(float speed, String sportTime, String distance, String carloric, int heartBeat);
	public void onValuesReceived(float[] values);
}
