/*
 * Builds small sheets and a two-part animation by hand and draws them with a fresh SpriteRenderer.
 * After each draw it checks the corners and texture coordinates that the renderer records for its
 * last quad. The tests cover offsets, scaling, rotation, mirroring, cut regions, frames outside
 * the sheet, anchor capture through FrameAnchors, the one-draw WeaponOverlay, hit tests against
 * the drawn parts, and digit drawing. FrameAnchors.anchorLayer is static and is reset after every
 * test.
 */
package com.landetix.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where the renderer puts frames, animation parts, captured anchors and digits. */
@RunWith(RobolectricTestRunner.class)
public class SpriteRendererTest {
    final SpriteRenderer renderer = new SpriteRenderer();

    /** A sheet of frames w x h side by side in one texture row. */
    static ImageSheet sheet(int frames, int w, int h) {
        ImageSheet s = new ImageSheet();
        s.frameCount = frames;
        ImageSheet.allocateFrames(s);
        s.textureWidth = w * frames;
        s.textureHeight = h;
        s.texture = new Texture();
        for (int i = 0; i < frames; i++) {
            ImageSheet.Frame f = s.frames[i];
            f.width = w;
            f.height = h;
            // Frame i takes the i-th slice of the texture width, so with 2 frames frame 1 runs
            // from u 0.5 to 1.0. Corners go top left, top right, bottom left, bottom right as x,y
            // pairs, so 0 and 4 are the left edge, 2 and 6 the right, and 5 and 7 the bottom at v
            // 1; the top v stays 0.
            f.uv[0] = f.uv[4] = (float) i / frames;
            f.uv[2] = f.uv[6] = (float) (i + 1) / frames;
            f.uv[5] = f.uv[7] = 1;
        }
        return s;
    }

    /** One frame with a part of image 0 at (10, 5) and one of image 1 at (-20, 0). */
    static SpriteList anim(ImageSheet parts) {
        SpriteList a = new SpriteList();
        a.frameCount = 1;
        a.sheet = parts;
        a.frames = new AnimationFrame[] { new AnimationFrame() };
        a.frames[0].partCount = 2;
        a.frames[0].parts = new SpritePart[] { new SpritePart(), new SpritePart() };
        a.frames[0].parts[0].offsetX = 10;
        a.frames[0].parts[0].y = 5;
        a.frames[0].parts[1].imageIndex = 1;
        // Part 1 lands at x plus offsetX: -30 + 10 = -20, which is where the anchor test finds it
        // (100 - 20 = 80).
        a.frames[0].parts[1].x = -30;
        a.frames[0].parts[1].offsetX = 10;
        return a;
    }

    @After
    public void tearDown() {
        // Puts the static layer back to -1, so a layer set in one test does not carry into the
        // next.
        FrameAnchors.anchorLayer = -1;
    }

    @Test
    public void framesArePlacedScaledTurnedMirroredAndCut() {
        ImageSheet s = sheet(2, 64, 32);
        // At (10, 20), the 64x32 frame covers x 10..74 and y 20..52.
        renderer.drawImage(s, 0, 10, 20);
        assertArrayEquals(new float[] { 10, 20, 74, 20, 10, 52, 74, 52 }, renderer.lastQuad, 0);
        renderer.setOffset(5, -5);
        // The offset (5, -5) moves the point to (15, 15), and scale 0.5 shrinks the frame to
        // 32x16, giving x 15..47 and y 15..31.
        renderer.drawScaled(s, 0, 10, 20, 0.5F);
        assertArrayEquals(new float[] { 15, 15, 47, 15, 15, 31, 47, 31 }, renderer.lastQuad, 0);
        renderer.setOffset(0, 0);
        // a quarter turn about the top left corner: the top right corner goes below it
        renderer.drawImageRotated(s, 0, 100, 100, 0, 0, 90);
        // After the quarter turn, the top right corner, 64 to the right of (100, 100), lies at
        // (100, 164); the tolerance allows for float rounding of the turn.
        assertEquals(100, renderer.lastQuad[2], 1e-3);
        assertEquals(164, renderer.lastQuad[3], 1e-3);
        // Mirroring swaps the horizontal texture edges: frame 1 spans u 0.5..1.0, so the first
        // corner takes 1.0 and the second takes 0.5.
        renderer.drawFlipped(s, 1, 0, 0);
        assertEquals(1.0F, renderer.lastUv[0], 0);
        assertEquals(0.5F, renderer.lastUv[2], 0);
        // the right half of frame 1, drawn at its own size
        renderer.drawImageRegion(s, 1, 0, 0, 32, 0, 32, 32);
        assertEquals(32, renderer.lastQuad[2], 0);
        // Pixels 32..64 of the 64-wide frame are the second half of its 0.5 u span: 0.5 + 0.25 =
        // 0.75 up to 1.0.
        assertEquals(0.75F, renderer.lastUv[0], 0);
        assertEquals(1.0F, renderer.lastUv[2], 0);
        int quads = renderer.quadCount;
        // Frame index 2 is past the two-frame sheet.
        renderer.drawImage(s, 2, 0, 0);
        assertEquals("a frame the sheet doesn't hold draws nothing", quads, renderer.quadCount);
    }

    @Test
    public void animationPartsCaptureAnchorsAndTakeTheOverlay() {
        ImageSheet parts = sheet(2, 16, 16);
        SpriteList a = anim(parts);
        // With layer 1 set, drawing part 1 records its position once: 100 + (-20) = 80 and 200 + 0
        // = 200.
        FrameAnchors.anchorLayer = 1;
        renderer.drawSprite(a, 100, 200, 0);
        assertEquals(1, FrameAnchors.anchorCount);
        assertEquals(80, FrameAnchors.anchorX, 0);
        assertEquals(200, FrameAnchors.anchorY, 0);
        // The last quad is part 1's, because it is drawn after part 0.
        assertEquals(80, renderer.lastQuad[0], 0);
        // mirrored about the origin: the part ends 20 right of it
        renderer.drawSpriteFlipped(a, 100, 200, 0);
        assertEquals(120, FrameAnchors.anchorX, 0);
        // Mirrored, part 1's span -20..-4 becomes 4..20, so at x 100 its quad runs 104..120.
        assertEquals(104, renderer.lastQuad[0], 0);
        assertEquals(120, renderer.lastQuad[2], 0);

        ImageSheet weapon = sheet(4, 8, 8);
        // With an overlay image and slot set, the next sprite draw ends on the weapon texture; the
        // draw after it is back on the parts texture.
        WeaponOverlay.setImage(weapon);
        WeaponOverlay.setSlot(3, 1);
        renderer.drawSprite(a, 0, 0, 0);
        assertSame(weapon.texture, renderer.lastTexture);
        renderer.drawSprite(a, 0, 0, 0);
        assertSame("the overlay lasts one draw", parts.texture, renderer.lastTexture);
    }

    @Test
    public void hitsFollowTheDrawnParts() {
        SpriteList a = anim(sheet(2, 16, 16));
        // At (100, 200), part 0 covers x 110..126 and y 205..221, so (112, 210) hits and x 130
        // misses both parts.
        assertTrue(renderer.testHit(a, 100, 200, 112, 210, 0, false, 1));
        assertFalse(renderer.testHit(a, 100, 200, 130, 210, 0, false, 1));
        // mirrored, part 0 covers 74..90
        assertTrue(renderer.testHit(a, 100, 200, 80, 210, 0, true, 1));
        // y 230 is below part 0's 205..221 and part 1's 200..216.
        assertFalse(renderer.testHit(a, 100, 200, 112, 230, 0, false, 1));
    }

    @Test
    public void numbersAreAlignedPaddedAndMeasured() {
        ImageSheet digits = sheet(11, 10, 12);
        // Each digit advances 10 - 2 = 8, so 1234 measures 4 × 8 = 32, the width drawNumber
        // returns.
        assertEquals(32, renderer.drawNumber(100, 0, 1234, digits, -2, 0, 10, 0), 0);
        assertEquals("right aligned: the last digit starts 8 before the end", 92, renderer.lastQuad[0], 0);
        // Padded to three digits, "007" is 30 wide; centred on 100 it starts at 85, which puts the
        // 7 at 105. Digit d uses frame d, so its left u is 7/11.
        renderer.drawNumber(100, 0, 7, digits, 0, 3, 20, 0);
        assertEquals("centred \"007\": the 7 starts 5 right of the centre", 105, renderer.lastQuad[0], 0);
        assertEquals(7 / 11F, renderer.lastUv[0], 1e-6);
        // frame 10 goes between groups of three digits
        assertEquals(50, renderer.drawNumberScaled(0, 0, 1234, digits, 0, 0, 0, 0, 10, 1, 1), 0);
        // numberWidth gives the same 32 as drawNumber with spacing -2, but draws nothing.
        assertEquals(32, renderer.numberWidth(1234, digits, -2, 0, 0, 1), 0);
    }
}
