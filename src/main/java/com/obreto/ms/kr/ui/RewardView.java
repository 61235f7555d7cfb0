package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;

/**
 * The reward notice's item icons (PopupScreen mode 40, frame slotIndex + 1). The code names no
 * file for the sheet, so it stays an empty sheet (the renderer skips frames that a sheet lacks)
 * until one is loaded into it.
 */
public class RewardView {
    public static ImageSheet itemIcons = new ImageSheet();
}
