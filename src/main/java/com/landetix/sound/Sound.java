/*
 * Static front end to a native audio engine. The constructor loads three native libraries,
 * SetSound initializes the engine, and Loop, called regularly, drives it. Sounds are read whole
 * into byte arrays from assets, raw resources or app-private files and handed to native code.
 * Effect slots 0 to 399 map to native handles kept in nativeNum. PlayEffSnd plays a slot at most
 * once per throttle window, and Loop resets that window on every sixth call. All state is static,
 * so every Sound instance shares it.
 */
package com.landetix.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Sound
{
    private static final int EFFECT_COUNT = 400;
    /**
     * Marks slots passed to LoadEffSnd so that DeleteAllSound knows which native handles to free.
     */
    private static boolean[] LoadEffectSnd = new boolean[EFFECT_COUNT];
    private static boolean LoadBackSnd;
    private static int[] nativeNum = new int[EFFECT_COUNT];
    /**
     * A slot is set to true when it plays and cleared for all slots by Loop, which throttles
     * repeated plays.
     */
    private static boolean[] ThisFramePlay = new boolean[EFFECT_COUNT];
    static int InitFrame;
    static Context mContext;
    private static MPlayer mPlayer;
    private static boolean setSoundOK = false;

    /**
     * Builds the path /data/data/<package>/lib/lib<name>.so. For example, "ogg" becomes
     * .../lib/libogg.so. Returns false if the file is missing or if System.load throws
     * UnsatisfiedLinkError.
     */
    public static boolean LoadLibrary(Context cont, String name) {
        boolean ok = false;
        String libStr = new StringBuilder(128)
                .append("/data/data/")
                .append(cont.getPackageName()).append("/lib/lib").append(name)
                .append(".so").toString();
        if (new File(libStr).exists()) {
            try {
                System.load(libStr);
                ok = true;
            } catch (UnsatisfiedLinkError ex) {
                ex.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * The load results are ignored. Because all fields are static, constructing a new Sound clears
     * the load and throttle flags for every user.
     */
    public Sound(Context cont) {
        mContext = cont;
        LoadLibrary(cont, "ogg");
        LoadLibrary(cont, "vorbis");
        LoadLibrary(cont, "SDForKakaoSound");
        LoadBackSnd = false;
        MathUtil.fill(ThisFramePlay, false);
        MathUtil.fill(LoadEffectSnd, false);
        InitFrame = 5;
    }

    /**
     * A result of 0 counts as success. Any other value leaves setSoundOK false, so Loop does
     * nothing.
     */
    public static int SetSound() {
        int ok = nativeInit();
        if (ok != 0)
            setSoundOK = false;
        else
            setSoundOK = true;
        return ok;
    }

    /**
     * Paths are given without the extension, and ".ogg" is appended.
     */
    public static void Asset_PlayFlashSnd(String path) {
        AssetManager as = GameView.appContext.getAssets();
        try {
            // The descriptor is opened only to size the buffer from the asset length. It is closed
            // again, and a second stream reads the data.
            AssetFileDescriptor t = as.openFd(path + ".ogg");
            byte[] b = new byte[(int) t.getLength()];
            t.close();
            InputStream in = as.open(path + ".ogg");
            in.read(b);
            in.close();
            nativeFlashEffSound(b);
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        }
    }

    /**
     * Marks the background as loaded and starts it even when reading the resource threw.
     */
    public static void LoadBackSnd(int resId) {
        InputStream in = null;
        try {
            in = mContext.getResources().openRawResource(resId);
            byte[] b = new byte[in.available()];
            in.read(b);
            in.close();
            nativeLoadBackSound(b);
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        } finally {
            // Closes the stream on the failure path and ignores any exception from closing.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        LoadBackSnd = true;
        PlayBackSnd();
    }

    public static void Asset_PlayFlashBackSnd(String path) {
        AssetManager as = GameView.appContext.getAssets();
        InputStream in = null;
        try {
            AssetFileDescriptor t = as.openFd(path + ".ogg");
            byte[] b = new byte[(int) t.getLength()];
            t.close();
            in = as.open(path + ".ogg");
            in.read(b);
            nativeLoadBackSound(b);
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        LoadBackSnd = true;
        PlayBackSnd();
    }

    /**
     * Reads from the app's private files directory and passes the bytes to a native one-shot
     * player without keeping a handle.
     */
    public static void PlayFlashEffect(String path) {
        FileInputStream in = null;
        try {
            in = GameView.appContext.openFileInput(path + ".ogg");
            byte[] b = new byte[in.available()];
            in.read(b);
            nativeFlashEffSound(b);
            in.close();
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The index must be within 0 to 399, or the first assignment throws. nativeNum[i] is reset to
     * -1 first, so a failed read returns -1 and later play and stop calls pass -1. The slot is
     * still flagged as loaded for DeleteAllSound.
     */
    public static int LoadEffSnd(int i, String path) {

        nativeNum[i] = -1;
        FileInputStream in = null;
        try {

            in = GameView.appContext.openFileInput(path + ".ogg");
            byte[] b = new byte[in.available()];
            in.read(b);
            in.close();
            // Native code receives the slot index and returns the handle stored for this slot.
            nativeNum[i] = nativeLoadEffSound(b, i);
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        LoadEffectSnd[i] = true;
        return nativeNum[i];
    }

    public static void LoadEffSnd_By_CDN(int i, String path) {
        LoadEffSnd(i, path);
    }

    /**
     * Leaves both LoadEffectSnd[i] and nativeNum[i] as they are.
     */
    public static void DeleteEffSnd(int i) {
        nativeDeleteEffSound(nativeNum[i]);
    }

    public static void PlayEffSnd(int i) {
        // For example, if PlayEffSnd(3) is called twice before Loop clears the flags, only the
        // first call reaches native code.
        if (!ThisFramePlay[i]) {
            nativePlayEffSound(nativeNum[i]);
            ThisFramePlay[i] = true;
        }
    }

    public static void StopEffSnd(int i) {
        nativeStopEffSound(nativeNum[i]);
    }

    public static void LoadBackSnd(String path) {
        FileInputStream in = null;
        try {
            in = GameView.appContext.openFileInput(path + ".ogg");

            byte[] b = new byte[in.available()];
            in.read(b);
            in.close();

            nativeLoadBackSound(b);
        } catch (Exception ex) {
            System.err.println("ERROR : " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        LoadBackSnd = true;
        PlayBackSnd();
    }

    /**
     * Clears the flag, so DeleteAllSound will not delete the background a second time.
     */
    public static void DeleteBackSnd() {
        nativeDeleteBackSound();
        LoadBackSnd = false;
    }

    public static void PlayBackSnd() {
        nativePlayBackSound();
    }

    public static void StopBackSnd() {
        nativeStopBackSound();
    }

    public static void SetVolume(int type, int val) {
        nativeSetVolume(val, type);
    }

    public static void DeleteAllSound() {
        // Stops all players before freeing the background (only if loaded) and each flagged effect
        // slot. Each flag is cleared before its delete.
        nativeAllPlayerStop();
        if (LoadBackSnd)
            DeleteBackSnd();
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            if (LoadEffectSnd[i]) {
                LoadEffectSnd[i] = false;
                DeleteEffSnd(i);
            }
        }
    }

    /**
     * Deletes everything natively, but leaves the Java load flags untouched.
     */
    public static void DeleteAllSoundByEnd() {
        nativeAllDeleteSound();
    }

    public static boolean isAllDestroy() {
        return nativeIsAllDestroy();
    }

    public static void Loop() {
        // Does nothing until SetSound has succeeded.
        if (setSoundOK) {
            nativeSoundLoop();
            // InitFrame starts at 5 and the test reads it before decrementing. Values 5 through 1
            // fail the test, and 0 passes on the sixth call, which clears the flags and restores
            // 5.
            if (InitFrame-- <= 0) {
                MathUtil.fill(ThisFramePlay, false);
                InitFrame = 5;
            }
        }
    }

    private static native int nativeInit();

    private static native void nativeAllPlayerStop();

    private static native void nativeSoundLoop();

    private static native int nativeLoadEffSound(byte[] filename,int n);

    private static native void nativeDeleteEffSound(int num);

    private static native void nativePlayEffSound(int num);

    private static native void nativeStopEffSound(int num);

    private static native void nativeLoadBackSound(byte[] filename);

    private static native void nativeDeleteBackSound();

    private static native void nativePlayBackSound();

    private static native void nativeStopBackSound();

    private static native void nativeSetVolume(int kind, int val);

    private static native void nativeAllDeleteSound();

    private static native void nativeFlashEffSound(byte[] path);

    private static native boolean nativeIsAllDestroy();
}
