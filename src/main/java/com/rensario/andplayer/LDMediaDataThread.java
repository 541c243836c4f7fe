/*
 * Plays a source video-only on two background threads. Public calls post one pending command into
 * a shared SControlMsg slot. A control thread runs that command against LDMediaNative, and when
 * the slot is empty it polls position, end of play and cache level. A decode thread feeds
 * compressed samples into a MediaCodec bound to the Surface. Results reach the caller as Handler
 * messages. OpenFile must come first, because it creates the slot and the control thread; until
 * then, commands are dropped.
 */
package com.rensario.andplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

class LDMediaDataThread implements ILDMediaPlayer
{
	/**
	 * Shared by the caller, control and decode threads; holds the native file handle.
	 */
	LDMediaNative		_netiveObj = null;	// 本地接口

	private	Surface		_surface;			// 渲染的窗口
	private Handler 	_mainHandler;		// 消息处理函数
	private	long		_lnDuration;		// 媒体总时长
	private	long		_lnCurPos;
	/**
	 * Speed in thousandths, so 1000 is normal; it is kept across reopen so the open step can
	 * reapply it.
	 */
	private	int			_lnCurSpeed = 1000;	// 当前播放速度
	private	boolean		_bIsPlaying = false;
	/**
	 * Volatile because the public CloseFile spins on it while the control thread clears it.
	 */
	private	volatile boolean	_bIsOpen = false;
	/**
	 * Set after a successful open and cleared by a close without keep-review; ReView reopens only
	 * while it is true.
	 */
	private	boolean		_bIsOpenReView = false;
	/**
	 * Remembers that a CacheBuff Begin was posted, so Begin and End go out once per buffering
	 * spell.
	 */
	private	boolean		_bIsCacheBuffing;
	private	int			_nFps;

	/**
	 * Volatile because the decode thread nulls it after release while the control thread's
	 * CloseFile waits for that.
	 */
	private	volatile MediaCodec		_decoder;
	private	ByteBuffer[]			_inputBuffers;
	private	ByteBuffer[]			_outputBuffers;
	private	Thread					_ControlTh;
	private	String					_OpenFileSource;
	/**
	 * The first six media-info values, indexed by LDMediaPlayer.MediaInfo ids; null until an open
	 * succeeds.
	 */
	private	int[]					_mediaInfo;
	
	public LDMediaDataThread(Surface surface, Handler handler)
	{
		_surface = surface;
		_mainHandler = handler;
		_lnDuration = 0;
		_lnCurPos = 0;

		_netiveObj = new LDMediaNative();
	}

	public static ILDMediaPlayer CreateInstance(	Surface surface,	// 渲染窗口
											Handler handler)	// 消息处理函数
	{
		return new LDMediaDataThread(surface, handler);
	}

	/**
	 * One-slot mailbox: nControlID 0 means empty, and a command posted before the control thread
	 * reads the slot replaces the earlier one.
	 */
	class SControlMsg
	{
		public static	final	int		SCM_EventID_OpenFile = 1;
		public static	final	int		SCM_EventID_CloseFile = 2;
		public static	final	int		SCM_EventID_StartPlay = 3;
		public static	final	int		SCM_EventID_PausePlay = 4;
		public static	final	int		SCM_EventID_SetSpeed = 5;
		public static	final	int		SCM_EventID_SetPos = 6;

		public	int		nControlID;
		public	int		nParam;
	}

	/**
	 * Replaced on each OpenFile and ReView, so each control thread has its own slot.
	 */
	private	SControlMsg		_ControlMsg;

	/**
	 * Re-sets the interrupt flag so the control loop's Thread.interrupted() check still sees an
	 * interrupt that arrived during the sleep.
	 */
	void Sleep(int nMS)
	{
	    try 
	    {
	         Thread.sleep(nMS);
	    } 
	    catch (InterruptedException e) 
	    {
	         e.printStackTrace();
	         Thread.currentThread().interrupt();
	    }
	}
	
	/**
	 * Overwrites the slot under its lock and returns without waiting for the command to run.
	 */
	private	void	SendControlMsg(int nControlID, int nParam)
	{
		if (_ControlMsg == null)
		{
			return;
		}
		
		synchronized(_ControlMsg)
		{
			_ControlMsg.nControlID = nControlID;
			_ControlMsg.nParam = nParam;
		}
	}



	/**
	 * Puts the event id in what and the values in arg1, arg2 and obj; the handler processes them
	 * on its own thread.
	 */
	private	void	SendMsgToMainHandler(int nID, int nV1, int nV2, Object obj)
	{
		if (_mainHandler == null)
		{
			return;
		}
		
		Message lnMsg = new Message();
		lnMsg.what = nID;
		lnMsg.arg1 = nV1;
		lnMsg.arg2 = nV2;
		lnMsg.obj = obj;
		_mainHandler.sendMessage(lnMsg);		
	}

	/* control thread: executes queued control commands and polls playback state */
	class MyControlThread implements Runnable
	{
		private	Thread					_ProcessTh;

		/**
		 * Fails with no path, no surface, a failed native open, or a frame rate outside 1..99; for
		 * example, 0 or 120 fps rejects the source.
		 */
		boolean OpenDataSource()
		{
			if (_OpenFileSource == null)
			{
				return false;
			}
				
			if (_surface == null)
			{
				return false;
			}				

			if (!_netiveObj.OpenDataSourse(_OpenFileSource))
			{
				return false;
			}

			_nFps = _netiveObj.GetMediaInfo(LDMediaPlayer.MediaInfo.Media_Fps);

			if ((_nFps <= 0) || (_nFps >= 100))
			{
				return false;
			}
			
			return true;
		}

		/**
		 * On the first call it creates and starts the codec, fetches its buffers, hands it to the
		 * native side and starts the decode thread. While a decoder exists, it only rewinds to
		 * position 0.
		 */
		void	StartRender()
		{
			if (_decoder == null)
			{
				_decoder = _netiveObj.CreateCodec(_surface);
				if (_decoder != null)
				{
	
					_decoder.start();
	
					_inputBuffers = _decoder.getInputBuffers();
					_outputBuffers = _decoder.getOutputBuffers();
	
					_netiveObj.StartRender(_decoder);
	
					_ProcessTh = new Thread(new MyPlayerThreadProcess());
					_ProcessTh.start();
				}
			}
			else
			{
				_netiveObj.SetCurPos(0);
			}
		}

		/**
		 * Called on each idle poll. When the cache level is at most 1000 and caching is not
		 * finished, it posts Begin once. Example: 800 posts Begin, a further 800 posts nothing,
		 * and 1500 posts End.
		 */
		void UpdatePos()
		{
			_lnCurPos = _netiveObj.GetCurPos();

			// Clearing _bIsPlaying makes Complete fire only once.
			if (_bIsPlaying && _netiveObj.IsPlayEnd())
			{
				SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_Complete, 0, 0, null);
				_bIsPlaying = false;
			}

			
			int nCacheDual = 1000;
			if (_netiveObj.GetCacheDual() <= nCacheDual)
			{
				if (!_netiveObj.IsCacheEnd())
				{
					if (!_bIsCacheBuffing)
					{
						_bIsCacheBuffing = true;
						SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_CacheBuff, ILDMediaPlayerEvent.CacheBuffEventID_Begin, 0, null);
					}
				}

			}
			else if (_bIsCacheBuffing)
			{
				SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_CacheBuff, ILDMediaPlayerEvent.CacheBuffEventID_End, 0, null);
				_bIsCacheBuffing = false;

			}
		}

		/**
		 * Order matters. The decode thread is interrupted first. PrepareClose then zeroes the
		 * native handle, so FillInputBuff returns -1 and the decode loop ends. The method then
		 * waits until that thread has released the decoder and set it to null.
		 */
		void CloseFile(boolean bKeepReView)
		{
			if (_ProcessTh != null)
			{
				_ProcessTh.interrupt();
			}

			Sleep(10);
			_netiveObj.PrepareClose();

			while (_decoder != null)
			{
				Sleep(10);
			}

			_netiveObj.CloseFile();

			if (!bKeepReView)
			{
				_bIsOpenReView = false;
			}

			// Cleared last, because the public CloseFile returns as soon as it sees false.
			_bIsOpen = false;
		}
		
		/**
		 * Each pass reads and clears the slot under the lock, so each command runs once. An empty
		 * slot means a poll and a 1 ms sleep. The loop ends on interrupt or after a close command.
		 */
		@Override
		public void run()
		{
			while (!Thread.interrupted())
			{
				int		nControlID;
				int		nParam;

				synchronized(_ControlMsg)
				{
					nControlID = _ControlMsg.nControlID;
					nParam = _ControlMsg.nParam;
					
					_ControlMsg.nControlID = 0;
				}

				switch(nControlID)
				{
				/*******************************************************************************************************************************************
				* Open File
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_OpenFile:
					{
						// Begin is always followed by an End; arg2 is 0 on success and -1 on
						// failure.
						SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_Prepared, ILDMediaPlayerEvent.PreparedEventID_Begin, 0, null);

						if (!OpenDataSource())
						{
							SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_Error, -1, 0, "Open File Error !!");
							SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_Prepared, ILDMediaPlayerEvent.PreparedEventID_End, -1, null);
							// The thread keeps running after a failed open, and _bIsOpen stays
							// false.
							continue;
						}

						StartRender();

						_lnDuration = _netiveObj.GetMediaInfo(LDMediaPlayer.MediaInfo.Media_TotalTimeMS);
					
						// Ids 0..5 match MediaInfo Fps through Higth.
						_mediaInfo = new int[6];
						for (int nID = 0; nID < 6; nID++)
						{
							_mediaInfo[nID] = _netiveObj.GetMediaInfo(nID);
						}
									
						SendMsgToMainHandler(LDMediaPlayer.MediaEventID.MediaEventID_Prepared, ILDMediaPlayerEvent.PreparedEventID_End, 0, null);

						_bIsOpen = true;
						_bIsOpenReView = true;

						// ReView leaves position, play state and speed untouched, so a reopened
						// source resumes them. OpenFile resets position and play state, so only
						// speed carries over.
						if (_lnCurPos > 0)
						{
							_netiveObj.SetCurPos((int)_lnCurPos);
						}

						if (_bIsPlaying)
						{
							_netiveObj.StartPlay();
						}

						if (_lnCurSpeed != 1000)
						{
							_netiveObj.SetSpeed((float)_lnCurSpeed / 1000);
						}

						break;
					}
	
				/*******************************************************************************************************************************************
				* Close File
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_CloseFile:
					{
						// nParam 1 keeps the review flag; the return ends this control thread.
						CloseFile((nParam == 1));
						
						return;
					}
										
				/*******************************************************************************************************************************************
				* Start Play
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_StartPlay:
					{
						_bIsPlaying = true;	
						// nParam is 1 for StartPlay(true), which creates the decoder, or rewinds
						// to 0 if a decoder already exists.
						if (nParam == 1)
						{
							StartRender();
						}

						_netiveObj.StartPlay();
						break;
					}
						
				/*******************************************************************************************************************************************
				* Pause Play
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_PausePlay:
					{
						_bIsPlaying = false;
						_netiveObj.Pause();
						break;
					}
						
				/*******************************************************************************************************************************************
				* Set Speed
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_SetSpeed:
					{
						// Converts thousandths back to a factor, e.g. 1500 becomes 1.5.
						_netiveObj.SetSpeed((float)((float)nParam / 1000));
						break;
					}
						
				/*******************************************************************************************************************************************
				* Set Pos
				*******************************************************************************************************************************************/
				case SControlMsg.SCM_EventID_SetPos:
					{
						_netiveObj.SetCurPos(nParam);
						break;
					}
					
				default:
					{
						if (_bIsOpen)
						{
							UpdatePos();
						}
						Sleep(1);
					}
				}
			}
		}
	}
	
	/**
	 * Each pass waits up to 1000 microseconds for a free input buffer, fills it from the native
	 * side and queues it. A negative byte count queues end-of-stream and stops, as does an
	 * interrupt. Afterwards it stops, releases and nulls the decoder, which is what the control
	 * thread's CloseFile waits on.
	 */
	class MyPlayerThreadProcess implements Runnable
	{
		@SuppressLint("InlinedApi")
		@Override
		public void run()
		{
			if (_netiveObj == null)
			{
				return;
			}

			if (_decoder == null)
			{
				return;
			}

			_netiveObj.RenderBegin();

			while (!Thread.interrupted())
			{
				int sampleFlag = 0;

				int inIndex = _decoder.dequeueInputBuffer(1000);
				if (inIndex >= 0)
				{
					ByteBuffer buffer = _inputBuffers[inIndex];
					int nBytes = _netiveObj.FillInputBuff(buffer);
					if (nBytes < 0)
					{
						Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
						_decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						break;
					}
					else
					{
						_decoder.queueInputBuffer(inIndex, 0, nBytes, 0, sampleFlag);
						// Moves to the next sample only after the current one has been queued.
						_netiveObj.GotoNext();
					}
				}
			}
			
			_netiveObj.RenderEnd();
			
			_decoder.stop();
			_decoder.release();
			_decoder = null;
		}
	}

	public	ByteBuffer  GetCurFrameBuffer()
	{
		return _outputBuffers[0];
	}

	/**
	 * Blocks to close any open file, resets the state, starts a fresh slot and control thread, and
	 * posts an open. It returns true at once; the outcome arrives as Prepared and Error messages.
	 */
	@Override
	public boolean OpenFile(String strFilePath)
	{
		if (_bIsOpen)
		{
			CloseFile(false);
		}

		_OpenFileSource = strFilePath;

		_lnDuration = 0;
		_lnCurPos = 0;
		_bIsCacheBuffing = false;
		_bIsPlaying = false;
		
		_ControlMsg = new SControlMsg();
		_ControlTh = new Thread(new MyControlThread());
		_ControlTh.start();

		SendControlMsg(SControlMsg.SCM_EventID_OpenFile, 0);

		return true;
	}

	@Override
	public boolean StartPlay(boolean bRender)
	{
		SendControlMsg(SControlMsg.SCM_EventID_StartPlay, (bRender ? 1 : 0));
		return true;
	}

	@Override
	public void SetPos(int nPos)
	{
		SendControlMsg(SControlMsg.SCM_EventID_SetPos, nPos);
	}

	@Override
	public int GetCurPos()
	{
		return (int)_lnCurPos;
	}

	@Override
	public void SetSpeed(float nSpeed)
	{
		// Float to thousandths, truncated; e.g. 1.25 becomes 1250.
		_lnCurSpeed = (int)(nSpeed * 1000);
		
		SendControlMsg(SControlMsg.SCM_EventID_SetSpeed, (int)(nSpeed * 1000));
	}

	@Override
	public void PausePlay()
	{
		SendControlMsg(SControlMsg.SCM_EventID_PausePlay, 0);
	}

	/**
	 * Returns at once when nothing is open, since the loop only waits while _bIsOpen is true.
	 */
	@Override
	public void CloseFile(boolean bKeepReView)
	{
		SendControlMsg(SControlMsg.SCM_EventID_CloseFile, (bKeepReView ? 1 : 0));

		while (_bIsOpen)
		{
			Sleep(10);
		}
	}

	/**
	 * Returns false with no source, and true without acting when the review flag is clear.
	 * Otherwise it interrupts the old control thread and starts a new one that reopens the same
	 * source.
	 */
	@Override
	public boolean ReView()
	{
		if (_OpenFileSource == null)
		{
			return false;
		}

		if (!_bIsOpenReView)
		{
			return true;
		}

		_lnDuration = 0;
		_bIsCacheBuffing = false;

		_ControlMsg = new SControlMsg();
		if (_ControlTh != null)
		{
			_ControlTh.interrupt();
		}
		_ControlTh = new Thread(new MyControlThread());
		_ControlTh.start();

		SendControlMsg(SControlMsg.SCM_EventID_OpenFile, 0);
		return true;
	}

	@Override
	public boolean IsPlaying()
	{
		return _bIsPlaying;
	}


	@Override
	public int GetDuration()
	{
		return (int)_lnDuration;
	}


	@Override
	public boolean IsOpen()
	{
		return _bIsOpen;
	}

	@Override
	public int GetMediaInfo(int nInfoId)
	{
		return _mediaInfo[nInfoId];
	}


}
