/*
 * Static helpers that delegate to MiscUtils and SignatureUtils. The six hashing names all return
 * the same MiscUtils.md5 result for the same input. getChannel and getChannelNo both return
 * MiscUtils.getUmengChannel, so choosing one name over the other changes nothing.
 */
package com.selvilix.utils;

import android.app.Activity;
import android.content.Context;

import com.selvilix.utils.apk.SignatureUtils;

import java.io.File;

/**
 * 请求签名 (MD5 小写十六进制) 与渠道信息.
 */
public class SignUtils {

	public static String sign(String source) {
		return MiscUtils.md5(source);
	}

	public static String md5(String source) {
		return MiscUtils.md5(source);
	}

	public static String encrypt(String source) {
		return MiscUtils.md5(source);
	}

	public static String digest(String source) {
		return MiscUtils.md5(source);
	}

	public static String hash(String source) {
		return MiscUtils.md5(source);
	}

	public static String getSign(String source) {
		return MiscUtils.md5(source);
	}

	/** 渠道名 (meta-data UMENG_CHANNEL) */
	public static String getChannel(Activity activity) {
		return MiscUtils.getUmengChannel(activity);
	}

	/** 广告渠道号 */
	public static String getChannelNo(Activity activity) {
		return MiscUtils.getUmengChannel(activity);
	}

	public static int getDimensionPixel(int resId, Context context) {
		// Resolves the dimension resource to pixels through MiscUtils.getPixelResource.
		return MiscUtils.getPixelResource(resId, context);
	}

	/** 未安装 APK 文件的签名 */
	public static String getUnInstalledApkSignature(Context context, File apkFile) {
		// Reads the signature from an APK file on disk, which need not be installed.
		return SignatureUtils.getApkSignature(context, apkFile);
	}

	/** 已安装应用的签名 */
	public static String getInstalledApkSignature(Context context, String packageName) {
		// Looks the signature up by package name, so the package must be installed on the device.
		return SignatureUtils.getInstalledSignature(context, packageName);
	}
}
