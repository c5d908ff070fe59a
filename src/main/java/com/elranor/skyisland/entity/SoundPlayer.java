/*
 * Plays mono 16-bit PCM at Configuration.sampleRate through a streaming AudioTrack created in the
 * constructor. play(short[]) starts the track when needed and writes samples to it, and stop
 * releases the track.
 */
package com.elranor.skyisland.entity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundPlayer {

	private AudioTrack audioTrack = null;
	
	public  SoundPlayer() {
		init();
	}
	
	private void init() {
		// In MODE_STREAM, samples reach the track only through write calls, buffered by
		// Configuration.minBufferOnAudioTrack bytes.
		this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Configuration.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Configuration.minBufferOnAudioTrack, AudioTrack.MODE_STREAM);
	}
	

	public void play() {
		audioTrack.play();
	}
	
	public void play(short [] src) {
		if (audioTrack == null) {
			init();
		}
		int playState = audioTrack.getPlayState();
		// When play throws, for example on a released track, this block of samples is dropped.
		if (playState != AudioTrack.PLAYSTATE_PLAYING) {
			try {
				audioTrack.play();
			} catch (Exception oops) {
				oops.printStackTrace();
				return ;
			}
		}
		audioTrack.write(src, 0, src.length);
	}
	
	public int getSessionId() {
		return audioTrack.getAudioSessionId();
	}

	public void stop() {
		// Once released, this track cannot play again, so later play calls reach the catch above.
		audioTrack.stop();
		this.release();
	}
	
	public void pause() {
		this.audioTrack.pause();
	}
	
	private void release() {
		audioTrack.release();
	}
}
