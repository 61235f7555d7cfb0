/*
 * Stand-in for libVOHNDKUtils, the native checksum library behind
 * com.landetix.nativeengine.NativeUtils (not in the project). Each checksum is computed for real as
 * a keyed hash: 32-bit FNV-1a over the key, then a tag byte naming the function, then each argument
 * (ints as 4 bytes and the long as 8, little-endian; strings as their UTF-8 bytes). The key is the
 * seed that the server sent (net seed or mission seed), the HashKey argument of nativeGetEncode,
 * or empty for nativeGetEncode3. The game-server stand-in checks request checksums with the same
 * function (stubs/servers/stubs/server/Checksums.java).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static char *net_seed, *mission_seed;
static int entries[256][3], entry_count;

static uint32_t feed(uint32_t h, const void *data, size_t n) {
    const unsigned char *p = data;
    for (size_t i = 0; i < n; i++) {
        h ^= p[i];
        h *= 16777619u;
    }
    return h;
}

static uint32_t feed_int(uint32_t h, int32_t v) {
    unsigned char b[4] = { v, v >> 8, v >> 16, v >> 24 };
    return feed(h, b, 4);
}

/* The hash of key, tag and the n ints in args. */
static uint32_t keyed(const char *key, char tag, int n, const int32_t *args) {
    uint32_t h = feed(2166136261u, key ? key : "", key ? strlen(key) : 0);
    h = feed(h, &tag, 1);
    for (int i = 0; i < n; i++)
        h = feed_int(h, args[i]);
    return h;
}

static void keep(JNIEnv *env, jstring s, char **into) {
    const char *p = (*env)->GetStringUTFChars(env, s, 0);
    free(*into);
    *into = strdup(p);
    (*env)->ReleaseStringUTFChars(env, s, p);
}

#define FN(name) Java_com_landetix_nativeengine_NativeUtils_##name

JNIEXPORT void JNICALL FN(nativeSetNetEncode)(JNIEnv *env, jclass c, jstring seed) { keep(env, seed, &net_seed); }
JNIEXPORT void JNICALL FN(nativeSetNetMissionEncode)(JNIEnv *env, jclass c, jstring seed) { keep(env, seed, &mission_seed); }

JNIEXPORT jint JNICALL FN(nativeGetNetEncode)(JNIEnv *env, jclass c, jint a) { return keyed(net_seed, 'E', 1, &a); }
JNIEXPORT jint JNICALL FN(nativeGetNetMissionEncode)(JNIEnv *env, jclass c, jint a) { return keyed(mission_seed, 'M', 1, &a); }
JNIEXPORT jint JNICALL FN(nativeGetNetDecode)(JNIEnv *env, jclass c, jint a) { return keyed(net_seed, 'D', 1, &a); }

JNIEXPORT jint JNICALL FN(nativeGetNetEncodeByEndPage)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e, jint f) {
    int32_t v[] = { a, b, d, e, f };
    return keyed(net_seed, 'P', 5, v);
}

JNIEXPORT jint JNICALL FN(nativeGetNetEncodeByQuestPage)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) {
    int32_t v[] = { a, b, d, e };
    return keyed(net_seed, 'Q', 4, v);
}

JNIEXPORT jint JNICALL FN(nativeGetNetEncodeByGameBomb)(JNIEnv *env, jclass c, jint a, jint b, jint d) {
    int32_t v[] = { a, b, d };
    return keyed(net_seed, 'B', 3, v);
}

JNIEXPORT jint JNICALL FN(nativeGetNetEncodeByThiefEnd)(JNIEnv *env, jclass c, jint a) { return keyed(net_seed, 'T', 1, &a); }

JNIEXPORT jint JNICALL FN(nativeGetEncode)(JNIEnv *env, jclass c, jlong key, jint a, jint b, jint d, jint e, jint f,
        jint g, jint h, jint i, jint j) {
    unsigned char k[9] = { key, key >> 8, key >> 16, key >> 24, key >> 32, key >> 40, key >> 48, key >> 56, 0 };
    int32_t v[] = { a, b, d, e, f, g, h, i, j };
    uint32_t x = feed(2166136261u, k, 8);
    x = feed(x, "K", 1);
    for (int n = 0; n < 9; n++)
        x = feed_int(x, v[n]);
    return x;
}

JNIEXPORT jint JNICALL FN(nativeGetEncode3)(JNIEnv *env, jclass c, jint a, jint b, jint d) {
    int32_t v[] = { a, b, d };
    return keyed("", '3', 3, v);
}

JNIEXPORT void JNICALL FN(nativeSetNewArray)(JNIEnv *env, jclass c) { entry_count = 0; }

JNIEXPORT void JNICALL FN(nativeInsertNetMissionArray)(JNIEnv *env, jclass c, jint m, jint a, jint type) {
    if (entry_count < 256) {
        entries[entry_count][0] = m;
        entries[entry_count][1] = a;
        entries[entry_count++][2] = type;
    }
}

JNIEXPORT void JNICALL FN(nativeInsertNetDailyMissionArray)(JNIEnv *env, jclass c, jint m, jint a) {
    FN(nativeInsertNetMissionArray)(env, c, m, a, -1);
}

/* The hash of the entries inserted since nativeSetNewArray. */
JNIEXPORT jint JNICALL FN(nativeGetEndArray)(JNIEnv *env, jclass c) {
    return keyed(mission_seed, 'A', entry_count * 3, &entries[0][0]);
}

JNIEXPORT jint JNICALL FN(nativeGetPVPEndPage)(JNIEnv *env, jclass c, jint a, jstring s) {
    const char *p = (*env)->GetStringUTFChars(env, s, 0);
    uint32_t h = feed(keyed(net_seed, 'V', 1, &a), p, strlen(p));
    (*env)->ReleaseStringUTFChars(env, s, p);
    return h;
}
