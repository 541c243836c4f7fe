/*
 * Keeps settings in one private SharedPreferences file and the last signed-in user in a text file
 * in the app's files directory. Instance methods wrap the preferences with fixed defaults and save
 * each change with commit. Static helpers check external storage, empty a directory, and handle
 * the user file, which savePersonData writes and getPersonData reads back line by line.
 */
package com.selvilix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据存储: 一个 SharedPreferences 文件保存所有设置, 另有上次登录用户文件 ledonPerson.txt.
 */
public class DataStorageUtils {
	public static final String PREFS_NAME = "ledongym";
	private static final String PERSON_FILE = "ledonPerson.txt";
	private final SharedPreferences preferences;

	public DataStorageUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 未保存时返回 -1 */
	public int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	/** 未保存时返回 null */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public boolean putInt(String key, int value) {
		// commit blocks until the write finishes and returns false if storing failed; the other
		// put and remove methods behave the same way.
		return preferences.edit().putInt(key, value).commit();
	}

	/** value 为 null 时删除该项 */
	public boolean putString(String key, String value) {
		return preferences.edit().putString(key, value).commit();
	}

	public boolean putBoolean(String key, boolean value) {
		return preferences.edit().putBoolean(key, value).commit();
	}

	/** 未保存时返回 false */
	public boolean getBoolean2(String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean remove(String key) {
		return preferences.edit().remove(key).commit();
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡剩余空间, 字节 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are long, so large cards do not overflow int; for example, 1,000,000 blocks
		// of 4096 bytes give 4,096,000,000.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Only direct entries are deleted; File.delete fails on a subdirectory that still
			// holds files, so such a subdirectory stays.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * 保存上次登录的用户: type 为 "ac:"(账号) 或 "wx:"(微信), info 为 "账号/密码" 或 "类型/unionid".
	 */
	public static void savePersonData(Context context, String type, String info, String headUrl, String nickname) {
		try {
			// The writer replaces any earlier file, so only the latest user is kept; a null
			// headUrl or nickname is written as the text "null".
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), PERSON_FILE));
			writer.write(type + "\n" + info + "\n" + headUrl + "\n" + nickname + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上次登录的用户: [类型, 登录信息, 头像, 昵称]; 没有时返回 null */
	public static List<String> getPersonData(Context context) {
		File file = new File(context.getFilesDir(), PERSON_FILE);
		if (!file.exists()) {
			return null;
		}
		List<String> data = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			// Lines come back as read, so a file from savePersonData yields four entries; a read
			// error returns the lines read before it.
			while ((line = reader.readLine()) != null) {
				data.add(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static void clearData(String path) {
		new File(path).delete();
	}
}
