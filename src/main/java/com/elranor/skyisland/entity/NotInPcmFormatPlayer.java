/*
 * Wraps an Android MediaPlayer that plays one sound file from a path. setSoundPath resets the
 * player, sets the path and prepares it synchronously, so play can start at once. stop also
 * releases the player and sets it to null. After stop, call setSoundPath before play, pause,
 * getSessionId or setOnCompleteListener, since these use the field without a null check.
 */
package com.elranor.skyisland.entity;

import android.media.MediaPlayer;

/**
 * 非PCM格式的播放器
 */

public class NotInPcmFormatPlayer {
	private MediaPlayer mediaPlayer = null;
	private String soundPath = null;

	public NotInPcmFormatPlayer(){
		init();
	}
	
	public NotInPcmFormatPlayer(String soundPath){
		init();
		setSoundPath(soundPath);
	}

	private void init(){
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 播放
	 */
	public void play(){
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop(){
		// Stops and releases in one step, so the next setSoundPath makes a new player.
		try {
			mediaPlayer.stop();
			release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause(){
		try {
			mediaPlayer.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放播放
	 */
	private void release(){
		try {
			mediaPlayer.release();
			// Null marks the player as released; setSoundPath checks for it and creates a new
			// player.
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public int getSessionId(){
		return mediaPlayer.getAudioSessionId();
	}
	
	/**
	 * 设置播放路径
	 */
	public void setSoundPath(String soundPath){
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		
		this.soundPath = soundPath;
		try {
			// reset returns a used player to its idle state so that a new data source can be set.
			// prepare then blocks until the file is ready.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this.soundPath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置播放结束监听
	 */
	public void setOnCompleteListener(MediaPlayer.OnCompletionListener onCompletionListener){
		mediaPlayer.setOnCompletionListener(onCompletionListener);
	}
}
