package com.obreto.ms.kr.battle6;

/**
 * One floor of the tower from the master data: the map and enemy group it is fought on and the
 * reward for clearing it.
 */
public class TowerStage {
	public int stageId;
	public int mapId;
	public int enemyId;
	public int rewardId;
	public int rewardCount;
	/** The gems that skip to this floor (the tower screen's boost). */
	public int cost;
}
