/*
 * Public facade that owns one ILDMediaPlayer back end at a time, chosen by the audio flag, and
 * turns the back end's Handler messages into ILDMediaPlayerEvent callbacks. Each OpenDataSource
 * closes the previous back end and creates a new one bound to the same Surface and handler. Other
 * calls forward to it, returning -1, false or nothing while none exists. The Handler binds to the
 * constructing thread's Looper, so the object must be built on such a thread, and callbacks run
 * there.
 */
package com.rensario.andplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

// High level operating class, 高层操作类
public class LDMediaPlayer
{
    public class MediaEventID	                // 消息ID
    {
        public	static final int  MediaEventID_Error = 0;
        public	static final int  MediaEventID_Complete = 1;
        public	static final int  MediaEventID_Prepared = 2;
        public	static final int  MediaEventID_CacheBuff = 4;
    }

    /**
     * Each id is also an index into the back end's info array; Media_Max is the count, 6.
     */
    public class MediaInfo						// 媒体信息，下面{}内的数值依次排列 0, 1, 2, ...
    {
        public	static final int  Media_Fps = 0;
        public	static final int  Media_TotalFrameCount = 1;
        public	static final int  Media_Duration = 2;
        public	static final int  Media_TotalTimeMS = 3;
        public	static final int  Media_Width = 4;
        public	static final int  Media_Higth = 5;
        public	static final int  Media_Max = 6;
    }

    ILDMediaPlayer		_ldMediaDataTH;			// 核心播放模块
    int					_nCurPlayPos;

    Surface				_Surface;				// 渲染的窗口
    /**
     * True selects LDMediaPlayerHaveSound; false selects LDMediaDataThread.
     */
    boolean				_bIsPlayAudio = false;	// 是否播放音频

    ILDMediaPlayerEvent	_Event;					// 消息回调接口


    public LDMediaPlayer(Surface surface, ILDMediaPlayerEvent con, boolean bIsPlayAudio)
    {
        _bIsPlayAudio = bIsPlayAudio;
        _nCurPlayPos = 0;
        _Surface = surface;

        _Event = con;
    }



    public void surfaceChanged(int format, int width,	int height)
    {
        Log.i("VVV", "aaaaaaaaaaaaaaaaaaaaaaaaaa " + width);
    }

    /**
     * Closes with keep-review set, so a later ReView can reopen the same source.
     */
    public void surfaceDestroyed()
    {
        Log.i("TTT", "surfaceDestroyed !!!!!!!!!!!!!");
        if (_ldMediaDataTH != null)
        {
            _ldMediaDataTH.CloseFile(true);
        }
    }


    Handler _eventHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int nEventID = msg.what;
            int nArg1 = msg.arg1;
            Object obj = msg.obj;

            OnEvent(nEventID, nArg1, obj);
        }
    };

    /**
     * Events are dropped when no listener or back end exists, and arg2 is never read. A Prepared
     * obj is an Integer percent, or 0 when null. An Error gets its code from arg1 and its text
     * from obj, using an empty string when null.
     */
    public void OnEvent(int nEventID, int nArg1, Object obj)
    {
        if ((_Event == null) || (_ldMediaDataTH == null))
        {
            return;
        }

        switch (nEventID)
        {
            case MediaEventID.MediaEventID_Prepared: //准备好
            {
                Integer nMsgObj = (Integer) obj;
                int nNum = (nMsgObj == null ? 0 : nMsgObj);
                _Event.OnPrepared(nArg1, nNum);
                break;
            }

            case MediaEventID.MediaEventID_Complete: //播放完成
            {
                _Event.OnCompletion();
                break;
            }

            case MediaEventID.MediaEventID_Error: //播放错误
            {
                String strPrompt = (String) obj;

                if (strPrompt == null)
                {
                    strPrompt = "";
                }
                _Event.OnError(nArg1, strPrompt);
                break;
            }

            case MediaEventID.MediaEventID_CacheBuff: //缓存进行中
            {
                _Event.OnCacheBuff(nArg1);
                break;
            }
        }
    }

    /**
     * Fails only when no Surface exists; otherwise it returns the back end's OpenFile result. The
     * actual open outcome arrives later through OnPrepared and OnError.
     */
    public boolean OpenDataSource(String strMediaSourceName)
    {
        if (_Surface == null)
        {
            return false;
        }

        if (_ldMediaDataTH != null)
        {
            _ldMediaDataTH.CloseFile(false);
        }

        if (!_bIsPlayAudio)
        {
            _ldMediaDataTH = LDMediaDataThread.CreateInstance(_Surface, _eventHandler);
        }
        else
        {
            _ldMediaDataTH = LDMediaPlayerHaveSound.CreateInstance(_Surface, _eventHandler);
        }

        return _ldMediaDataTH.OpenFile(strMediaSourceName);
    }

    public boolean StartPlay(boolean bRender)
    {
        if (_ldMediaDataTH == null)
        {
            return false;
        }

        _ldMediaDataTH.StartPlay(bRender);
        return true;
    }

    public	void SetPos(int nPos)
    {
        if (_ldMediaDataTH == null)
        {
            return;
        }

        _ldMediaDataTH.SetPos(nPos);
    }

    public int GetCurPos()
    {
        if (_ldMediaDataTH == null)
        {
            return -1;
        }
        _nCurPlayPos = _ldMediaDataTH.GetCurPos();
        return _nCurPlayPos;
    }

    public void SetSpeed(float nSpeed)
    {
        if (_ldMediaDataTH == null)
        {
            return;
        }

        _ldMediaDataTH.SetSpeed(nSpeed);
    }

    public void PausePlay()
    {
        if (_ldMediaDataTH == null)
        {
            return;
        }

        _ldMediaDataTH.PausePlay();
    }

    public void CloseFile()
    {
        if (_ldMediaDataTH != null)
        {
            _ldMediaDataTH.CloseFile(false);
        }
    }

    /**
     * Returns true whenever a back end exists, ignoring the back end's own result.
     */
    public boolean ReView()
    {
        if (_ldMediaDataTH == null)
        {
            return false;
        }

        _ldMediaDataTH.ReView();
        return true;
    }

    public boolean IsPlaying()
    {
        if (_ldMediaDataTH == null)
        {
            return false;
        }

        return _ldMediaDataTH.IsPlaying();
    }


    public int GetDuration()
    {
        if (_ldMediaDataTH == null)
        {
            return -1;
        }

        return _ldMediaDataTH.GetDuration();
    }

    public	int	GetMediaInfo(int nInfoId)
    {
        if (_ldMediaDataTH == null)
        {
            return -1;
        }

        return _ldMediaDataTH.GetMediaInfo(nInfoId);
    }

    public boolean IsOpen()
    {
        if (_ldMediaDataTH == null)
        {
            return false;
        }
        return _ldMediaDataTH.IsOpen();
    }
}
