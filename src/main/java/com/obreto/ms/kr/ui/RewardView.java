package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;

/**
 * The reward notice's item icons (PopupScreen mode 40, frame slotIndex + 1, one a name of
 * GameConfig.rewardNames). The code names no file for the sheet, so it holds empty frames (the
 * notice reads their sizes; the renderer draws nothing for a sheet without a texture) until one
 * is loaded into it.
 */
public class RewardView {
    public static ImageSheet itemIcons = new ImageSheet();

    static {
        itemIcons.frameCount = GameConfig.rewardNames[0].length + 1;
        ImageSheet.allocateFrames(itemIcons);
    }
}
