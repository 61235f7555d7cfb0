package com.landetix.graphics;

/**
 * One frame of a part animation: its parts, and the box around them that the loader works out:
 * offsetX/offsetY is the box's top left and width/height its size, from the frame's origin, and
 * pivotX/pivotY is the origin within the box.
 */
public class AnimationFrame {
	public int partCount;
	public SpritePart[] parts;
	public int width;
	public int height;
	public float offsetX;
	public float offsetY;
	public float pivotX;
	public float pivotY;
}
