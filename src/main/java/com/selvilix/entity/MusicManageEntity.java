/*
 * Plain holder for one music-list row; rank and song are both strings and stay null until set.
 */
package com.selvilix.entity;

/**
 * 音乐管理列表的一行: 曲目序号和歌名.
 */
public class MusicManageEntity {
	private String rank;
	private String song;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}
}
