/*
 * Adapts the shared update base class to Android by turning version-check, download, progress and
 * patch outcomes into Handler messages, so listener callbacks run on the thread whose Looper the
 * Handler binds to. That Handler is created in checkVersion, so checkVersion must run before any
 * result hook posts a message. Message what codes are 1 for the version check, 2 for download end,
 * 3 for progress percent and 4 for the after-download result, and arg1 carries 1 for success, 0
 * for no update and -1 for failure. afterDownload either hands the downloaded apk path straight
 * back or, for patch updates, runs PatchUtils.patch on a background thread to build a new apk and
 * then deletes the patch file.
 */
package com.rensaRio.ilodoapkpatchlib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rensaRio.rensaRioSoftwareUpdateLib.Constants;
import com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdate;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUpdate extends SoftwareUpdate
{
	/**
	 * File size reported by the last successful version check; used as the denominator for
	 * progress percentages.
	 */
	protected long totalSize;
	protected Handler handler;
	/**
	 * Last percentage posted, so progress goes out only when the whole-number percent rises; reset
	 * to 0 when a download ends.
	 */
	private int oldProgress = 0;

	public AndroidUpdate()
	{
		super();
	}

	@Override
	public boolean checkVersion(String appName, String curVersionFile, int curVersionCode, UpdateManager.CheckVersionResult result)
	{
		// A Handler built without a Looper argument binds to the calling thread's Looper, so the
		// cases below run on that thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					if (msg.arg1 == 1)
					{
						// obj holds size, change notes and version name as strings in that order,
						// packed by onCheckVersionResult.
						String[] strAry = (String[]) msg.obj;
						long size = Long.valueOf((strAry[0]));
						String changes = strAry[1];
						String versionName = strAry[2];
						int versionCode = msg.arg2;

						checkVersionResult.OnReturn(true, size, changes, versionName, versionCode);
					}
					else if (msg.arg1 == 0)
					{
						// arg1 0 comes from server ret code 5, meaning no newer version.
						checkVersionResult.OnReturn(false, 0, "", "", -1);
					}
					else if (msg.arg1 == -1)
					{
						// arg2 is the server's ret code, or -1 when the request or JSON parsing
						// failed.
						checkVersionResult.OnFailed(msg.arg2);
					}
					break;
				case 2:
					if (msg.arg1 == 1)
					{
						downloadResult.onComplete();
					}
					else if (msg.arg1 == -1)
					{
						downloadResult.onInterrupt();
					}
					break;
				case 3:
					downloadResult.onProgress(msg.arg1);
					break;
				case 4:
					if (msg.arg1 == 1)
					{
						String lastVersionFile = msg.obj.toString();
						afterDownloadResult.onComplete(lastVersionFile);
					}
					else
					{
						// An empty path tells the listener that patching produced no file.
						afterDownloadResult.onComplete("");
					}
					break;
				}
			}
		};
		boolean ret = super.checkVersion(appName, curVersionFile, curVersionCode, result);

		return ret;
	}

	@Override
	protected void onCheckVersionResult(boolean isSuccess, String result)
	{
		Message msg = new Message();
		msg.what = 1;
		if (isSuccess)
		{
			try
			{
				Log.i("update", result + " //update");
				JSONObject jsonObject = new JSONObject(result);

				// ret 0 means an update is available and 5 means none; any other code is passed to
				// OnFailed.
				int retCode = jsonObject.getInt("ret");
				if (retCode == 0)
				{
					// Only the first URL in the array is used.
					loadURL = jsonObject.getJSONArray("url").getString(0);

					int type = jsonObject.getInt("type");
					// Type 0 downloads a full apk, type 1 a patch applied in afterDownload; any
					// other value leaves updateType and loadedFileName unchanged.
					if (type == 0)
					{
						updateType = Constants.UpdateType.Normal;
						loadedFileName = "rensaRio_" + updateAppName + ".apk";
					}
					else if (type == 1)
					{
						updateType = Constants.UpdateType.Smart;
						loadedFileName = "rensaRio_app.patch";
					}

					long size = jsonObject.getLong("Filesize");

					this.totalSize = size;

					String changes = jsonObject.getString("bak");
					String versionName = jsonObject.getString("verName");
					int versionCode = jsonObject.getInt("currentVer");
					// Packed as strings because a Message carries one obj; the handler parses size
					// back with Long.valueOf.
					String[] strAry = { String.valueOf(size), changes, versionName };

					msg.arg1 = 1;
					msg.arg2 = versionCode;
					msg.obj = strAry;
				}
				else if (retCode == 5)
				{
					msg.arg1 = 0;
				}
				else
				{
					msg.arg1 = -1;
					msg.arg2 = retCode;
				}
			}
			catch (JSONException e)
			{
				// Missing or malformed fields report failure code -1, the same as a failed
				// request.
				e.printStackTrace();
				msg.arg1 = -1;
				msg.arg2 = -1;
			}
		}
		else
		{
			msg.arg1 = -1;
			msg.arg2 = -1;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onDownloadResult(boolean isSuccess, String loadedFilePath)
	{
		this.oldProgress = 0;
		Message msg = new Message();
		msg.what = 2;
		if (isSuccess)
		{
			msg.arg1 = 1;
		}
		else
		{
			msg.arg1 = -1;
		}
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onDownloadProgress(long curBytes)
	{
		// Example: 5,000,000 of 20,000,000 bytes gives 0.25, so 25; fractions are truncated by the
		// int cast.
		double curDouble = curBytes;
		double totalDouble = this.totalSize;
		double temp = curDouble / totalDouble;
		int newProgress = (int)(100 * temp);
		
		// At most one message per percentage step reaches the Handler.
		if(newProgress > this.oldProgress)
		{
			this.oldProgress = newProgress;
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = this.oldProgress;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean afterDownload(UpdateManager.AfterDownloadResult result)
	{
		boolean ret = false;
		// Returns false without doing anything while another operation is running.
		if (curState != Constants.RunningState.NONE){return ret;}
		
		this.afterDownloadResult = result;
		
		if (updateType == Constants.UpdateType.Normal)
		{
			// A full apk needs no processing, and the listener is called directly here rather than
			// through the Handler.
			newFilePath = loadedFilePath;
			curState = Constants.RunningState.NONE;
			afterDownloadResult.onComplete(this.newFilePath);
		}
		else if (updateType == Constants.UpdateType.Smart)
		{
			curState = Constants.RunningState.PATCHING;

			// Any existing file at the output path is deleted first so a leftover cannot pass for
			// the patch result.
			newFilePath = nativeDir + "rensaRio_" + updateAppName + ".apk";
			File file = new File(newFilePath);
			if (file.exists())
			{
				file.delete();
			}

			// Patching runs off the calling thread; its outcome returns as a what=4 message.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					int result = -1;
					try
					{
						// Result 0 means success; a thrown exception counts as failure -1.
						result = PatchUtils.patch(oldFilePath, newFilePath, loadedFilePath);
					}
					catch (Exception e)
					{
						result = -1;
					}

					// The patch file is deleted whether or not patching succeeded.
					File patchFile = new File(loadedFilePath);
					if (patchFile.exists())
					{
						patchFile.delete();
					}

					// State returns to NONE before the message is posted, so the listener's
					// callback sees no operation running.
					curState = Constants.RunningState.NONE;

					Message msg = new Message();
					msg.what = 4;

					if (result == 0)
					{
						msg.arg1 = 1;
						msg.obj = newFilePath;
					}
					else
					{
						msg.arg1 = -1;
					}
					
					handler.sendMessage(msg);
				}
			}).start();
		}
		else if (updateType == Constants.UpdateType.HotUpdate)
		{

		}

		// True means the request was accepted; the outcome arrives through the listener.
		ret = true;
		return ret;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

}
