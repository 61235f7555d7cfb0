package stubs.server;

import java.nio.charset.StandardCharsets;

/**
 * The request checksums of com.landetix.nativeengine.NativeUtils, as the stand-in library
 * stubs/native/VOHNDKUtils.c computes them, for the game-server stand-in to check: 32-bit FNV-1a
 * over the key (the seed the server handed out), a tag byte naming the function, then each int
 * argument as 4 little-endian bytes and a string as its UTF-8 bytes.
 */
public final class Checksums {

    /** NativeUtils.Net_Encode(a) under the net seed. */
    public static int netEncode(String netSeed, int a) {
        return keyed(netSeed, 'E', a);
    }

    /** NativeUtils.Net_MissionEncode(a) under the mission seed. */
    public static int missionEncode(String missionSeed, int a) {
        return keyed(missionSeed, 'M', a);
    }

    /** NativeUtils.NET_EndGamePage(a, b, c, d, e). */
    public static int endGamePage(String netSeed, int a, int b, int c, int d, int e) {
        return keyed(netSeed, 'P', a, b, c, d, e);
    }

    /** NativeUtils.NET_QuestPage(a, b, c, d). */
    public static int questPage(String netSeed, int a, int b, int c, int d) {
        return keyed(netSeed, 'Q', a, b, c, d);
    }

    /** NativeUtils.NET_PvpEndPage(a, text). */
    public static int pvpEndPage(String netSeed, int a, String text) {
        return feed(keyed(netSeed, 'V', a), text.getBytes(StandardCharsets.UTF_8));
    }

    static int keyed(String key, char tag, int... args) {
        int h = feed(0x811c9dc5, key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
        h = feed(h, new byte[] { (byte) tag });
        for (int v : args)
            h = feed(h, new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
        return h;
    }

    static int feed(int h, byte[] data) {
        for (byte b : data)
            h = (h ^ (b & 255)) * 16777619;
        return h;
    }
}
