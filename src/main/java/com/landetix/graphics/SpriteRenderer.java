/*
 * Turns the game's draw calls into GLES 1.x quads, one glDrawArrays each. Every image-sheet call
 * ends in drawRegion, which maps a frame's source rectangle to texture coordinates in lastUv, lets
 * place compute the four screen corners with any rotation in corners, and then has submit add the
 * shake offset, set the combined colour, bind the texture and draw. Part animations walk a frame's
 * parts and draw each through drawFrame, optionally swapping in the WeaponOverlay image and
 * recording FrameAnchors positions. The colours are static and shared by all renderers; corners,
 * lastUv and the buffers are per-instance scratch; all GL work follows onSurfaceChanged.
 */
package com.landetix.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.obreto.ms.kr.battle.UnitState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The engine's renderer. It draws image-sheet frames (.ida), part animations (.fda), filled
 * rectangles and digit strings through GLES 1.x, in the 1200x720 design space with the origin at the
 * top left. Angles are in degrees. Every draw goes straight to GL (nothing is batched), so the
 * game's own glBlendFunc / glColor4f calls between draws take effect at once.
 *
 * The many method names that the game calls are kept below the primitives, each a one-line entry
 * into one of them.
 */
public class SpriteRenderer {
	/**
	 * Every coordinate the game passes is in this space; setViewport and setClip scale it to the
	 * surface, so a 1920 by 1080 surface gives 1.6 pixels per unit across and 1.5 down.
	 */
	public static final float DESIGN_WIDTH = 1200.0F;
	public static final float DESIGN_HEIGHT = 720.0F;

	/** setColor: the current colour, premultiplied. */
	static final float[] color = { 1.0F, 1.0F, 1.0F, 1.0F };
	/** setGlobalColor: a second colour that multiplies the current one until it is set again. */
	static final float[] globalColor = { 1.0F, 1.0F, 1.0F, 1.0F };

	/**
	 * Until onSurfaceChanged reports the real size, the surface is assumed to match the design
	 * size, a scale of 1.
	 */
	int surfaceWidth = 1200;
	int surfaceHeight = 720;
	/**
	 * The shake offset is added to each quad's corners in submit and to the scissor box in
	 * setClip, but not to the viewport.
	 */
	float offsetX;
	float offsetY;
	/** The clip rectangle in design units while clipping is on. */
	public float[] clip;
	/** Quads sent to GL since the renderer was created; the last one's corners (TL, TR, BL, BR), texture coordinates and texture. */
	public int quadCount;
	/**
	 * lastQuad holds the corners as sent, offset included; lastUv is also the input submit reads,
	 * written by drawRegion just before place.
	 */
	public final float[] lastQuad = new float[8];
	public final float[] lastUv = new float[8];
	/**
	 * Null after a fillRect, whose quad has no texture.
	 */
	public Texture lastTexture;

	/**
	 * GL reads the vertex and texture coordinate arrays through these buffers, so they are direct
	 * and in native byte order; each holds one quad.
	 */
	private final FloatBuffer vertexBuffer = floatBuffer();
	private final FloatBuffer uvBuffer = floatBuffer();
	/**
	 * Scratch corners in top left, top right, bottom left, bottom right order, written by place or
	 * fillRect and consumed by the next submit.
	 */
	private final float[] corners = new float[8];

	private static FloatBuffer floatBuffer() {
		// 8 floats of 4 bytes: x,y for each of the four corners.
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * The GL surface was created or resized: the view hands on its size in pixels. This sets the GL
	 * state every draw relies on and a viewport over the whole surface.
	 */
	public void onSurfaceChanged(int width, int height) {
		// Stored first because setViewport below scales by these.
		surfaceWidth = width;
		surfaceHeight = height;
		GLES11.glEnable(GLES11.GL_BLEND);
		// Premultiplied-alpha blending: the source colour is added as is and the destination is
		// scaled by one minus source alpha, which is why submit multiplies all four colour
		// channels by alpha.
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		// With no depth test, later draws simply cover earlier ones.
		GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		// Both client arrays stay enabled for every draw; submit always points them at fresh data,
		// and fillRect only turns texturing off.
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		// Shows the whole design space over the whole surface.
		setViewport(0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
	}

	// ---- primitives ----------------------------------------------------------------------------

	/** The viewport, in design units: it shows the design rectangle x,y,w,h over that part of the surface. */
	public void setViewport(float x, float y, float w, float h) {
		// GL window coordinates count up from the bottom, hence DESIGN_HEIGHT - y - h; on a 1920
		// by 1080 surface setViewport(600, 0, 600, 720) gives glViewport(960, 0, 960, 1080).
		float sx = surfaceWidth / DESIGN_WIDTH, sy = surfaceHeight / DESIGN_HEIGHT;
		GLES11.glViewport((int) (x * sx), (int) ((DESIGN_HEIGHT - y - h) * sy), (int) (w * sx), (int) (h * sy));
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// Bottom is y + h and top is y, so y grows downward as in the design space and one unit
		// maps to one design unit.
		GLES11.glOrthof(x, x + w, y + h, y, -1.0F, 1.0F);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		// The modelview stays at identity: place does every move, scale and turn on the CPU.
		GLES11.glLoadIdentity();
	}

	public void setClearColor(float r, float g, float b, float a) {
		// Only sets the colour; clearing is left to the caller.
		GLES11.glClearColor(r, g, b, a);
	}

	/**
	 * Static, so it changes the colour for every renderer; it takes effect at the next submit, not
	 * before.
	 */
	public static void setColor(float r, float g, float b, float a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}

	public static void setGlobalColor(float r, float g, float b, float a) {
		globalColor[0] = r;
		globalColor[1] = g;
		globalColor[2] = b;
		globalColor[3] = a;
	}

	/** Moves everything drawn after it (the screen shake). */
	public void setOffset(float dx, float dy) {
		// Replaces any earlier offset rather than adding to it; a clip set earlier keeps the
		// offset it was set with.
		offsetX = dx;
		offsetY = dy;
	}

	public void setClip(float x, float y, float w, float h) {
		// A new array on each call, so a caller holding the old clip array doesn't see it change.
		clip = new float[] { x, y, w, h };
		// Uses the full-surface scale, like the default viewport.
		float sx = surfaceWidth / DESIGN_WIDTH, sy = surfaceHeight / DESIGN_HEIGHT;
		GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
		// In window pixels with y from the bottom and the shake offset included; on a 1200 by 720
		// surface with no offset, setClip(100, 50, 200, 100) gives glScissor(100, 570, 200, 100).
		GLES11.glScissor((int) ((x + offsetX) * sx), (int) ((DESIGN_HEIGHT - y - offsetY - h) * sy), (int) (w * sx), (int) (h * sy));
	}

	public void resetClip() {
		// Null tells callers that clipping is off.
		clip = null;
		GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
	}

	/** Draws are not batched, so there is nothing left to send. */
	public void flush() {
	}

	/** Uploads a bitmap (power-of-two sides) as the texture's image. */
	public static void loadTexture(Texture texture, Bitmap bitmap) {
		int[] ids = new int[1];
		// Each call makes a new GL texture name, which ResourceLoader.release deletes later.
		GLES11.glGenTextures(1, ids, 0);
		texture.id = ids[0];
		texture.width = bitmap.getWidth();
		texture.height = bitmap.getHeight();
		// Binding makes the parameters and image below apply to this texture; it stays bound
		// afterwards.
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texture.id);
		// Linear filtering without mipmaps, so level 0 is the only image uploaded; clamping keeps
		// samples at the sheet's edges from wrapping to the opposite side.
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
		// GLUtils picks the GL format and type from the bitmap, and the pixels are copied into GL.
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/** Loads an image sheet from a raw resource. */
	public ImageSheet loadImage(int rawId) {
		// A failed load still returns a sheet; when its frames are null, draws from it return
		// without drawing.
		ImageSheet sheet = new ImageSheet();
		ResourceLoader.load(sheet, rawId);
		return sheet;
	}

	/** A rectangle in the current colour. */
	public void fillRect(float x, float y, float w, float h) {
		// Corners in the top left, top right, bottom left, bottom right order that submit's
		// triangle strip expects.
		corners[0] = corners[4] = x;
		corners[2] = corners[6] = x + w;
		corners[1] = corners[3] = y;
		corners[5] = corners[7] = y + h;
		// Texturing is turned off so the quad takes only the colour, and turned back on after,
		// since every other draw relies on it being on.
		GLES11.glDisable(GLES11.GL_TEXTURE_2D);
		// Null leaves the current texture binding alone, and alpha 1 leaves the colour as color
		// times globalColor.
		submit(null, 1.0F);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
	}

	/**
	 * Every image-sheet draw: the source rectangle sx,sy,sw,sh of frame f (in the frame's pixels) goes
	 * to the rectangle at x,y of size dw,dh (negative sizes run left or up), turned by angle degrees
	 * about px,py (frame pixels from the source corner), mirrored left to right when flip is set.
	 * Frames that the sheet doesn't hold draw nothing.
	 */
	public void drawRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw,
			float dh, float px, float py, float angle, boolean flip, float alpha) {
		// Out-of-range frame indices and unloaded or released sheets draw nothing.
		if (s == null || s.frames == null || f < 0 || f >= s.frameCount || s.frames[f] == null)
			return;
		ImageSheet.Frame fr = s.frames[f];
		// du and dv are the frame's span in texture coordinates (right minus left, bottom minus
		// top); a 32-pixel frame on a 256 texture has du 0.125, so sx 8 and sw 16 give u0 = left +
		// 0.03125 and u1 = left + 0.09375.
		float du = fr.uv[6] - fr.uv[0], dv = fr.uv[7] - fr.uv[1];
		float u0 = fr.uv[0] + du * sx / fr.width, u1 = fr.uv[0] + du * (sx + sw) / fr.width;
		float v0 = fr.uv[1] + dv * sy / fr.height, v1 = fr.uv[1] + dv * (sy + sh) / fr.height;
		// Only the texture coordinates swap, so the image is mirrored inside the same quad; the
		// quad's position and the pivot stay unmirrored.
		if (flip) {
			float t = u0;
			u0 = u1;
			u1 = t;
		}
		// submit reads lastUv after place has filled corners, so these steps must stay in this
		// order.
		lastUv[0] = lastUv[4] = u0;
		lastUv[2] = lastUv[6] = u1;
		lastUv[1] = lastUv[3] = v0;
		lastUv[5] = lastUv[7] = v1;
		// Converts the pivot from frame pixels to destination units: sw 16 drawn as dw 32 gives kx
		// 2, so a pivot of 4 becomes 8. A zero source size keeps the pivot unscaled.
		float kx = sw != 0 ? dw / sw : 1.0F, ky = sh != 0 ? dh / sh : 1.0F;
		place(x, y, dw, dh, px * kx, py * ky, angle);
		submit(s.texture, alpha);
	}

	/** The frame-sized case of drawRegion: the whole frame, scaled, turned about px,py and mirrored. */
	public void drawFrame(ImageSheet s, int f, float x, float y, float scaleX, float scaleY, float px, float py,
			float angle, boolean flip, float alpha) {
		if (s == null || s.frames == null || f < 0 || f >= s.frameCount || s.frames[f] == null)
			return;
		// The frame is looked up only after the guard, since its size is needed below.
		ImageSheet.Frame fr = s.frames[f];
		// Source is the whole frame; destination size is frame size times scale, so a negative
		// scale runs the quad left or up from x,y.
		drawRegion(s, f, x, y, 0, 0, fr.width, fr.height, fr.width * scaleX, fr.height * scaleY, px, py, angle, flip,
				alpha);
	}

	/** The whole frame, scaled and turned about its centre, with the centre at x,y. */
	public void drawCentered(ImageSheet s, int f, float x, float y, float scaleX, float scaleY, float angle) {
		if (s == null || s.frames == null || f < 0 || f >= s.frameCount || s.frames[f] == null)
			return;
		ImageSheet.Frame fr = s.frames[f];
		// The top left moves back by half the scaled size and the pivot sits at the frame centre
		// in frame pixels, which drawRegion scales: a 40 by 20 frame at scale 2 centred on 100,100
		// gets top left 60,80, size 80 by 40 and pivot 40,20, so it turns about 100,100.
		drawFrame(s, f, x - fr.width * scaleX / 2, y - fr.height * scaleY / 2, scaleX, scaleY, fr.width / 2.0F,
				fr.height / 2.0F, angle, false, 1.0F);
	}

	/**
	 * One frame of a part animation with its origin at x,y: each part draws its image at the part's
	 * position (x + offsetX, y + offsetY), scaled about the origin, mirrored about it when flip is set
	 * and turned about it by angle. The frame's drawn bounds are returned in bounds (left, top,
	 * right, bottom) when given. With draw false nothing is drawn, only measured.
	 */
	public boolean drawAnimation(SpriteList a, float x, float y, int frame, float scale, float angle, boolean flip,
			float alpha, boolean draw, float[] bounds) {
		// The count is reset before the guard, so an invalid call leaves anchorCount at 0 rather
		// than showing the previous draw's positions.
		boolean capture = FrameAnchors.anchorLayer >= 0;
		if (capture)
			FrameAnchors.anchorCount = 0;
		// Returns before reaching the overlay reset at the end, so an overlay set for an invalid
		// call stays in place for the next one.
		if (a == null || a.frames == null || a.sheet == null || frame < 0 || frame >= a.frameCount)
			return false;
		AnimationFrame af = a.frames[frame];
		boolean any = false;
		for (int i = 0; i < af.partCount; i++) {
			SpritePart p = af.parts[i];
			// Each part starts from the animation's own sheet and image index.
			ImageSheet sheet = a.sheet;
			int image = p.imageIndex;
			// A part whose image index equals WeaponOverlay.part draws WeaponOverlay.frame from
			// WeaponOverlay.sheet instead, and that frame's size is then used for placement and
			// bounds.
			if (WeaponOverlay.sheet != null && image == WeaponOverlay.part) {
				sheet = WeaponOverlay.sheet;
				image = WeaponOverlay.frame;
			}
			// Parts with no image in the chosen sheet are skipped entirely: no anchor, no bounds,
			// and they don't set any.
			if (sheet.frames == null || image < 0 || image >= sheet.frameCount || sheet.frames[image] == null)
				continue;
			ImageSheet.Frame fr = sheet.frames[image];
			// The part's top left relative to the frame origin, before scaling.
			float left = p.x + p.offsetX, top = p.y + p.offsetY;
			// Mirroring about the origin sends the part's right edge to -left: a part with left 10
			// and width 30 spans 10..40 unflipped and -40..-10 flipped.
			float drawLeft = flip ? -(left + fr.width) : left;
			// Matches the part's own image index, before any overlay swap, keeps at most
			// anchorPositions.length (32) positions, and runs even when draw is false. When
			// flipped the stored x is the mirror of the part's left edge, which is its drawn right
			// edge.
			if (capture && p.imageIndex == FrameAnchors.anchorLayer && FrameAnchors.anchorCount < FrameAnchors.anchorPositions.length) {
				FrameAnchors.anchorPositions[FrameAnchors.anchorCount][0] = x + (flip ? -left : left) * scale;
				FrameAnchors.anchorPositions[FrameAnchors.anchorCount][1] = y + top * scale;
				// Only the first capture of the call is also copied to anchorX and anchorY.
				if (FrameAnchors.anchorCount++ == 0) {
					FrameAnchors.anchorX = FrameAnchors.anchorPositions[0][0];
					FrameAnchors.anchorY = FrameAnchors.anchorPositions[0][1];
				}
			}
			if (bounds != null) {
				// Bounds are scaled but not turned by angle: with x 100, scale 2 and a flipped
				// part at drawLeft -40 and width 30, l is 20 and r is 80.
				float l = x + drawLeft * scale, t = y + top * scale;
				float r = l + fr.width * scale, b = t + fr.height * scale;
				// The first part that has an image sets all four edges; later ones only widen
				// them.
				if (!any) {
					bounds[0] = l;
					bounds[1] = t;
					bounds[2] = r;
					bounds[3] = b;
				} else {
					bounds[0] = Math.min(bounds[0], l);
					bounds[1] = Math.min(bounds[1], t);
					bounds[2] = Math.max(bounds[2], r);
					bounds[3] = Math.max(bounds[3], b);
				}
			}
			any = true;
			// The pivot -drawLeft,-top is the origin seen from the part's corner in frame pixels,
			// so scale and angle both act about x,y: with drawLeft -40 and scale 2 the quad starts
			// at x - 80 and the pivot 40 becomes 80, landing on x. flip also mirrors the texture
			// inside the mirrored quad.
			if (draw)
				drawFrame(sheet, image, x + drawLeft * scale, y + top * scale, scale, scale, -drawLeft, -top, angle, flip,
						alpha);
		}
		// The overlay is cleared after a drawing call, so it serves one drawn animation; measuring
		// calls with draw false leave it set.
		if (draw)
			WeaponOverlay.sheet = null;
		// False when no part had an image; bounds are then left as the caller passed them.
		return any;
	}

	/**
	 * Draws (or with draw false only measures) a unit's model and leaves the top centre of what was
	 * drawn, the unit's head, in the unit's posPrev.
	 */
	public void drawModel(SpriteList a, UnitState unit, float x, float y, int frame, float scale, boolean flip,
			boolean draw) {
		// A fresh box per call; when nothing is found posPrev keeps its earlier value.
		float[] b = new float[4];
		if (drawAnimation(a, x, y, frame, scale, 0, flip, 1.0F, draw, b)) {
			// Horizontal centre and top edge of the box: bounds 20,30,80,130 give posPrev 50,30.
			unit.posPrev[0] = (b[0] + b[2]) / 2;
			unit.posPrev[1] = b[1];
		}
	}

	/** True when the point px,py falls inside a part of the animation frame drawn at ux,uy. */
	public boolean testHit(SpriteList a, int ux, int uy, int px, int py, int frame, boolean mirrored, float scale) {
		// Places parts exactly as drawAnimation does, unflipped or mirrored about ux, but ignores
		// angle and WeaponOverlay.
		if (a == null || a.frames == null || a.sheet == null || a.sheet.frames == null || frame < 0
				|| frame >= a.frameCount)
			return false;
		AnimationFrame af = a.frames[frame];
		for (int i = 0; i < af.partCount; i++) {
			SpritePart p = af.parts[i];
			if (p.imageIndex < 0 || p.imageIndex >= a.sheet.frameCount || a.sheet.frames[p.imageIndex] == null)
				continue;
			ImageSheet.Frame fr = a.sheet.frames[p.imageIndex];
			float left = p.x + p.offsetX;
			float l = ux + (mirrored ? -(left + fr.width) : left) * scale, t = uy + (p.y + p.offsetY) * scale;
			// Edges are half-open: with ux 100 and scale 1, a mirrored part of left 10 and width
			// 30 covers x from 60 up to but not including 90.
			if (px >= l && px < l + fr.width * scale && py >= t && py < t + fr.height * scale)
				return true;
		}
		return false;
	}

	/**
	 * Draws value with the digit frames digit0..digit0+9, each advanced by its width plus spacing.
	 * minDigits pads with zeros; separator, when >= 0, is a frame put between groups of three digits.
	 * align 0 puts the left end at x, 10 the right end and 20 the centre. Returns the width.
	 */
	public float drawNumber(float x, float y, int value, ImageSheet digits, int spacing, int minDigits, int align,
			int digit0, int separator, float scaleX, float scaleY, boolean draw) {
		// The sign is dropped, so -42 draws as 42, and minDigits 5 pads it to 00042.
		String text = Integer.toString(Math.abs(value));
		while (text.length() < minDigits)
			text = "0" + text;
		float width = 0;
		// When drawing, pass 0 only measures so that pass 1 knows the width needed for alignment
		// and then draws; with draw false only pass 1 runs and nothing is drawn.
		for (int pass = draw ? 0 : 1; pass < 2; pass++) {
			// align 10 moves the start left by the whole width and 20 by half; any other value
			// starts at x.
			float left = x - (align == 10 ? width : align == 20 ? width / 2 : 0);
			float cx = 0;
			for (int i = 0; i < text.length(); i++) {
				// A separator goes before each digit that leaves a multiple of three digits to its
				// right: 1234567 gets one before the 2 and one before the 5, giving 1,234,567; its
				// width counts toward the total.
				if (separator >= 0 && i > 0 && (text.length() - i) % 3 == 0)
					cx += advance(digits, separator, left + cx, y, spacing, scaleX, scaleY, pass == 1 && draw);
				// The digit character selects frame digit0 plus its value, so digit0 must be
				// followed by nine more digit frames.
				cx += advance(digits, digit0 + text.charAt(i) - '0', left + cx, y, spacing, scaleX, scaleY,
						pass == 1 && draw);
			}
			// This pass's width is what the next pass aligns with and what the call returns.
			width = cx;
		}
		return width;
	}

	private float advance(ImageSheet s, int f, float x, float y, int spacing, float scaleX, float scaleY,
			boolean draw) {
		// Frames outside the sheet add no width and draw nothing.
		if (s == null || s.frames == null || f < 0 || f >= s.frameCount)
			return 0;
		if (draw)
			drawFrame(s, f, x, y, scaleX, scaleY, 0, 0, 0, false, 1.0F);
		// Spacing is scaled with the digit: width 20, spacing 2 and scaleX 1.5 advance 33. scaleY
		// only changes the drawn height, y being the top.
		return (s.frames[f].width + spacing) * scaleX;
	}

	/** Sets the quad's corners: a w by h rectangle at x,y, turned by angle degrees about x+px,y+py. */
	private void place(float x, float y, float w, float h, float px, float py, float angle) {
		// The unturned rectangle is built at 0,0 first so each corner can be taken relative to the
		// pivot.
		corners[0] = corners[4] = 0;
		corners[2] = corners[6] = w;
		corners[1] = corners[3] = 0;
		corners[5] = corners[7] = h;
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		for (int i = 0; i < 8; i += 2) {
			float dx = corners[i] - px, dy = corners[i + 1] - py;
			// Each corner is turned about the pivot and moved to x+px, y+py; with y pointing down
			// a positive angle turns clockwise on screen, so at 90 degrees with pivot 0,0 the top
			// right corner w,0 goes to x, y+w. Angle 0 skips the trigonometry so corners stay
			// exact.
			corners[i] = x + px + (angle == 0 ? dx : dx * cos - dy * sin);
			corners[i + 1] = y + py + (angle == 0 ? dy : dx * sin + dy * cos);
		}
	}

	/** Sends the quad in corners (texture coordinates in lastUv) in the current colours. */
	private void submit(Texture texture, float alpha) {
		// The shake offset is added to the copy sent to GL, leaving corners as place computed
		// them.
		for (int i = 0; i < 8; i += 2) {
			lastQuad[i] = corners[i] + offsetX;
			lastQuad[i + 1] = corners[i + 1] + offsetY;
		}
		// Every channel is color times globalColor times alpha, matching the premultiplied blend
		// set in onSurfaceChanged: white with globalColor 0.5 on all four and alpha 0.8 gives 0.4
		// on each.
		GLES11.glColor4f(color[0] * globalColor[0] * alpha, color[1] * globalColor[1] * alpha,
				color[2] * globalColor[2] * alpha, color[3] * globalColor[3] * alpha);
		// fillRect passes null, so the previous texture stays bound while texturing is off.
		if (texture != null)
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texture.id);
		// clear before put so each quad is written from index 0, and position(0) after so GL reads
		// from the start.
		vertexBuffer.clear();
		vertexBuffer.put(lastQuad).position(0);
		uvBuffer.clear();
		uvBuffer.put(lastUv).position(0);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexBuffer);
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, uvBuffer);
		// Four vertices in top left, top right, bottom left, bottom right order form two triangles
		// covering the quad.
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		// Recorded after the draw so lastQuad, lastUv and lastTexture describe the same quad.
		lastTexture = texture;
		quadCount++;
	}

	// ---- the names the game calls --------------------------------------------------------------
	// Image sheets: (sheet, frame, x, y, ...), x,y being the frame's top left unless a name says centred.

	public void drawImage(ImageSheet s, int f, float x, float y) { drawFrame(s, f, x, y, 1, 1, 0, 0, 0, false, 1); }
	/**
	 * Whole frame with its top left at x,y, scale 1, no turn or mirror; each name down to
	 * drawImageHighlighted draws the same, highlighted included.
	 */
	public void draw(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawFrame(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawSprite(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawAt(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawAtlasFrame(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawFrameRaw(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }
	public void drawImageHighlighted(ImageSheet s, int f, float x, float y) { drawImage(s, f, x, y); }

	/**
	 * Scale k on both axes with the top left held at x,y: a 40-wide frame at k 0.5 covers x to
	 * x+20.
	 */
	public void drawImageScaled(ImageSheet s, int f, float x, float y, float k) { drawFrame(s, f, x, y, k, k, 0, 0, 0, false, 1); }
	public void drawScaled(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawFrameScaled(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawFrame(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawSpriteScaled(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawSpritePlain(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawSpriteAlt(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawZoomed(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawFrameZoomed(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawImageZoomed(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawImageResized(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawImagePulse(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawImagePressed(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawImageScaledAnchored(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawIcon(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawScaledIcon(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawScaledSprite(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawWithScale(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawSpriteEx(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawParts(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void draw(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	public void drawPart(ImageSheet s, int f, float x, float y, float k) { drawImageScaled(s, f, x, y, k); }
	/**
	 * alpha multiplies all four colour channels of the draw.
	 */
	public void drawImageScaledAlpha(ImageSheet s, int f, float x, float y, float k, float alpha) { drawFrame(s, f, x, y, k, k, 0, 0, 0, false, alpha); }
	public void drawFaded(ImageSheet s, int f, float x, float y, float k, float alpha) { drawImageScaledAlpha(s, f, x, y, k, alpha); }

	/**
	 * The frame's centre lands on x,y, scaled by k on both axes.
	 */
	public void drawCenterScaled(ImageSheet s, int f, float x, float y, float k) { drawCentered(s, f, x, y, k, k, 0); }
	public void drawCenteredScaled(ImageSheet s, int f, float x, float y, float k) { drawCenterScaled(s, f, x, y, k); }
	public void drawSpriteCentered(ImageSheet s, int f, float x, float y, float k) { drawCenterScaled(s, f, x, y, k); }
	public void drawImageCentered(ImageSheet s, int f, float x, float y, float k) { drawCenterScaled(s, f, x, y, k); }
	public void drawIconScaled(ImageSheet s, int f, float x, float y, float k) { drawCenterScaled(s, f, x, y, k); }

	public void drawImageSized(ImageSheet s, int f, float x, float y, float w, float h) {
		// The scales are target size over frame size: a 40 by 20 frame sized to 100 by 50 draws at
		// 2.5 by 2.5.
		if (s != null && s.frames != null && f >= 0 && f < s.frameCount)
			drawFrame(s, f, x, y, w / s.frames[f].width, h / s.frames[f].height, 0, 0, 0, false, 1);
	}
	public void drawSized(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	public void drawStretched(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	/**
	 * Unlike its neighbours, it takes scales kx, ky rather than a target size.
	 */
	public void drawImageStretched(ImageSheet s, int f, float x, float y, float kx, float ky) { drawZoomedXY(s, f, x, y, kx, ky); }
	public void drawFrameSized(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	public void drawSpriteSized(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	public void drawSprite(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	public void drawImageScaled(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	/**
	 * This six-value drawRegion is a sized draw of the whole frame, not a source region.
	 */
	public void drawRegion(ImageSheet s, int f, float x, float y, float w, float h) { drawImageSized(s, f, x, y, w, h); }
	public void drawZoomedXY(ImageSheet s, int f, float x, float y, float kx, float ky) { drawFrame(s, f, x, y, kx, ky, 0, 0, 0, false, 1); }

	/**
	 * Source rectangle sx,sy,sw,sh drawn at its own size with its top left at x,y.
	 */
	public void drawImageRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawRegion(s, f, x, y, sx, sy, sw, sh, sw, sh, 0, 0, 0, false, 1); }
	public void drawRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawClip(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawClipped(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawFrameClip(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawFrameRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawImageClipped(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawImageCropped(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawPart(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawSpriteClip(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	public void drawSpriteRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh); }
	/**
	 * As above but stretched to dw by dh.
	 */
	public void drawImageRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawRegion(s, f, x, y, sx, sy, sw, sh, dw, dh, 0, 0, 0, false, 1); }
	public void drawRegion(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh, dw, dh); }
	public void drawFramePart(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh, dw, dh); }
	public void drawSpriteRegionScaled(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh, dw, dh); }
	public void drawImageRegionSized(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh, dw, dh); }
	public void drawImageClippedSized(ImageSheet s, int f, float x, float y, float sx, float sy, float sw, float sh, float dw, float dh) { drawImageRegion(s, f, x, y, sx, sy, sw, sh, dw, dh); }

	/**
	 * Turned by angle about px,py, measured in frame pixels from the frame's top left; the pivot
	 * stays fixed at x+px, y+py.
	 */
	public void drawImageRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawFrame(s, f, x, y, 1, 1, px, py, angle, false, 1); }
	public void drawRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawImageRotated(s, f, x, y, px, py, angle); }
	public void drawFrameRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawImageRotated(s, f, x, y, px, py, angle); }
	public void drawSpriteRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawImageRotated(s, f, x, y, px, py, angle); }
	public void drawSprite(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawImageRotated(s, f, x, y, px, py, angle); }
	public void drawRotatedAround(ImageSheet s, int f, float x, float y, float px, float py, float angle) { drawImageRotated(s, f, x, y, px, py, angle); }
	/**
	 * With scale k the pivot is scaled by k too, so it stays at x + px*k, y + py*k.
	 */
	public void drawImageRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawFrame(s, f, x, y, k, k, px, py, angle, false, 1); }
	public void drawRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawRotatedScaled(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawRotatedAbout(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawImageRotatedScaled(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawFrameRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawFrameGlow(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawImageTransformed(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawSpriteSpin(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawPartsRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	public void drawPartRotated(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawImageRotated(s, f, x, y, px, py, angle, k); }
	/**
	 * Mirrors only the image; the quad, and the pivot measured from its left, stay as in the
	 * unflipped draw.
	 */
	public void drawPartsRotatedFlipped(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawFrame(s, f, x, y, k, k, px, py, angle, true, 1); }
	public void drawPartRotatedFlipped(ImageSheet s, int f, float x, float y, float px, float py, float angle, float k) { drawPartsRotatedFlipped(s, f, x, y, px, py, angle, k); }
	/**
	 * Separate x and y scales, pivot and angle; no mirror.
	 */
	public void drawSpriteScaled(ImageSheet s, int f, float x, float y, float kx, float ky, float px, float py, float angle) { drawFrame(s, f, x, y, kx, ky, px, py, angle, false, 1); }
	/**
	 * Angle then scale, turned about the frame centre placed at x,y.
	 */
	public void drawRotatedCentered(ImageSheet s, int f, float x, float y, float angle, float k) { drawCentered(s, f, x, y, k, k, angle); }
	public void drawRotatedFrame(ImageSheet s, int f, float x, float y, float angle, float k) { drawRotatedCentered(s, f, x, y, angle, k); }
	public void drawRotatedScaled(ImageSheet s, int f, float x, float y, float angle, float k) { drawRotatedCentered(s, f, x, y, angle, k); }
	public void drawFrameRotated(ImageSheet s, int f, float x, float y, float angle, float k) { drawRotatedCentered(s, f, x, y, angle, k); }
	/**
	 * Unlike the eight-value drawImageTransformed, this one centres the frame on x,y with separate
	 * scales.
	 */
	public void drawImageTransformed(ImageSheet s, int f, float x, float y, float angle, float kx, float ky) { drawCentered(s, f, x, y, kx, ky, angle); }

	/**
	 * The mirrored image occupies the same box as the unflipped one, from x to x+width.
	 */
	public void drawFlipped(ImageSheet s, int f, float x, float y) { drawFrame(s, f, x, y, 1, 1, 0, 0, 0, true, 1); }
	public void drawFlippedZoomed(ImageSheet s, int f, float x, float y, float k) { drawFrame(s, f, x, y, k, k, 0, 0, 0, true, 1); }
	public void drawSpriteFlipped(ImageSheet s, int f, float x, float y, float k) { drawFlippedZoomed(s, f, x, y, k); }
	public void drawPartsFlipped(ImageSheet s, int f, float x, float y, float k) { drawFlippedZoomed(s, f, x, y, k); }
	public void drawPartFlipped(ImageSheet s, int f, float x, float y, float k) { drawFlippedZoomed(s, f, x, y, k); }
	public void drawFlipped(ImageSheet s, int f, float x, float y, float k) { drawFlippedZoomed(s, f, x, y, k); }
	public void drawFlippedStretched(ImageSheet s, int f, float x, float y, float w, float h) {
		// The mirrored form of drawImageSized.
		if (s != null && s.frames != null && f >= 0 && f < s.frameCount)
			drawFrame(s, f, x, y, w / s.frames[f].width, h / s.frames[f].height, 0, 0, 0, true, 1);
	}

	// Part animations: (animation, x, y, frame, ...).

	public void drawSprite(SpriteList a, float x, float y, int frame) { drawAnimation(a, x, y, frame, 1, 0, false, 1, true, null); }
	/**
	 * Scale 1, no angle or mirror, full alpha, no bounds; these names all draw the same.
	 */
	public void drawAnim(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawAnimation(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawAnimFrame(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawFrame(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawEffect(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawGambleFrame(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawList(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawSpriteRaw(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	public void drawImage(SpriteList a, float x, float y, int frame) { drawSprite(a, x, y, frame); }
	/**
	 * Scale k about the frame origin at x,y.
	 */
	public void drawSprite(SpriteList a, float x, float y, int frame, float k) { drawAnimation(a, x, y, frame, k, 0, false, 1, true, null); }
	public void drawSpriteScaled(SpriteList a, float x, float y, int frame, float k) { drawSprite(a, x, y, frame, k); }
	public void drawScaledFrame(SpriteList a, float x, float y, int frame, float k) { drawSprite(a, x, y, frame, k); }
	/**
	 * These overloads take k before the frame index.
	 */
	public void drawEffect(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawEffectScaledFrame(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawAnimScaled(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawAnimRotated(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawAnimationScaled(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawAnimFrameScaled(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	public void drawFrameScaled(SpriteList a, float x, float y, float k, int frame) { drawSprite(a, x, y, frame, k); }
	/**
	 * A full draw with alpha applied to every part.
	 */
	public void drawSpriteWithAlpha(SpriteList a, float x, float y, int frame, float alpha) { drawAnimation(a, x, y, frame, 1, 0, false, alpha, true, null); }
	/**
	 * Mirrored about the vertical line through x.
	 */
	public void drawSpriteFlipped(SpriteList a, float x, float y, int frame) { drawAnimation(a, x, y, frame, 1, 0, true, 1, true, null); }
	public void drawAnimFlipped(SpriteList a, float x, float y, int frame) { drawSpriteFlipped(a, x, y, frame); }
	public void drawAnimMirrored(SpriteList a, float x, float y, int frame) { drawSpriteFlipped(a, x, y, frame); }
	public void drawEffectFlipped(SpriteList a, float x, float y, int frame) { drawSpriteFlipped(a, x, y, frame); }
	public void drawFrameFlipped(SpriteList a, float x, float y, int frame) { drawSpriteFlipped(a, x, y, frame); }
	public void drawSpriteFlipped(SpriteList a, float x, float y, int frame, float k) { drawAnimation(a, x, y, frame, k, 0, true, 1, true, null); }
	public void drawSpriteMirrored(SpriteList a, float x, float y, int frame, float k) { drawSpriteFlipped(a, x, y, frame, k); }
	public void drawFlippedFrame(SpriteList a, float x, float y, int frame, float k) { drawSpriteFlipped(a, x, y, frame, k); }
	public void drawEffectFlipped(SpriteList a, float x, float y, float k, int frame) { drawSpriteFlipped(a, x, y, frame, k); }
	public void drawEffectScaledFrameFlipped(SpriteList a, float x, float y, float k, int frame) { drawSpriteFlipped(a, x, y, frame, k); }
	public void drawFrameScaledFlipped(SpriteList a, float x, float y, float k, int frame) { drawSpriteFlipped(a, x, y, frame, k); }
	/**
	 * Turns every part by angle about the origin and scales by k.
	 */
	public void drawAnimTransformed(SpriteList a, float x, float y, int frame, float angle, float k) { drawAnimation(a, x, y, frame, k, angle, false, 1, true, null); }
	/**
	 * px,py only move the origin to x+px, y+py; angle turns about that point.
	 */
	public void drawSprite(SpriteList a, int frame, float x, float y, float px, float py, float angle) { drawAnimation(a, x + px, y + py, frame, 1, angle, false, 1, true, null); }
	/** Frame 0 turned by angle about the origin. */
	public void drawEffectRotated(SpriteList a, float x, float y, float angle) { drawAnimTransformed(a, x, y, 0, angle, 1); }
	/**
	 * Both draw frame 0 turned about x,y at scale 1.
	 */
	public void drawAt(SpriteList a, float x, float y, float angle) { drawEffectRotated(a, x, y, angle); }
	public void drawFrame(SpriteList a, float x, float y, float angle) { drawEffectRotated(a, x, y, angle); }
	/** Frame 0 turned by angle and scaled; the callers pass 0 for the second value. */
	public void drawEffectScaled(SpriteList a, float x, float y, float angle, float unused, float k) { drawAnimTransformed(a, x, y, 0, angle, k); }
	/**
	 * The fifth value is ignored; k is the scale.
	 */
	public void drawEffect(SpriteList a, float x, float y, float angle, float unused, float k) { drawEffectScaled(a, x, y, angle, unused, k); }
	public void drawScaled(SpriteList a, float x, float y, float angle, float unused, float k) { drawEffectScaled(a, x, y, angle, unused, k); }

	// Unit models: the unit's head is left in unit.posPrev.

	public void drawModel(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModel(a, unit, x, y, frame, k, false, true); }
	/**
	 * Unmirrored model draws; the unit's head is updated as in drawModel.
	 */
	public void drawUnitSprite(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModel(a, unit, x, y, frame, k); }
	public void drawSprite(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModel(a, unit, x, y, frame, k); }
	/**
	 * Mirrored model draws, with the head taken from the mirrored bounds.
	 */
	public void drawModelFlipped(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModel(a, unit, x, y, frame, k, true, true); }
	public void drawUnitSpriteFlipped(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModelFlipped(a, unit, x, y, frame, k); }
	public void drawSpriteFlipped(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModelFlipped(a, unit, x, y, frame, k); }
	/** Only measures: the parts are drawn next from the unit's part sheet. */
	public void prepareParts(SpriteList a, UnitState unit, float x, float y, int frame, float k) { drawModel(a, unit, x, y, frame, k, false, false); }
	/**
	 * Measures only, so posPrev is updated without drawing and WeaponOverlay is left set.
	 */
	public void drawUnitBase(SpriteList a, UnitState unit, float x, float y, int frame, float k) { prepareParts(a, unit, x, y, frame, k); }

	// Numbers.

	public float drawNumber(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, -1, 1, 1, true); }
	/**
	 * Same as the drawNumber above: no separator (-1) and scale 1.
	 */
	public float drawDigits(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0) { return drawNumber(x, y, value, s, spacing, pad, align, digit0); }
	/**
	 * One scale for both axes.
	 */
	public float drawNumber(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, float k) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, -1, k, k, true); }
	public float drawNumber(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, float kx, float ky) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, -1, kx, ky, true); }
	public float drawNumberScaled(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, float kx, float ky) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, kx, ky); }
	public float drawNumbers(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, float kx, float ky) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, kx, ky); }
	public float drawIndexedSprite(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, float kx, float ky) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, kx, ky); }
	/**
	 * Takes a separator frame index, or -1 for none.
	 */
	public float drawNumberScaled(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, int separator, float kx, float ky) { return drawNumber(x, y, value, s, spacing, pad, align, digit0, separator, kx, ky, true); }
	public float drawNumbers(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, int separator, float kx, float ky) { return drawNumberScaled(x, y, value, s, spacing, pad, align, digit0, separator, kx, ky); }
	public float drawNumberPadded(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, int separator, float kx, float ky) { return drawNumberScaled(x, y, value, s, spacing, pad, align, digit0, separator, kx, ky); }
	public float drawNumberAligned(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, int separator, float kx, float ky) { return drawNumberScaled(x, y, value, s, spacing, pad, align, digit0, separator, kx, ky); }
	public float drawNumberExt(float x, float y, int value, ImageSheet s, int spacing, int pad, int align, int digit0, int separator, float kx, float ky) { return drawNumberScaled(x, y, value, s, spacing, pad, align, digit0, separator, kx, ky); }
	/**
	 * Measures only, with x 0 and align 0, and returns the scaled width: two digits 20 wide with
	 * spacing 2 at k 1 measure 44. drawNumberAt below draws nothing either.
	 */
	public float numberWidth(int value, ImageSheet s, int spacing, int pad, int digit0, float k) { return drawNumber(0, 0, value, s, spacing, pad, 0, digit0, -1, k, k, false); }
	public float measureNumber(int value, ImageSheet s, int spacing, int pad, int digit0, float k) { return numberWidth(value, s, spacing, pad, digit0, k); }
	public float drawNumberAt(int value, ImageSheet s, int spacing, int pad, int digit0, float k) { return numberWidth(value, s, spacing, pad, digit0, k); }

	// Colours, clip and offset.

	public static void setTint(float r, float g, float b, float a) { setGlobalColor(r, g, b, a); }
	/**
	 * These set the static globalColor for all renderers; setAlpha takes four values like the
	 * others.
	 */
	public static void setSecondaryColor(float r, float g, float b, float a) { setGlobalColor(r, g, b, a); }
	public static void setAlpha(float r, float g, float b, float a) { setGlobalColor(r, g, b, a); }
	public static void setDim(float r, float g, float b, float a) { setGlobalColor(r, g, b, a); }
	public static void setBlendColor(float r, float g, float b, float a) { setGlobalColor(r, g, b, a); }
	/**
	 * These set the static current colour.
	 */
	public static void setFillColor(float r, float g, float b, float a) { setColor(r, g, b, a); }
	public static void setBlend(float r, float g, float b, float a) { setColor(r, g, b, a); }
	/**
	 * Clip entry points; the end and clear names both switch clipping off.
	 */
	public void beginClip(float x, float y, float w, float h) { setClip(x, y, w, h); }
	public void clearClip() { resetClip(); }
	public void endClip() { resetClip(); }
	/** The units of a battle are drawn inside this rectangle until battleUnitsDrawn. */
	public void drawRect(float x, float y, float w, float h) { setClip(x, y, w, h); }
	/**
	 * Ends the clip set by drawRect.
	 */
	public void battleUnitsDrawn() { resetClip(); }
	/**
	 * Both replace the offset: translate(5, 0) twice leaves it at 5, not 10.
	 */
	public void setTranslate(float dx, float dy) { setOffset(dx, dy); }
	public void translate(float dx, float dy) { setOffset(dx, dy); }

	/** The shared icon sheet that screens draw timer icons from; no file is named for it. */
	public ImageSheet iconSheet = new ImageSheet();
}
