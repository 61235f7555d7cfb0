/*
 * Starts the game's main activity and runs three single frames. Each frame must raise the shared
 * renderer's quad count. Standard error is captured for the whole run, so any message naming
 * ResourceLoader fails the test.
 */
package com.landetix.graphics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.start.Device;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** From the start, every frame draws the screen's images through the engine, and each loads. */
public class EngineJobsTest extends Device {

    @Test
    public void eachFrameOfTheStartDrawsItsImages() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // The autoflushing stream puts each error into the buffer as soon as it is printed.
        System.setErr(new PrintStream(errors, true));
        try {
            start(MainActivity.class);
            for (int i = 0; i < 3; i++) {
                int quads = GameView.renderer.quadCount;
                frames(1);
                assertTrue(GameView.renderer.quadCount > quads);
            }
        } finally {
            // Restored in finally, so a failed assertion doesn't leave later tests writing into
            // the buffer.
            System.setErr(stderr);
        }
        // The captured text is also the failure message, so a failing run shows the errors
        // themselves.
        assertFalse(errors.toString(), errors.toString().contains("ResourceLoader"));
    }
}
