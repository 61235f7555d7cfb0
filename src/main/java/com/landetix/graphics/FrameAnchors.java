package com.landetix.graphics;

/**
 * Part capture for animation draws. While anchorLayer is 0 or more, every part animation frame
 * that is drawn records where it draws the parts whose image is anchorLayer: anchorCount positions
 * in anchorPositions (the part's top left), the first also in anchorX/anchorY. Set anchorLayer to
 * -1 to stop capturing.
 */
public class FrameAnchors {
	public static int anchorLayer = -1;
	public static float anchorX;
	public static float anchorY;
	public static int anchorCount;
	public static float[][] anchorPositions = new float[32][2];
}
