/*
 * When the media player finishes, logs to stderr and has the owning GameView release the intro
 * video.
 */
package com.obreto.ms.battle;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
    final GameView outer;
    
	VideoCompletionListener(GameView v){
		outer = v;
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {
		System.err.println("videoview onCompletion");
        outer.releaseIntroVideo();
	}
}
