/*
 * A part animation: its frames and the one image sheet their parts draw from.
 */
package com.landetix.graphics;

public class SpriteList {
	public int frameCount;
	public ImageSheet sheet;
	public AnimationFrame[] frames;
}
