/*
 * Collects device identifiers as strings from telephony, Android settings, network interfaces,
 * Build fields and /proc/cpuinfo. The IMEI, MAC and cpuinfo lookups catch failures and return an
 * empty string. getDeviceId falls back from IMEI to ANDROID_ID when the IMEI is empty. All lookups
 * are static, and the instance created by init holds no state.
 */
package com.selvilix.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息: IMEI、MAC 地址、ANDROID_ID、型号、序列号、CPU 信息, 用于生成激活用的设备码.
 * 取不到的项返回空串.
 */
public class DeviceInfoUtils {

	private static DeviceInfoUtils instance;

	public static DeviceInfoUtils init() {
		if (instance == null) {
			instance = new DeviceInfoUtils();
		}
		return instance;
	}

	public static DeviceInfoUtils getInstance() {
		return init();
	}

	/** IMEI (需要 READ_PHONE_STATE 权限) */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A device without a phone radio can report a null IMEI, which becomes empty; a
			// SecurityException raised without the permission is also caught.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** 设备标识: IMEI, 没有时用 ANDROID_ID */
	public static String getDeviceId(Context context) {
		String id = getImei(context);
		// For example, a device with no IMEI gets its ANDROID_ID here.
		return id.length() > 0 ? id : getAndroidId(context);
	}

	/** 第一块有硬件地址的网卡的 MAC 地址 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped, and
				// enumeration order decides which card is used.
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Masking keeps each byte unsigned so it prints as two hex digits; for
					// example, byte -1 gives "ff" rather than "ffffffff".
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceSerial(Context context) {
		return Build.SERIAL;
	}

	/** /proc/cpuinfo 中的 Hardware 与 Serial 项 */
	public static String getCpuInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("Serial")) {
					// Takes the text after the first colon, trimmed, and appends the Hardware and
					// Serial values with no separator between them.
					sb.append(line.substring(line.indexOf(':') + 1).trim());
				}
			}
			reader.close();
		} catch (Exception e) {
		}
		return sb.toString();
	}
}
