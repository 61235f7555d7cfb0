package com.obreto.ms.kr.battle;

/** The battles' static layout (BattleScene) under the name the lane battle's HUD reads it by. */
public class BattleData extends BattleScene {
}
