/*
 * Runs a two-step update flow against a server: checkVersion posts a signed request on a
 * background thread and passes the raw reply to onCheckVersionResult, and download fetches loadURL
 * into a local file on another thread, resuming partial files through an HTTP Range header.
 * curState allows one operation at a time; each public call starts only from NONE, and the worker
 * thread puts NONE back after its callback. download refuses to start until loadURL and
 * loadedFileName no longer hold their initial "-1". Subclasses supply the callbacks and
 * afterDownload, and dispose restores the string fields to "-1".
 */
package com.rensaRio.rensaRioSoftwareUpdateLib;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public abstract class SoftwareUpdate
{
	protected UpdateManager.AfterDownloadResult afterDownloadResult;
	/**
	 * checkVersion and download store these so that subclass hooks, which run later on worker
	 * threads, can reach the caller's callbacks.
	 */
	protected UpdateManager.CheckVersionResult checkVersionResult;
	protected UpdateManager.DownloadResult downloadResult;
	//当前的状态
	protected Constants.RunningState curState = Constants.RunningState.NONE;

	//旧版本安装包路径
	protected String oldFilePath = "-1";
	//下载的补丁包路径
	protected String newFilePath = "-1";

	//输出路径
	protected String nativeDir = "-1";
	//已经下载的新版本apk的路径
	protected String loadedFilePath = "-1";

	//下载文件的URL
	protected String loadURL = "-1";
	//已下载的文件的名字
	protected String loadedFileName = "-1";
	//更新程序名字
	protected String updateAppName = "-1";

	//升级类型
	protected Constants.UpdateType updateType = Constants.UpdateType.Normal;

	/**
	 * Target of the version-check POST; resetCheckVersionUrl replaces it and must run before
	 * checkVersion, since the worker thread reads it.
	 */
	private String urlString = "http://download.example/updateVersion";
	private String param = "-1";

	/**
	 * Shared by every download and never cleared by dispose; downContinue resets it to 0 on
	 * success or when it reaches 3.
	 */
	protected int continueTime = 0; //在下载出错情况下继续下载的次数

	/**
	 * 检查版本号
	 *
	 * @param appName        更新文件的名字
	 * @param curVersionFile 用于补丁的旧文件路径
	 * @param curVersionCode 当前版本号
	 * @return 结果
	 */
	public boolean checkVersion(String appName, String curVersionFile, int curVersionCode, UpdateManager.CheckVersionResult result)
	{
		boolean ret = false;
		// A busy instance returns false without touching any field, so a caller's earlier callback
		// stays in place.
		if (curState != Constants.RunningState.NONE)
		{
			return ret;
		}
		updateAppName = appName;
		oldFilePath = curVersionFile;

		// Set before the thread starts, so a second call made during the request is rejected.
		curState = Constants.RunningState.CHECHING;
		checkVersionResult = result;

		//生成签名数据
		long time = System.currentTimeMillis();
		// -1 means no installed version and is sent to the server as 0.
		if (curVersionCode == -1)
		{
			curVersionCode = 0;
		}
		int type = 1;
		String key = "YOUR_SIGN_KEY";
		// The signature is the MD5 of the fields joined with no separators, e.g. appName "app",
		// version 3, type 1, then time and key.
		String str = appName + curVersionCode + type + time + key;
		String sign = encoding(str);

		param = "appName=" + appName + "&verNo=" + curVersionCode + "&time=" + time + "&type=" + type + "&sign=" + sign;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Success means only that sendPost returned a non-null reply; the body is passed
				// on unparsed.
				String str = HttpRequest.sendPost(urlString, param);
				onCheckVersionResult(str != null, str);
				// Reset happens after the callback returns, so calling download from inside
				// onCheckVersionResult still sees CHECHING and gets false.
				curState = Constants.RunningState.NONE;
			}
		}).start();
		ret = true;
		return ret;
	}

	/**
	 * 下载
	 *
	 * @param nativePath 存放地址
	 */
	public boolean download(String nativePath, UpdateManager.DownloadResult result)
	{
		boolean ret = false;
		if (curState != Constants.RunningState.NONE)
		{
			return ret;
		}
		downloadResult = result;
		curState = Constants.RunningState.DOWNLOAD;

		// Both values must be set beforehand, usually from the version reply; otherwise the state
		// is released and the call fails.
		if (loadURL == "-1" || loadedFileName == "-1")
		{
			curState = Constants.RunningState.NONE;
			return ret;
		}
		nativeDir = nativePath;
		// Plain concatenation, so nativePath needs a trailing separator, e.g. "/data/up/" +
		// "a.apk".
		loadedFilePath = nativePath + loadedFileName;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean ret = downloadFile(loadURL, loadedFilePath);

				if (ret)
				{
					onDownloadResult(true, loadedFilePath);
				}
				else
				{
					onDownloadResult(false, "");
				}

				curState = Constants.RunningState.NONE;
			}
		}).start();
		ret = true;
		return ret;
	}

	/**
	 * 下载后操作
	 */
	public abstract boolean afterDownload(UpdateManager.AfterDownloadResult result);

	public void dispose()
	{
		// urlString, continueTime and the stored callbacks are left as they are.
		curState = Constants.RunningState.NONE;;
		oldFilePath = "-1";
		//下载的补丁包路径
		newFilePath = "-1";
		nativeDir = "-1";
		loadedFilePath = "-1";
		loadURL = "-1";
		loadedFileName = "-1";
		updateType = Constants.UpdateType.Normal;
		param = "-1";

		updateAppName = "-1";
	}

	public Constants.RunningState getCurState()
	{
		return curState;
	}

	/**
	 * MD5 摘要，返回小写十六进制字符串
	 */
	protected String encoding(String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] t = md.digest(str.getBytes("UTF-8"));
			StringBuilder stringBuilder = new StringBuilder();
			for (byte b : t)
			{
				// %h prints the int's hex, padded to width 2 with a space; 10 gives " a", which
				// the replace below turns into "0a", so the digest is 32 characters.
				stringBuilder.append(String.format("%2h", b & 0xFF));
			}
			return stringBuilder.toString().replace(' ', '0').toLowerCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when hashing throws, so callers can get null.
		return null;
	}

	/**
	 * 下载文件
	 *
	 * @param remoteFilePath 远程URL
	 * @param localFilePath  本地路径
	 * @return 下载结果
	 */
	protected boolean downloadFile(String remoteFilePath, String localFilePath)
	{
		boolean ret = false;

		URL urlFile = null;
		HttpURLConnection httpUrlCon = null;
		InputStream is = null;
		RandomAccessFile rdf = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		File file = new File(localFilePath);

		// The file must exist before its length is read; the length of an existing file becomes
		// the resume offset.
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return ret;
			}
		}

		try
		{
			urlFile = new URL(remoteFilePath);

			httpUrlCon = (HttpURLConnection) urlFile.openConnection();
			httpUrlCon.setAllowUserInteraction(true);
			long startPosition = file.length();
			httpUrlCon.setUseCaches(false);

			// With a partial file of, say, 5000 bytes, the header asks for "bytes=5000-".
			if (startPosition > 0)
			{
				//如果加入了这行代码就表示从startPosition位置开始取数据
				httpUrlCon.setRequestProperty("Range", "bytes=" + startPosition + "-");
			}
			// The content length is only logged, never compared with the bytes received.
			int size = httpUrlCon.getContentLength();
			Log.i("download", "size is " + startPosition + "/" + size + "/" + localFilePath + "/" + remoteFilePath);

			int i;
			byte[] temp = new byte[1024];
			int currentPos = 0;
			currentPos += startPosition;

			int code;
			// 200 means the server sent the whole file, so the file is truncated and writing
			// starts at 0; 206 appends at startPosition. Any other code ends with false and no
			// retry.
			if ((code = httpUrlCon.getResponseCode()) == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL)
			{
				is = httpUrlCon.getInputStream();
				// "rws" forces content and metadata to storage on each write.
				rdf = new RandomAccessFile(file, "rws");
				if (code == HttpURLConnection.HTTP_OK)
				{
					rdf.setLength(0);
					startPosition = 0;
					currentPos = 0;
				}
				rdf.seek(startPosition);

				while ((i = is.read(temp)) != -1)
				{
					rdf.write(temp, 0, i);

					currentPos += i;
					// Progress is the absolute byte count in the file, e.g. 5000 existing plus a
					// 1024-byte read gives 6024.
					onDownloadProgress(currentPos);
				}

				is.close();
				rdf.close();
				ret = true;
				return ret;
			}
		}
		catch (Exception e)
		{

			// Any exception, including one in mid-stream, hands over to downContinue, which
			// resumes from whatever length the file has reached.
			ret = downContinue(remoteFilePath, localFilePath);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (rdf != null)
				{
					rdf.close();
				}
				if (bis != null)
				{
					bis.close();
				}
				if (bos != null)
				{
					bos.close();
				}
				if (httpUrlCon != null)
				{
					httpUrlCon.disconnect();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}

	protected void resetCheckVersionUrl(String s)
	{
		this.urlString = s;
	}

	/**
	 * 下载失败后继续下载
	 */
	private boolean downContinue(String remoteFilePath, String localFilePath)
	{
		boolean ret = false;

		URL urlFile = null;
		HttpURLConnection httpUrlCon = null;
		InputStream is = null;
		RandomAccessFile rdf = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		File file = new File(localFilePath);

		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return ret;
			}
		}

		// The third call in a row gives up, so one failed download gets at most two more attempts
		// before false is returned.
		continueTime++;
		if (continueTime == 3)
		{
			continueTime = 0;
			Log.e("what is the fucking continuetime", "continueTime" + continueTime);
			return ret;
		}
		try
		{
			urlFile = new URL(remoteFilePath);

			httpUrlCon = (HttpURLConnection) urlFile.openConnection();
			httpUrlCon.setAllowUserInteraction(true);
			long startPosition = file.length();
			httpUrlCon.setUseCaches(false);

			if (startPosition > 0)
			{
				//如果加入了这行代码就表示从startPosition位置开始取数据
				httpUrlCon.setRequestProperty("Range", "bytes=" + startPosition + "-");
			}
			int size = httpUrlCon.getContentLength();
			Log.i("download", "size is " + startPosition + "/" + size + "/" + localFilePath + "/" + remoteFilePath);

			int i;
			byte[] temp = new byte[1024];
			int currentPos = 0;
			currentPos += startPosition;

			int code;
			if ((code = httpUrlCon.getResponseCode()) == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL)
			{
				is = httpUrlCon.getInputStream();
				rdf = new RandomAccessFile(file, "rws");
				if (code == HttpURLConnection.HTTP_OK)
				{
					rdf.setLength(0);
					startPosition = 0;
					currentPos = 0;
				}
				rdf.seek(startPosition);

				while ((i = is.read(temp)) != -1)
				{
					rdf.write(temp, 0, i);

					currentPos += i;
					onDownloadProgress(currentPos);
				}

				// Success clears the counter so the next download gets its full set of retries.
				continueTime = 0;
				ret = true;
				return ret;
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
			// Each failure recurses, and the counter check above bounds the depth.
			ret = downContinue(remoteFilePath, localFilePath);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (rdf != null)
				{
					rdf.close();
				}
				if (bis != null)
				{
					bis.close();
				}
				if (bos != null)
				{
					bos.close();
				}
				if (httpUrlCon != null)
				{
					httpUrlCon.disconnect();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		return ret;
	}

	/**
	 * These hooks run on the worker threads started by checkVersion and download, not on the
	 * caller's thread.
	 */
	protected abstract void onDownloadProgress(long size);

	protected abstract void onDownloadResult(boolean isSuccess, String outFilePath);

	protected abstract void onCheckVersionResult(boolean isSuccess, String str);
}
