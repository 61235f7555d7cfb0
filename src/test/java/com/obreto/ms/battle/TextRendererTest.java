package com.obreto.ms.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Texts are drawn through the engine from cached textures, and a frame drops the texts it didn't draw. */
@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {
    TextRenderer text;

    @Before
    public void setUp() {
        GameView.appContext = RuntimeEnvironment.getApplication();
        text = new TextRenderer(null);
        text.setStyle(1, 20, 255, 255, 255, 255);
    }

    @Test
    public void textsAreCachedWhileDrawnAndDroppedWhenAFrameSkipsThem() {
        int quads = GameView.renderer.quadCount;
        text.drawText("Stage 1", 100, 100, 0, 0);
        text.drawText("Stage 2", 100, 140, 0, 0);
        assertEquals(2, text.activeCount);
        assertEquals(quads + 2, GameView.renderer.quadCount);
        // the next frame draws only "Stage 2", from the cache
        text.markAllActive();
        text.drawText("Stage 2", 100, 140, 0, 0);
        text.removeInactive();
        assertEquals(1, text.activeCount);
        assertEquals("Stage 2", text.entries[0].tag);
        assertEquals(quads + 3, GameView.renderer.quadCount);
    }

    @Test
    public void aSevenArgumentDrawTextIsScaledAndOutlinesAreSeparateEntries() {
        // drawText(text, x, y, spacing, align); the seven-argument form is drawTextScaled's, align first
        text.drawText("Gold", 0, 0, -1, 0);
        float width = GameView.renderer.lastQuad[2] - GameView.renderer.lastQuad[0];
        text.drawText("Gold", 0, 0, 0, -1, 2.0F, 2.0F);
        assertEquals(2 * width, GameView.renderer.lastQuad[2] - GameView.renderer.lastQuad[0], 1e-3);
        assertEquals(1, text.activeCount);
        text.setShadow(0, 0, 0, 255);
        text.drawText("Gold", 0, 0, -1, 0);
        assertEquals("an outlined text is another texture", 2, text.activeCount);
    }

    @Test
    public void aFrameOfThreeHundredTextsIsDroppedByTheNext() {
        for (int i = 0; i < text.maxEntries; i++)
            text.drawText("Row " + i, 0, 0, 0, 0);
        assertEquals(300, text.activeCount);
        // the next frame draws none of them
        text.markAllActive();
        text.removeInactive();
        assertEquals(0, text.activeCount);
    }

    @Test
    public void aFontSizeCodeSizesOnlyItsOwnText() {
        text.setStyle(1, 30, 255, 255, 255, 255);
        text.drawText("Gold", 0, 0, 0, 0);
        float width = GameView.renderer.lastQuad[2] - GameView.renderer.lastQuad[0];
        // the stage result's gold line: its bonus at size 18
        text.drawText("+10 $15$s018(+4)", 0, 0, 0, 0);
        text.setStyle(1, 30, 255, 255, 255, 255);
        // "Gold" again, as a new texture (another wrap width)
        text.drawText("Gold", 0, 0, 0, 0, 500);
        assertEquals(width, GameView.renderer.lastQuad[2] - GameView.renderer.lastQuad[0], 1e-3);
    }
}
