/*
 * Plays sounds through two SoundPool instances. One holds effects and the background track. The
 * other holds flash sounds, which play as soon as their asynchronous load finishes. SetSoundPool
 * must run first because it creates the pools and arrays. Effect slots keep SoundPool ids in spid,
 * and stream ids from plays go into an 8-entry ring. Paths get ".ogg" appended and are loaded as
 * file paths.
 */
package com.landetix.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

public class SoundPoolPlayer {
	
	private SoundPool soundPool;
	private final int MAX_STREAM_COUNT = 8;
	private final int MAX_EFFSND_COUNT = 200;
	private final int MAX_FLASH_COUNT = 10;
	int streamCnt;
	int flashID[] ;
	int spid[];
	int streamID[];
	int backid;
	int nowfalsh;
	private SoundPool flashSp;
	
	public SoundPoolPlayer(){

	}
	
	public void SetSoundPool() {
		soundPool = new SoundPool(MAX_STREAM_COUNT,
				AudioManager.STREAM_MUSIC, 0);
		spid = new int[MAX_EFFSND_COUNT];
		streamID = new int[MAX_EFFSND_COUNT];
		streamCnt = 0;
		backid = -1;
		// The background sound starts once its asynchronous load completes.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int id,
							int status) {
				// A status of 0 means the load succeeded, and only the current background id
				// triggers playback.
				if (id == backid && status == 0)
					PlayBackSnd();
			}
		});
		flashSp = new SoundPool(MAX_STREAM_COUNT,
				AudioManager.STREAM_MUSIC, 0);
		flashID = new int[MAX_FLASH_COUNT];
		nowfalsh = 0;
		flashSp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int id,
							int status) {
				// Plays at full volume on both channels, with priority 0, no looping and normal
				// rate.
				soundPool.play(id,1, 1, 0, 0, 1);
			}
		});
	}
	
	/**
	 * Only frees the current flash slot. It neither loads the given path nor advances nowfalsh.
	 */
	public void Asset_PlayFlashSnd(String path){
		System.err.println("pool");
		if(flashID[nowfalsh] >= 0){
			flashSp.unload(flashID[nowfalsh]);
			flashID[nowfalsh] = -1;
		}
		
	}

	
	public void PlayFlashEffect(String path) {
		if(flashID[nowfalsh] >= 0){
			flashSp.unload(flashID[nowfalsh]);
			flashID[nowfalsh] = -1;
		}
		flashID[nowfalsh] = flashSp.load(path + ".ogg", 1);
		// Ten slots rotate. After slot 9 comes slot 0, so each load unloads the sound loaded ten
		// calls earlier.
		nowfalsh = (nowfalsh+1) % MAX_FLASH_COUNT;
	}

	public void LoadEffSnd(int i, String path) {
		// The load is asynchronous, so playing right away may produce no sound until loading
		// completes.
		spid[i] = soundPool.load(path + ".ogg", 1);
	}

	public void DeleteEffSnd(int i) {
		// Ids already reset to -1 are skipped, so deleting twice does no harm.
		if (spid[i] >= 0)
			soundPool.unload(spid[i]);
		spid[i] = -1;
	}

	public void PlayEffSnd(int i) {
		streamID[streamCnt] = soundPool.play(spid[i], 1, 1, 1, 0, 1);
		// After eight plays the ring wraps, and the oldest stored stream id is overwritten.
		streamCnt = (streamCnt + 1) % MAX_STREAM_COUNT;
	}

	public void LoadBackSnd(String path) {
		backid = soundPool.load(path + ".ogg", 1);
	}

	public void DeleteBackSnd() {
		if (backid >= 0)
			soundPool.unload(backid);
		backid = -1;
	}

	public void PlayBackSnd() {
		streamID[streamCnt] = soundPool.play(backid, 1, 1, 1, 0, 1);
		streamCnt = (streamCnt + 1) % MAX_STREAM_COUNT;
	}

	/**
	 * Does nothing. Volumes are fixed by the play calls.
	 */
	public void SetVolume(int type, int val) {

	}

	/**
	 * Unloads the background and then all 200 effect slots, resetting each id to -1.
	 */
	public void DeleteAllSound() {
		DeleteBackSnd();
		for (int i = 0; i < MAX_EFFSND_COUNT; ++i) {
			DeleteEffSnd(i);
		}
	}

}
