/*
 * Turns stored bytes into ImageSheet and SpriteList objects ready to draw, and frees them again.
 * Each name- or id-based load first reads the whole source into memory, then hands the bytes to an
 * offset-based loader that parses them with one DataInputStream. An animation reads its parts,
 * then its trailing sheet, then measures each frame's box from that sheet's image sizes. The
 * static context must be set before any file or raw load, and the sheet's texture is uploaded
 * through GL during the load, so loads and releases need a current GL context. Read failures are
 * printed and leave the target unloaded or partly loaded instead of throwing.
 */
package com.landetix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads image sheets (.ida) and part animations (.fda) by file name from the app's private files
 * (which the CDN download fills), from a raw resource, or from bytes at an offset, and releases
 * them. All numbers are big-endian.
 *
 * .ida: short textureWidth, short textureHeight, short frameCount, then per frame short u, v (the
 * frame's top left in the image), width, height, pivotX, pivotY; then int pngLength and the PNG
 * (power-of-two sides).
 * .fda: short frameCount, then per frame short partCount and per part short imageIndex, x, y,
 * offsetX, offsetY; then the part images as an .ida.
 */
public class ResourceLoader {
	/** The app's context, which the view sets at start. */
	public static Context context;

	/**
	 * A missing or unreadable file is printed by readFile and leaves the sheet as it was.
	 */
	public static void load(ImageSheet sheet, String name) {
		byte[] data = readFile(name);
		if (data != null)
			load(sheet, data, 0);
	}

	/**
	 * Same path for animations; the file holds the part table followed by the sheet.
	 */
	public static void load(SpriteList anim, String name) {
		byte[] data = readFile(name);
		if (data != null)
			load(anim, data, 0);
	}

	/**
	 * The resource is read completely and closed before parsing; context must already be set.
	 */
	public static void load(ImageSheet sheet, int rawId) {
		try {
			load(sheet, readAll(context.getResources().openRawResource(rawId)), 0);
		} catch (IOException e) {
			System.err.println("ResourceLoader: raw resource " + rawId + ": " + e);
		}
	}

	/** Reads a sheet that starts at offset in data. */
	public static void load(ImageSheet sheet, byte[] data, int offset) {
		try {
			// The stream covers data from offset to the end, so any bytes after the sheet are
			// ignored.
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, offset, data.length - offset));
			readSheet(sheet, in);
		} catch (IOException e) {
			// A truncated sheet keeps whatever was read before the failure, for example frameCount
			// and frames but no texture.
			System.err.println("ResourceLoader: bad image sheet: " + e);
		}
	}

	public static void load(SpriteList anim, byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, offset, data.length - offset));
			// Counts and coordinates are signed 16-bit values widened to int or float.
			anim.frameCount = in.readShort();
			anim.frames = new AnimationFrame[anim.frameCount];
			for (int i = 0; i < anim.frameCount; i++) {
				AnimationFrame frame = anim.frames[i] = new AnimationFrame();
				frame.partCount = in.readShort();
				frame.parts = new SpritePart[frame.partCount];
				for (int j = 0; j < frame.partCount; j++) {
					SpritePart part = frame.parts[j] = new SpritePart();
					part.imageIndex = in.readShort();
					part.x = in.readShort();
					part.y = in.readShort();
					part.offsetX = in.readShort();
					part.offsetY = in.readShort();
				}
			}
			// The sheet's bytes follow the last part directly in the same stream.
			anim.sheet = new ImageSheet();
			readSheet(anim.sheet, in);
			// Measuring must come after readSheet, since each part's box needs the width and
			// height of its sheet image.
			for (AnimationFrame frame : anim.frames)
				measure(frame, anim.sheet);
		} catch (IOException e) {
			System.err.println("ResourceLoader: bad animation: " + e);
			// An animation that fails anywhere is emptied, including a sheet texture already
			// uploaded, so draws on it return without drawing.
			release(anim);
		}
	}

	/** The box around a frame's parts. */
	static void measure(AnimationFrame frame, ImageSheet sheet) {
		// The box starts at zero; when no part has an image inside the sheet, the frame ends up 0
		// by 0 at the origin with pivot 0,0.
		float left = 0, top = 0, right = 0, bottom = 0;
		boolean any = false;
		for (int j = 0; j < frame.partCount; j++) {
			SpritePart part = frame.parts[j];
			// Parts whose image index falls outside the sheet add nothing to the box.
			if (part.imageIndex < 0 || part.imageIndex >= sheet.frameCount)
				continue;
			float x = part.x + part.offsetX, y = part.y + part.offsetY;
			float r = x + sheet.frames[part.imageIndex].width, b = y + sheet.frames[part.imageIndex].height;
			// The first valid part sets the box and later ones only widen it: parts at x+offsetX
			// of -10 and 5 with widths 30 and 10 give left -10 and right max(20, 15) = 20, so
			// offsetX -10, width 30 and pivotX 10.
			left = any ? Math.min(left, x) : x;
			top = any ? Math.min(top, y) : y;
			right = any ? Math.max(right, r) : r;
			bottom = any ? Math.max(bottom, b) : b;
			any = true;
		}
		frame.offsetX = left;
		frame.offsetY = top;
		// All inputs come from shorts, so the cast drops no fraction here.
		frame.width = (int) (right - left);
		frame.height = (int) (bottom - top);
		// The pivot is the origin's distance from the box's top left, which is the negation of
		// that corner.
		frame.pivotX = -left;
		frame.pivotY = -top;
	}

	private static void readSheet(ImageSheet sheet, DataInputStream in) throws IOException {
		sheet.textureWidth = in.readShort();
		sheet.textureHeight = in.readShort();
		sheet.frameCount = in.readShort();
		// frames must exist before the per-frame loop fills them, which is why frameCount is read
		// first.
		ImageSheet.allocateFrames(sheet);
		for (int i = 0; i < sheet.frameCount; i++) {
			ImageSheet.Frame f = sheet.frames[i];
			float u = in.readShort(), v = in.readShort();
			f.width = in.readShort();
			f.height = in.readShort();
			f.pivotX = in.readShort();
			f.pivotY = in.readShort();
			// Pixel positions become 0..1 texture coordinates: on a 256-wide texture, u 64 with
			// width 32 gives 0.25 on the left and 0.375 on the right.
			f.uv[0] = f.uv[4] = u / sheet.textureWidth;
			f.uv[2] = f.uv[6] = (u + f.width) / sheet.textureWidth;
			f.uv[1] = f.uv[3] = v / sheet.textureHeight;
			f.uv[5] = f.uv[7] = (v + f.height) / sheet.textureHeight;
		}
		// readFully throws EOFException when fewer than pngLength bytes remain, and load reports
		// it.
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The texture object is made even when the PNG doesn't decode; decodeByteArray then
		// returns null and nothing is uploaded.
		sheet.texture = new Texture();
		if (bitmap != null) {
			SpriteRenderer.loadTexture(sheet.texture, bitmap);
			// The pixels live in GL after the upload, so the bitmap's memory is given back at
			// once.
			bitmap.recycle();
		}
	}

	private static byte[] readFile(String name) {
		try {
			// openFileInput reads from the app's private files directory; a missing file throws
			// FileNotFoundException, an IOException, so null is returned.
			return readAll(context.openFileInput(name));
		} catch (IOException e) {
			System.err.println("ResourceLoader: " + name + ": " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// With a non-empty buffer read returns at least one byte or -1, so the loop ends only
			// at end of stream.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			// The stream is closed whether or not reading failed.
			in.close();
		}
	}

	/** Frees the sheet's texture; the object can be loaded again. */
	public static void release(ImageSheet sheet) {
		// Null is accepted so release(SpriteList) can pass a sheet that was never read.
		if (sheet == null)
			return;
		if (sheet.texture != null)
			GLES11.glDeleteTextures(1, new int[] { sheet.texture.id }, 0);
		// With frames null and frameCount 0, draw methods that check these return without drawing,
		// and the object can be loaded again.
		sheet.texture = null;
		sheet.frames = null;
		sheet.frameCount = 0;
	}

	public static void release(SpriteList anim) {
		if (anim == null)
			return;
		// The sheet goes first so its texture is deleted before the reference is dropped.
		release(anim.sheet);
		anim.sheet = null;
		anim.frames = null;
		anim.frameCount = 0;
	}

	/** Loads finish inside the load call, so no load is ever left waiting. */
	public static void flush() {
	}

	public static void releaseAll() { flush(); }

	/**
	 * From here on, each name the game calls passes its arguments straight to load or release.
	 */
	public static void loadImage(ImageSheet s, String name) { load(s, name); }
	public static void loadImage(SpriteList a, String name) { load(a, name); }
	public static void loadSprite(ImageSheet s, String name) { load(s, name); }
	public static void loadSprite(SpriteList a, String name) { load(a, name); }
	public static void loadAtlas(ImageSheet s, String name) { load(s, name); }
	public static void loadAnimation(SpriteList a, String name) { load(a, name); }
	public static void loadSheet(ImageSheet s, String name) { load(s, name); }
	public static void loadImages(ImageSheet s, String name) { load(s, name); }
	public static void loadSprites(SpriteList a, String name) { load(a, name); }
	public static void loadImageSet(ImageSheet s, String name) { load(s, name); }
	public static void loadSpriteList(SpriteList a, String name) { load(a, name); }
	public static void loadImageRaw(ImageSheet s, int rawId) { load(s, rawId); }

	public static void releaseSprite(ImageSheet s) { release(s); }
	public static void releaseSprite(SpriteList a) { release(a); }
	public static void releaseImage(ImageSheet s) { release(s); }
	public static void releaseImage(SpriteList a) { release(a); }
	public static void freeSprite(ImageSheet s) { release(s); }
	public static void freeSprite(SpriteList a) { release(a); }
	public static void releaseAnimation(SpriteList a) { release(a); }
	public static void releaseSheet(ImageSheet s) { release(s); }
	public static void releaseSheet(SpriteList a) { release(a); }
	public static void releaseAtlas(ImageSheet s) { release(s); }
	public static void releaseSprites(SpriteList a) { release(a); }
	public static void releaseSprites(ImageSheet s) { release(s); }
	public static void releaseParts(ImageSheet s) { release(s); }
	public static void releaseTexture(ImageSheet s) { release(s); }
	public static void releaseSpriteList(SpriteList a) { release(a); }
	public static void releaseList(SpriteList a) { release(a); }
	public static void releaseImages(ImageSheet s) { release(s); }
	public static void releaseImageSet(ImageSheet s) { release(s); }
	public static void freeImages(ImageSheet s) { release(s); }
	public static void freeAtlas(ImageSheet s) { release(s); }
}
