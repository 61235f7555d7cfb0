package com.obreto.ms.battle;

/**
 * One animation frame of a unit table record: the sprite id at that frame (0 for none) and its
 * x/y offset.
 */
public class Vec2 {
	public int id;
	public int x;
	public int y;
}
