package com.landetix.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.obreto.ms.battle.GameView;

/**
 * One clip slot of MPlayer, the MediaPlayer-based player: PlayFlashAsset plays the asset
 * path + ".ogg" once, replacing what the slot played before.
 */
public class MData {
    MediaPlayer player;

    public static void PlayFlashAsset(MData data, String path) {
        try {
            if (data.player != null)
                data.player.release();
            AssetFileDescriptor fd = GameView.appContext.getAssets().openFd(path + ".ogg");
            data.player = new MediaPlayer();
            data.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            data.player.prepare();
            data.player.start();
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        }
    }
}
