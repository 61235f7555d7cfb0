package com.obreto.ms.kr.collector;

import com.landetix.graphics.SpriteList;

/**
 * The collector game's sprites, one set per collector kind. They are loaded when the game starts
 * and used both to draw the collectors and to test arrow hits against their frames.
 */
public class CollectorAssets {
	public static final int KIND_COUNT = 6;
	public static SpriteList[] spriteSets = new SpriteList[KIND_COUNT];
}
