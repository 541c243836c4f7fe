/*
 * Implements the update lifecycle with no behaviour: checkVersion, download and afterDownload each
 * return false whether or not another operation is running, and the result hooks and dispose do
 * nothing, so no listener is ever called.
 */
package com.rensaRio.windowsPatchLib;

import com.rensaRio.rensaRioSoftwareUpdateLib.Constants;
import com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdate;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;

public class WindowsUpdate extends SoftwareUpdate
{
	public WindowsUpdate()
	{
		super();
	}
	
	@Override
	public boolean checkVersion(String appName, String curVersionFile, int curVersionCode, UpdateManager.CheckVersionResult result)
	{
		boolean ret = false;

		// Both the busy branch and the fall-through return false.
		if ((curState != Constants.RunningState.NONE))
		{
			return ret;
		}

		return ret;
	}
	
	@Override
	protected void onCheckVersionResult(boolean isSuccess, String result)
	{
		
	}
	
	@Override
	public boolean download(String nativePath, UpdateManager.DownloadResult result)
	{
		boolean ret = false;

		if ((curState != Constants.RunningState.NONE))
		{
			return ret;
		}

		return ret;
	}
	
	@Override
	protected void onDownloadResult(boolean isSuccess, String loadedFilePath)
	{
		
	}
	
	@Override
	protected void onDownloadProgress(long curBytes)
	{
		
	}
	
	@Override
	public boolean afterDownload(UpdateManager.AfterDownloadResult result)
	{
		boolean ret = false;

		if ((curState != Constants.RunningState.NONE))
		{
			return ret;
		}

		return ret;
	}

	@Override
	public void dispose()
	{

	}



}
