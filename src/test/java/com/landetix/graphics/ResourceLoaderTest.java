/*
 * Writes placeholder sheet and animation files into the app's private storage, then loads them
 * with ResourceLoader. It checks frame counts, frame sizes, texture coordinates and animation
 * parts. It also loads a sheet embedded at an offset in a byte array, releases an animation and
 * reloads it, and loads a file that was never written.
 */
package com.landetix.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.Placeholders;

/** Sheets and animations load from the app's private files (where the CDN download puts them) and from bytes. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ResourceLoader reads files through this static context, so each test sets it before any
        // load call.
        ResourceLoader.context = context;
    }

    void putFile(String name, byte[] data) throws IOException {
        // MODE_PRIVATE writes into the app's own files directory, which is where the loads below
        // look up names such as mini_menu.ida.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        }
    }

    @Test
    public void loadsSheetAndAnimationFromPrivateFiles() throws IOException {
        putFile("mini_menu.ida", Placeholders.sheet("mini_menu.ida"));
        putFile("gamble.fda", Placeholders.anim("gamble.fda"));
        putFile("aebong.fda", Placeholders.anim("aebong.fda"));
        ImageSheet sheet = new ImageSheet();
        ResourceLoader.load(sheet, "mini_menu.ida");
        assertEquals(256, sheet.frameCount);
        ImageSheet.Frame frame = sheet.frames[1];
        assertEquals(64, frame.width);
        // frame 1 is x 160..224, y 32..96 of the 2048x2048 texture space
        assertEquals(0.078125F, frame.uv[0], 0);
        // Indices 0 and 6 hold x and 1 and 7 hold y, each a pixel edge over 2048: 224/2048 =
        // 0.109375, 32/2048 = 0.015625 and 96/2048 = 0.046875.
        assertEquals(0.109375F, frame.uv[6], 0);
        assertEquals(0.015625F, frame.uv[1], 0);
        assertEquals(0.046875F, frame.uv[7], 0);
        assertEquals("the texture is the decoded PNG", 128, sheet.texture.width);

        SpriteList anim = new SpriteList();
        ResourceLoader.loadSprite(anim, "gamble.fda");
        assertEquals(1000, anim.frameCount);
        assertEquals(12, anim.frames[0].partCount);
        assertEquals(29, anim.frames[0].parts[1].imageIndex);
        // Loading the animation also fills its own image sheet, so anim.sheet is usable without a
        // separate load.
        assertEquals(256, anim.sheet.frameCount);

        // release clears both the sheet and the frames, so the same SpriteList object can be
        // loaded again below.
        ResourceLoader.release(anim);
        assertNull(anim.sheet);
        assertNull(anim.frames);
        // a frame's box: one 64x64 part centred on the origin
        ResourceLoader.load(anim, "aebong.fda");
        // A 64-wide part centred on 0 spans -32..32, so the frame box starts at -32 and is 64
        // wide; pivotY is 32, half of the 64 height.
        assertEquals(-32, anim.frames[0].offsetX, 0);
        assertEquals(64, anim.frames[0].width);
        assertEquals(32, anim.frames[0].pivotY, 0);
    }

    @Test
    public void loadsSheetEmbeddedInData() throws IOException {
        byte[] sheetBytes = Placeholders.sheet("e_popup");
        // Twelve leading zero bytes sit before the sheet, and the offset argument 12 makes the
        // load start reading right after them.
        byte[] data = new byte[12 + sheetBytes.length];
        System.arraycopy(sheetBytes, 0, data, 12, sheetBytes.length);
        ImageSheet sheet = new ImageSheet();
        ResourceLoader.load(sheet, data, 12);
        assertEquals(256, sheet.frameCount);
        assertEquals(64, sheet.frames[255].height);
    }

    @Test
    public void missingFileLeavesSheetEmpty() {
        ImageSheet sheet = new ImageSheet();
        // Nothing was written under this name, so the load returns without throwing and leaves the
        // count at 0 and the frames null.
        ResourceLoader.load(sheet, "not_downloaded.ida");
        assertEquals(0, sheet.frameCount);
        assertNull(sheet.frames);
    }
}
