/*
 * Builds two fixed pools of MData objects, 200 for effects and 10 for flash sounds. SetMPlayer
 * must run before Asset_PlayFlashSnd, which plays into flash slot flashNow. Nothing in this class
 * advances flashNow.
 */
package com.landetix.sound;

public class MPlayer {

	private final int MAX_EFFSND_COUNT = 200;
	private final int MAX_FLASH_COUNT = 10;

	int flashNow;
	MData[] eff;
	MData[] flash;
	MData back;

	public void SetMPlayer() {
		eff = new MData[MAX_EFFSND_COUNT];
		for (int i = 0; i < MAX_EFFSND_COUNT; ++i)
			eff[i] = new MData();
		flash = new MData[MAX_FLASH_COUNT];
		for (int i = 0; i < MAX_FLASH_COUNT; ++i)
			flash[i] = new MData();
		flashNow = 0;
	}

	public void Asset_PlayFlashSnd(String path) {
		MData.PlayFlashAsset(flash[flashNow], path);
	}

}
