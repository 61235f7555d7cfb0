package com.obreto.ms.battle;

/**
 * One stage map from the master data: the two sides' start and end points, the three enemy ids,
 * and the map and sound files it loads.
 */
public class MapEntry {
	public String name;
	public int[] startX = new int[2];
	public int[] startY = new int[2];
	public int[] endX = new int[2];
	public int[] endY = new int[2];
	public int[] enemyIds = new int[3];
	public String mapFile;
	public String soundFile;
}
