/*
 * One part of an animation frame: a sheet image drawn at x+offsetX, y+offsetY.
 */
package com.landetix.graphics;

public class SpritePart {
	public int imageIndex;
	public float x;
	public float y;
	public float offsetX;
	public float offsetY;
}
