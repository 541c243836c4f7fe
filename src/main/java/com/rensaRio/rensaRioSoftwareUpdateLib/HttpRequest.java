/*
 * Sends a form-encoded POST over HttpURLConnection with 10-second connect and read timeouts,
 * writes the parameters as UTF-8, and reads the whole body into memory as a UTF-8 string; every
 * failure path ends in null and the connection is always disconnected.
 */
package com.rensaRio.rensaRioSoftwareUpdateLib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查用的 HTTP 请求
 */
public class HttpRequest
{
	/**
	 * 以表单方式 POST 参数，返回响应正文；网络出错或非 200 时返回 null
	 *
	 * @param url   请求地址
	 * @param param 形如 a=1&b=2 的参数
	 */
	public static String sendPost(String url, String param)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(param.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 counts as failure, including other 2xx codes, and the body
			// is then not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				bos.write(buffer, 0, len);
			}
			is.close();
			// Decoding waits until all bytes are in, so a multi-byte UTF-8 character split across
			// two 1024-byte reads stays intact.
			return bos.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.e("update", "sendPost failed: " + e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
