/*
 * Wraps the ldAndMediaPlayer JNI library around one native file handle. OpenDataSourse stores the
 * handle and the info array read from it. Most other public methods forward to the matching native
 * call with that handle. While the handle is 0, before an open or after PrepareClose or CloseFile,
 * they skip the native call and return -1 for position and fill, 0 for cache level, and false or
 * null otherwise.
 */
package com.rensario.andplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

class LDMediaNative
{
	/**
	 * Loads the library once, when the class is first initialised.
	 */
	static 
	{
        System.loadLibrary("ldAndMediaPlayer");
    }


	/**
	 * 0 means no open file and guards every forwarding method.
	 */
	private	long		_MediaFileHandle;
	private native  long			OpenFile(String szFileName);
	private native  void			StartPlay(long LDMediaFileHanldle);
	private native  int				GetCurPos(long LDMediaFileHanldle);
	private native  int				GetCacheDual(long LDMediaFileHanldle);
	private native  boolean			IsCacheEnd(long LDMediaFileHanldle);
	private native  void			SetSpeed(long LDMediaFileHanldle, float fSpeed);
	private native  boolean			IsPlayEnd(long LDMediaFileHanldle);
	private native  void			Pause(long LDMediaFileHanldle);
	private native  void			SetCurPos(long LDMediaFileHanldle, int nPos);
	private native  int[]			GetInfo(long LDMediaFileHanldle);
	private native  MediaCodec		CreateCodec(long LDMediaFileHanldle, Surface surface);
	private native  int				FillInputBuff(long LDMediaFileHanldle, ByteBuffer buff);
	private native  void			RenderBegin(long LDMediaFileHanldle);
	private native  boolean			GotoNext(long LDMediaFileHanldle);
	private native  void			RenderEnd(long LDMediaFileHanldle);
	private native  void			PrepareClose(long LDMediaFileHanldle);
	private native  void			CloseFile(long LDMediaFileHanldle);
	private	native	boolean			StartRender(long LDMediaFileHanldle, MediaCodec decoder);


	private	int[]		_mediaInfo;

	public LDMediaNative()
	{
		_MediaFileHandle = 0;
	}


	/**
	 * Succeeds only when the native open returns a nonzero handle and the info array is non-null.
	 */
	public boolean 					OpenDataSourse(String szFileName)
	{
		boolean bOK = false;
		_MediaFileHandle = OpenFile(szFileName);

		if (_MediaFileHandle != 0)
		{
			_mediaInfo = GetInfo(_MediaFileHandle);

			if (_mediaInfo != null)
			{
				bOK = true;
			}
		}

		return bOK;
	}

	public void  						StartPlay()	
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		StartPlay(_MediaFileHandle);
	}

	public int GetCurPos()
	{
		if (_MediaFileHandle == 0)
		{
			return -1;
		}
		
		return GetCurPos(_MediaFileHandle);
	}

	public int GetCacheDual()
	{
		if (_MediaFileHandle == 0)
		{
			return 0;
		}
		
		return GetCacheDual(_MediaFileHandle);
	}

	public boolean  IsCacheEnd()
	{
		if (_MediaFileHandle == 0)
		{
			return false;
		}

		return IsCacheEnd(_MediaFileHandle);
	}

	public void 	SetSpeed(float fSpeed)
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		SetSpeed(_MediaFileHandle, fSpeed);
	}

	public boolean							
		IsPlayEnd()
	{
		if (_MediaFileHandle == 0)
		{
			return false;
		}

		return IsPlayEnd(_MediaFileHandle);
	}

	public void  Pause()
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		Pause(_MediaFileHandle);
	}

	public void  						SetCurPos(int nPos)
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		SetCurPos(_MediaFileHandle, nPos);
	}

	/**
	 * Returns -1 before an open has fetched the array; nInfoId is an LDMediaPlayer.MediaInfo id.
	 */
	@SuppressLint("UseSparseArrays") public int	GetMediaInfo(int nInfoId)
	{
		if (_mediaInfo == null)
		{
			return -1;
		}
		
		return _mediaInfo[nInfoId];
	}

	public MediaCodec					CreateCodec(Surface surface)
	{
		if (_MediaFileHandle == 0)
		{
			return null;
		}

		return CreateCodec(_MediaFileHandle, surface);
	}

	public int				FillInputBuff(ByteBuffer buff)
	{
		if (_MediaFileHandle == 0)
		{
			return -1;
		}
		
		return FillInputBuff(_MediaFileHandle, buff);
	}

	public void				RenderBegin()
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		RenderBegin(_MediaFileHandle);
	}

	public boolean			GotoNext()
	{
		if (_MediaFileHandle == 0)
		{
			return false;
		}

		return GotoNext(_MediaFileHandle);
	}

	public void				RenderEnd()
	{
		if (_MediaFileHandle == 0)
		{
			return;
		}

		RenderEnd(_MediaFileHandle);
	}

	public	boolean			StartRender(MediaCodec decoder)
	{
		if (_MediaFileHandle == 0)
		{
			return false;
		}

		return StartRender(_MediaFileHandle, decoder);
	}

	/**
	 * Zeroing the handle here makes later calls on this object return their idle values; the
	 * decode thread relies on that to see -1 from FillInputBuff.
	 */
	public	void			PrepareClose()
	{
		if (_MediaFileHandle != 0)
		{
			PrepareClose(_MediaFileHandle);
			_MediaFileHandle = 0;
		}
	}

	public	void			CloseFile()
	{
		if (_MediaFileHandle != 0)
		{
			CloseFile(_MediaFileHandle);
			_MediaFileHandle = 0;
		}
	}
}
