/*
 * Plays a media file onto a given Surface through one android MediaPlayer and turns its callbacks
 * into Messages for the handler passed in. OpenFile sets the source and starts asynchronous
 * preparation. onPrepared then reports readiness, and StartPlay, PausePlay and SetPos drive
 * playback. CloseFile stops and resets the player. Message codes are: what 0 for errors, 1 for
 * completion, 2 for open stages (arg1 1 when the source is set, 3 when prepared) and 4 for
 * buffering (arg1 1 at start, 2 at end).
 */
package com.rensario.andplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.io.IOException;

class LDMediaPlayerHaveSound implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,  MediaPlayer.OnErrorListener, 
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener ,ILDMediaPlayer{
	
	/**
	 * Created once in the constructor; every method below acts on this instance.
	 */
	MediaPlayer _medPlayer;
	/**
	 * True only after OpenFile has issued prepareAsync, which comes before onPrepared, so it does
	 * not mean "ready to play"; CloseFile clears it.
	 */
	boolean _IsOpen = false;
	int _nReViewPos = -1;
	/**
	 * Kept by OpenFile so ReView can set the same source again after reset.
	 */
	String _szFileName;
	/**
	 * May be null; SendMsgToMainHandler then drops every event.
	 */
	Handler _mainHandler;
	
	public static ILDMediaPlayer CreateInstance(Surface sf, Handler handler)
	{
		return new LDMediaPlayerHaveSound(sf, handler);
	}
	
	public LDMediaPlayerHaveSound(Surface sf, Handler handler){
		_mainHandler = handler;
		
		_medPlayer = new MediaPlayer();
		_medPlayer.setSurface(sf);
		_medPlayer.setScreenOnWhilePlaying(true);

		// The prepared, info, completion and error callbacks arrive on this object and are
		// forwarded as Messages.
		_medPlayer.setOnPreparedListener(this);
		_medPlayer.setOnInfoListener(this);
		_medPlayer.setOnCompletionListener(this);
		_medPlayer.setOnErrorListener(this);
		
	}
	
	/**
	 * Each event builds a fresh Message; sendMessage delivers them in order on the handler's
	 * looper thread.
	 */
	private void SendMsgToMainHandler(int nType, int nParam0, int nParam1, Object obj)
	{
		if (null != _mainHandler)
		{
			Message msg = new Message();
			msg.what = nType;
			msg.arg1 = nParam0; 
			msg.arg2 = nParam1; 
			msg.obj = obj;
			_mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void SetPos(int nPos) {
		// MediaPlayer positions are in milliseconds, as are GetCurPos and GetDuration.
		_medPlayer.seekTo(nPos);
	}
	
	@Override
	public int GetCurPos() {
		return _medPlayer.getCurrentPosition();
	}

	@Override
	public int GetDuration() {
		return _medPlayer.getDuration();
	}
	
	@Override
	public boolean StartPlay(boolean bReviewEnable) {

		// A true flag rewinds to 0 before starting, so a clip that has finished plays again from
		// the beginning.
		if (bReviewEnable == true)
		{
			_medPlayer.seekTo(0);
		}
		
		_medPlayer.start();
		
		return false;
	}
	
	@Override 
	public void PausePlay(){
		_medPlayer.pause();
	}
	
	/**
	 * Reloads the last opened file from scratch: reset, set the source, prepare synchronously,
	 * then start. Returns false when one of these steps throws.
	 */
	@Override
	public boolean ReView() {
		try
		{
			_medPlayer.reset();
			_medPlayer.setDataSource(_szFileName);
			_medPlayer.prepare();
			_medPlayer.start();
			return true;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		// what 1 means playback reached the end of the file.
		SendMsgToMainHandler(1, 0, 0, null);
		return ;
	}




	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void CloseFile(boolean bStop) {
		_IsOpen = false;
		// _IsOpen is cleared before the player calls, so IsOpen reports false even if stop throws.
		_medPlayer.stop();
		// Reset brings the player back to idle, which ReView needs to set the source again. A close
		// that keeps no review (false) ends with this player, so it is released.
		_medPlayer.reset();
		if (!bStop) {
			_medPlayer.release();
		}
		
	}

	@Override
	public boolean IsPlaying() {
		return _medPlayer.isPlaying();

	}

	@Override
	public boolean IsOpen() {
		return _IsOpen;
	}

	@Override
	public void SetSpeed(float nSpeed) {
		
	}

	@Override
	public int GetMediaInfo(int nType) {
		return 0;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		// arg1 carries the MediaPlayer error code. Returning true marks the error handled, so
		// MediaPlayer does not also call onCompletion.
		SendMsgToMainHandler(0, what, 0, "MediaPlayer error !!");
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start and end are forwarded; any other info code is ignored and still
		// reported as handled.
		switch (what)
		{
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			SendMsgToMainHandler(4, 2, 0, null);
			break;
			
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			SendMsgToMainHandler(4, 1, 0, null);
			break;
				
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// what 2 with arg1 3 follows the arg1 1 sent by OpenFile and means StartPlay may now be
		// called.
		SendMsgToMainHandler(2, 3, 0, null);

	}

	@Override
	public boolean OpenFile(String szFile) {
		boolean bRet = true;
		try
		{
			_szFileName = szFile;
			// setDataSource needs the idle state, so a second OpenFile without CloseFile throws
			// IllegalStateException and returns false.
			_medPlayer.setDataSource(szFile);
			
			SendMsgToMainHandler(2, 1, 0, null);
			
			//设置完再 prepare
			_medPlayer.prepareAsync();
			
			// Set as soon as prepareAsync returns; preparation finishes later, in onPrepared.
			_IsOpen = true;
			
			return bRet;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any caught exception leaves _IsOpen unchanged.
		return false;
	}



}
