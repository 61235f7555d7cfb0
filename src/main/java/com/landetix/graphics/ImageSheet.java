/*
 * An image sheet: one texture and the frames cut from it, filled in by ResourceLoader.
 */
package com.landetix.graphics;

public class ImageSheet {
	public int frameCount;
	public Frame[] frames;
	public int textureWidth;
	public int textureHeight;
	public Texture texture;

	public static class Frame {
		public int width;
		public int height;
		public float pivotX;
		public float pivotY;
		/**
		 * Corner texture coordinates u,v in top left, top right, bottom left, bottom right order.
		 */
		public float[] uv = new float[8];
	}

	public static void allocateFrames(ImageSheet sheet) {
		sheet.frames = new Frame[sheet.frameCount];
		for (int i = 0; i < sheet.frameCount; i++)
			sheet.frames[i] = new Frame();
	}
}
