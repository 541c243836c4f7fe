/*
 * Rebuilds a new APK by reading the old APK and the patch fully into memory and handing both to
 * the jbsdiff Patch routine, which writes straight into the output file. Any exception is logged,
 * the partly written output is deleted, and -1 is returned.
 */
package com.rensaRio.ilodoapkpatchlib;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import io.sigpipe.jbsdiff.Patch;

/**
 * bspatch：用补丁把旧 APK 还原成新 APK（由 io.sigpipe:jbsdiff 完成）
 */
public class PatchUtils
{
	/**
	 * @param oldApkPath 旧 APK
	 * @param newApkPath 输出的新 APK
	 * @param patchPath  补丁文件
	 * @return 0 成功，-1 失败
	 */
	public static int patch(String oldApkPath, String newApkPath, String patchPath)
	{
		try
		{
			byte[] oldBytes = readFile(oldApkPath);
			byte[] patchBytes = readFile(patchPath);
			OutputStream out = new FileOutputStream(newApkPath);
			try
			{
				Patch.patch(oldBytes, patchBytes, out);
			}
			finally
			{
				out.close();
			}
			return 0;
		}
		catch (Exception e)
		{
			Log.e("PatchUtils", "patch failed: " + e);
			new File(newApkPath).delete();
			return -1;
		}
	}

	private static byte[] readFile(String path) throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try
		{
			// The whole file goes into one array, so its length must fit in an int.
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			return bytes;
		}
		finally
		{
			file.close();
		}
	}
}
