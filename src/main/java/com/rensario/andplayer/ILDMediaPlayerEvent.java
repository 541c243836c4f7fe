/*
 * Callback interface that LDMediaPlayer forwards player events to; the constants are the state
 * codes passed in nState of OnPrepared and OnCacheBuff.
 */
package com.rensario.andplayer;

public interface ILDMediaPlayerEvent 				// 回调接口
{
	public	int		PreparedEventID_Begin = 1;
	public	int		PreparedEventID_Preping = 2;
	public	int		PreparedEventID_End = 3;

	public	int		CacheBuffEventID_Begin = 1;
	public	int		CacheBuffEventID_End = 2;

	public  void	OnCompletion();
	public  void	OnError(int nError, String strErrorInfo);
	public  void	OnPrepared(int nState, int nPercent);
	public  void	OnCacheBuff(int nState);
}
