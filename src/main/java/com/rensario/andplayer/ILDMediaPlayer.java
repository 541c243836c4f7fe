/*
 * Declares the playback contract that LDMediaPlayer drives: open, play, pause, seek, set speed,
 * close and reopen a source, plus state and media-info queries.
 */
package com.rensario.andplayer;

interface	ILDMediaPlayer
{

	public  boolean	OpenFile(String strFilePath);
	public	boolean	StartPlay(boolean bRender);
	public	void	SetPos(int nPos);
	public	int		GetCurPos();
	public	void	SetSpeed(float nSpeed);
	public	void	PausePlay();
	public  int		GetDuration();
	public  void	CloseFile(boolean bKeepReView);
	public  boolean ReView();
	public	boolean	IsPlaying();  
	public	boolean	IsOpen();
	public	int		GetMediaInfo(int nInfoId);
}
