/*
 * Sends sound calls through Sound and GameView with a native library loaded from
 * java.library.path. That library writes each call as a line to the file named by the
 * landetix.sound.log property, and the test compares those lines in order. A placeholder ogg in
 * the app's private files is the data the loads read.
 */
package com.landetix.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obreto.ms.battle.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.server.Placeholders;

/** Effects and music reach the sound library at the volumes the settings hold. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Test
    public void effectsAndMusicPlayAtTheSetVolumes() throws Exception {
        File log = File.createTempFile("sound", ".log");
        System.setProperty("landetix.sound.log", log.getPath());
        // the app's lib folder doesn't exist here: the stand-in library comes from java.library.path
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File library = new File(dir, System.mapLibraryName("SDForKakaoSound"));
            // Only a directory that really holds the library file is loaded from; the others are
            // skipped.
            if (library.isFile())
                System.load(library.getAbsolutePath());
        }
        Context context = RuntimeEnvironment.getApplication();
        GameView.appContext = context;
        try (FileOutputStream out = context.openFileOutput("g05.ogg", Context.MODE_PRIVATE)) {
            out.write(Placeholders.ogg());
        }
        new Sound(context);
        // SetSound returning 0 goes with the "init" line at the start of the log.
        assertEquals(0, Sound.SetSound());
        // the title's order: music volume (options[1]), effect volume (options[2]), then the music
        Sound.SetVolume(80, 40);
        GameView.setBackgroundMusic(2, true);
        GameView.queueSoundEvent("g05", 5);
        Sound.PlayEffSnd(5);
        // The log expects a single load and a single play for effect 5, so this second call adds
        // no line.
        Sound.PlayEffSnd(5);
        Sound.DeleteAllSoundByEnd();
        List<String> lines = Files.readAllLines(log.toPath());
        // Cleared once the log is read, so sound calls in later tests are not written to this
        // file.
        System.clearProperty("landetix.sound.log");
        assertEquals(Arrays.asList("init", "volume effects 40 music 80", "load music (28 bytes)", "play music at volume 80",
                "load effect 5 (28 bytes)", "play effect 5 at volume 40", "delete all"), lines);
        // After DeleteAllSoundByEnd, isAllDestroy reports that everything was released.
        assertTrue(Sound.isAllDestroy());
    }
}
