/*
 * Static helpers for random numbers, rectangle hit tests, angles, parsing and joining separated
 * numbers, time and number formatting, and little-endian byte packing. Most public methods are
 * one-line aliases that forward to one implementation per task, so a change to random, contains,
 * angle, parseInts, fillValues, parseTime or formatTime reaches all of its aliases at once. The
 * only state is one shared Random, and skillLevelOf reads the save data that GameView holds.
 * readInt and readLong use the same byte order as writeInt and writeLong, so values written by one
 * pair are read back by the other.
 */
package com.obreto.ms.battle;

import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/*
 * Small maths and array helpers that the game uses everywhere.
 */
public class MathUtil {
    /**
     * One unseeded generator serves the whole process, so results differ from run to run.
     */
    private static final Random rng = new Random();

    /** A random int from 0 to n - 1 (0 when n is not positive). */
    public static int random(int n) {
        // nextInt throws for a bound of zero or below, hence the guard; random(3) yields 0, 1 or
        // 2, and random(0) yields 0.
        return n > 0 ? rng.nextInt(n) : 0;
    }

    public static int randomInt(int n) {
        return random(n);
    }

    public static int randomUpTo(int n) {
        return random(n);
    }

    public static int randomRange(int n) {
        return random(n);
    }

    /** Whether (px, py) lies in the rectangle at (x, y) of size w x h, edges included. */
    public static boolean contains(float x, float y, float w, float h, float px, float py) {
        // Both ends of each range are included, so a point on the far edge counts: for a rectangle
        // at (10, 10) of size 20 x 20, the point (30, 15) is inside.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    public static boolean containsPoint(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean inRect(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean isInRect(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean isInside(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean pointInRect(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean hitRect(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean hitTest(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean inside(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static boolean isPointInRect(float x, float y, float w, float h, float px, float py) {
        return contains(x, y, w, h, px, py);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // hypot gives sqrt(dx² + dy²), so (0, 0) to (3, 4) is 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Direction from (x1, y1) to (x2, y2) in degrees, 0 along +x, clockwise on screen. */
    public static float angle(float x1, float y1, float x2, float y2) {
        // atan2 returns -180 to 180 degrees; because screen y grows downward, (0, 0) to (0, 10)
        // gives 90.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return angle(x1, y1, x2, y2);
    }

    public static void fill(int[] values, int value) {
        Arrays.fill(values, value);
    }

    public static void fill(boolean[] values, boolean value) {
        Arrays.fill(values, value);
    }

    public static void fillArray(int[] values, int value) {
        fill(values, value);
    }

    public static void fillInts(int[] values, int value) {
        fill(values, value);
    }

    public static void fillBooleans(boolean[] values, boolean value) {
        fill(values, value);
    }

    /** Reads the separated numbers of text into values, as many as fit. */
    public static void parseInts(int[] values, String text, String separator) {
        // Pattern.quote makes a separator such as "|" or "." literal rather than regex. Parts
        // beyond values.length are ignored, and slots past the parsed count keep their old values.
        // A non-numeric part throws NumberFormatException. An empty text also throws, because
        // split yields one empty part.
        String[] parts = text.split(Pattern.quote(separator));
        for (int i = 0; i < parts.length && i < values.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
    }

    /** Returns how many values were stored. */
    public static int parseArray(int[] values, String text, String separator) {
        parseInts(values, text, separator);
        // The text is split a second time only to count the parts; "1,2,3,4" into an int[3] stores
        // 3 values and returns 3.
        return Math.min(text.split(Pattern.quote(separator)).length, values.length);
    }

    public static void parse(int[] values, String text, String separator) {
        parseInts(values, text, separator);
    }

    public static void fill(int[] values, String text, String separator) {
        parseInts(values, text, separator);
    }

    public static void fillArray(int[] values, String text, String separator) {
        parseInts(values, text, separator);
    }

    public static void fillValues(long[] values, String text, String separator) {
        // Same rules as parseInts, but it parses each part as a long.
        String[] parts = text.split(Pattern.quote(separator));
        for (int i = 0; i < parts.length && i < values.length; i++) {
            values[i] = Long.parseLong(parts[i].trim());
        }
    }

    public static void parseLongs(long[] values, String text, String separator) {
        fillValues(values, text, separator);
    }

    public static void splitLongs(long[] values, String text, String separator) {
        fillValues(values, text, separator);
    }

    public static void splitLongs(int[] values, String text, String separator) {
        parseInts(values, text, separator);
    }

    /** Key bytes come Base64-encoded in the master data. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String join(int[] values, String separator) {
        return joinFirst(values, separator, values.length);
    }

    public static String joinFirst(int[] values, String separator, int count) {
        StringBuilder text = new StringBuilder();
        // The separator goes only before the second and later values, so {1, 2, 3} with "," gives
        // "1,2,3". A count larger than values.length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            text.append(i > 0 ? separator : "").append(values[i]);
        }
        return text.toString();
    }

    public static String join(long[] values, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? separator : "").append(values[i]);
        }
        return text.toString();
    }

    public static String replaceToken(String text, String token, String value) {
        return text.replace(token, value);
    }

    /**
     * Server times come as "yyyy-MM-dd HH:mm:ss" or as epoch milliseconds, and become epoch
     * milliseconds (0 if unreadable).
     */
    public static long parseTime(String text) {
        try {
            // A plain integer, optionally negative, such as "12345", is taken as milliseconds
            // already. Any other text goes to the date pattern, which reads it in the device's
            // default time zone. A null text throws NullPointerException, since only
            // ParseException is caught.
            if (text.trim().matches("-?\\d+")) {
                return Long.parseLong(text.trim());
            }
            // A fresh SimpleDateFormat per call means no formatter state is shared between
            // threads. parse reads from the start of the text and may ignore trailing characters.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static long parseTimestamp(String text) {
        return parseTime(text);
    }

    public static long parseLong(String text) {
        return parseTime(text);
    }

    public static long parseBytes(String text) {
        return parseTime(text);
    }

    public static long parseValue(String text) {
        return parseTime(text);
    }

    public static long parseValues(String text) {
        return parseTime(text);
    }

    public static long read(String text) {
        return parseTime(text);
    }

    public static long readValues(String text) {
        return parseTime(text);
    }

    public static long decodeBytes(String text) {
        return parseTime(text);
    }

    /** A length of time in ms as h:mm:ss (negative times show as 0:00:00). */
    public static String formatTime(long ms) {
        // Sub-second remainders are dropped and hours are not capped at 24: 3,723,000 ms gives
        // "1:02:03", and 90,000,000 ms gives "25:00:00".
        long s = Math.max(0L, ms) / 1000L;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L);
    }

    public static String formatDuration(long ms) {
        return formatTime(ms);
    }

    public static String formatElapsed(long ms) {
        return formatTime(ms);
    }

    public static String formatRemaining(long ms) {
        return formatTime(ms);
    }

    public static String formatShort(long ms) {
        return formatTime(ms);
    }

    public static String formatLong(long ms) {
        return formatTime(ms);
    }

    public static String formatCountdown(long ms) {
        return formatTime(ms);
    }

    public static String formatClock(long ms) {
        return formatTime(ms);
    }

    /** 1234567 becomes "1,234,567". */
    public static String formatNumber(int value) {
        // Locale.US fixes comma grouping whatever the device locale; -1234 gives "-1,234".
        return String.format(Locale.US, "%,d", value);
    }

    public static String formatValue(int value) {
        return formatNumber(value);
    }

    public static String formatCost(int value) {
        return formatNumber(value);
    }

    /** Ints in the game's data files and save data are 4 bytes, little-endian. */
    public static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xFF because Java bytes are signed, and a byte 0xFF would
        // otherwise sign-extend to all ones. Bytes 01 02 00 00 read as 513. offset + 3 must lie
        // inside data.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static long readLong(byte[] data, int offset) {
        // The low int is masked to unsigned so that its sign bit does not fill the upper 32 bits;
        // the high int comes from offset + 4.
        return (readInt(data, offset) & 0xFFFFFFFFL) | (long) readInt(data, offset + 4) << 32;
    }

    public static float readFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(readInt(data, offset));
    }

    /** Writes value at offset and returns the offset after it. */
    public static int writeInt(byte[] data, int value, int offset) {
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits of each shift, so 513 is written as 01 02 00 00.
            data[offset + i] = (byte) (value >> (8 * i));
        }
        return offset + 4;
    }

    public static int writeLong(byte[] data, long value, int offset) {
        writeInt(data, (int) value, offset);
        // The low half goes first and the high half after it, matching readLong; the returned
        // offset is offset + 8.
        return writeInt(data, (int) (value >> 32), offset + 4);
    }

    public static int nextPowerOfTwo(int value) {
        // Doubles until it reaches at least value, giving the smallest power of two not below it
        // for values up to 2^30: 100 gives 128, 64 gives 64, and 1 is returned for any value of 1
        // or less.
        int power = 1;
        while (power < value) {
            power <<= 1;
        }
        return power;
    }

    /** The digits of a data file's name as its key (-1 without digits). */
    public static long toKey(String name) {
        // All non-digits are removed, so "map_012.dat" gives 12, and digits from separate places
        // join up, so "a1b2" gives 12. A run of digits too long for a long throws
        // NumberFormatException.
        String digits = name.replaceAll("\\D", "");
        return digits.isEmpty() ? -1L : Long.parseLong(digits);
    }

    /** The saved level of an equipped skill (0 for an empty slot). */
    public static int skillLevelOf(int skillId) {
        // A negative id marks an empty slot. Any other id must be a valid index into skillLevels,
        // or the lookup throws.
        return skillId < 0 ? 0 : GameView.saveData.skillLevels[skillId];
    }


    /** Every row of a table set to value. */
    public static void fillArray(int[][] table, int value) {
        // Each row is filled in place, so rows of different lengths are all handled.
        for (int[] row : table) {
            fill(row, value);
        }
    }

    /** The ids of a separated list into values (LoginResponseHandler's cell ids). */
    public static void parseArray(long[] values, String text, String separator) {
        fillValues(values, text, separator);
    }

    public static void fill(long[] values, long value) {
        java.util.Arrays.fill(values, value);
    }

    /** Flag i of a flag array is set when it is not 0. */
    public static boolean hasFlag(int[] flags, int i) {
        // Any nonzero value counts as set, including 2 and -1.
        return flags[i] != 0;
    }

    public static boolean hasBit(int[] flags, int i) {
        return hasFlag(flags, i);
    }

    /** value with bit set. */
    public static int setBit(int value, int bit) {
        // Java takes the shift distance mod 32; setBit(5, 1) gives 7.
        return value | (1 << bit);
    }

    /** The episode battle turns its launcher toward a point with this name: angle(). */
    public static float calcRadius(float x1, float y1, float x2, float y2) {
        return angle(x1, y1, x2, y2);
    }
}
