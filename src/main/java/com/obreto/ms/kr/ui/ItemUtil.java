package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.BattleSettings;

/** Brings the stage progress the world map shows up to date (QuestUtil.updateCurrentStage). */
public class ItemUtil {
    public static void recalculate(BattleSettings data) {
        QuestUtil.updateCurrentStage(data);
    }
}
