/*
 * Plain mutable record of a texture's id, width and height.
 */
package com.landetix.graphics;

public class Texture {
	public int id;
	public int width;
	public int height;
}
